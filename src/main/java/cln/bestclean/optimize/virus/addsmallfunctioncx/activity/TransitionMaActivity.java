/*
 * Forwards a tap on the resident notification's rl_remote area to MainActivity with extra
 * long_dispaly_notication_ma set to 11, then finishes so that only the target screen remains open.
 */
package cln.bestclean.optimize.virus.addsmallfunctioncx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.activity.MainActivity;

public class TransitionMaActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transition_ma);

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("long_dispaly_notication_ma", 11);

        startActivity(intent);

        finish();
    }
}
