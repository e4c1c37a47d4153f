/*
 * Forwards a tap on the resident notification's remote_iv3 icon to BatteryMainActivity with extra
 * long_dispaly_notication_bt set to 11, then finishes so that only the target screen remains open.
 */
package cln.bestclean.optimize.virus.addsmallfunctioncx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.batterysaver.activity.BatteryMainActivity;

public class TransitionBtActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transition_bt);

        Intent intent = new Intent(this, BatteryMainActivity.class);
        intent.putExtra("long_dispaly_notication_bt", 11);

        startActivity(intent);

        finish();
    }
}
