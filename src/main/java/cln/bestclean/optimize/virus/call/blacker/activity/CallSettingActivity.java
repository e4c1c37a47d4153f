/*
 * Binds one switch to KEY_BLOCK_NON_CONTACTS in the PREFS_NAME file. Both names come from
 * BlockManager, so the writer and the reader cannot drift apart. The toolbar's navigation button
 * only finishes.
 */
package cln.bestclean.optimize.virus.call.blacker.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.call.blacker.data.BlockManager;

/**
 * CallSettingActivity - The call blocker's setting: block calls from numbers that are not in the
 * contacts. BlockManager reads it on every incoming call.
 */
public class CallSettingActivity extends CallBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.callblacker_settings);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Uses the same file name and mode as BlockManager's read, so both see one store. A
        // missing key reads as false, which blocks only listed numbers.
        final SharedPreferences prefs = getSharedPreferences(BlockManager.PREFS_NAME, MODE_PRIVATE);
        SwitchCompat blockNonContacts = (SwitchCompat) findViewById(R.id.blockNonContactsSwitch);
        // Set before the listener is attached, so showing the stored value writes nothing back.
        blockNonContacts.setChecked(prefs.getBoolean(BlockManager.KEY_BLOCK_NON_CONTACTS, false));
        blockNonContacts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() updates the in-memory value at once and writes to disk in the
                // background.
                prefs.edit().putBoolean(BlockManager.KEY_BLOCK_NON_CONTACTS, isChecked).apply();
            }
        });
    }

    @Override
    protected String getPageName() {
        return "Call settings";
    }
}
