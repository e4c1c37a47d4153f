/*
 * Forwards a tap on the resident notification's remote_iv1 image to CleanMemoryActivity with extra
 * long_dispaly_notication_cl set to 11, then finishes so that only the target screen remains open.
 */
package cln.bestclean.optimize.virus.addsmallfunctioncx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.clean.memory.activity.CleanMemoryActivity;

public class TransitionClActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transition_cli);

        Intent intent = new Intent(this, CleanMemoryActivity.class);
        intent.putExtra("long_dispaly_notication_cl", 11);

        startActivity(intent);

        finish();
    }
}
