/*
 * Forwards a tap on the resident notification's remote_iv2 icon to MD5Activity with extra
 * long_dispaly_notication_md set to 11, then finishes so that only the target screen remains open.
 */
package cln.bestclean.optimize.virus.addsmallfunctioncx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.antivirus.activity.MD5Activity;

public class TransitionMdActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transition_md);
        Intent intent = new Intent(this, MD5Activity.class);
        intent.putExtra("long_dispaly_notication_md", 11);

        startActivity(intent);

        finish();
    }
}
