/*
 * Mirrors one boolean preference in a switch. onCreate reads it for the starting state and then
 * writes every toggle back. BatteryService reads the same key each time power is connected, so a
 * change takes effect from the next plug-in.
 */
package cln.bestclean.optimize.virus.batterysaver.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.activity.MainActivity;
import cln.bestclean.optimize.virus.base.UnLockActivity;

/**
 * Battery settings: the smart-charge (charging screen) switch, kept under "smart_charge" in the
 * default preferences like the home screen's menu. Opened from the low-battery dialog
 * ("from_dialog") it is a new task, so Up goes to the home screen.
 */
public class BatterySettingActivity extends UnLockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.battery_setting);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SwitchCompat smartCharge = (SwitchCompat) findViewById(R.id.sw_smart_charge);
        // The value is set before the listener is attached, so loading the stored value writes
        // nothing back.
        smartCharge.setChecked(sp.getBoolean("smart_charge", false));
        smartCharge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit() writes synchronously on the main thread, so the value is stored before
                // the switch can change again.
                sp.edit().putBoolean("smart_charge", isChecked).commit();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Without the extra the screen simply finishes. With it, the home screen is started
            // first, so Up leads back into the app instead of out of it.
            if (getIntent().getBooleanExtra("from_dialog", false)) {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
