/*
 * Opens MD5Activity with extra dispaly_notication set to 11 and finishes at once, so this screen
 * only forwards; showTwoDaysNotification in NotificationHelper points its tap here.
 */
package cln.bestclean.optimize.virus.addsmallfunctioncx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.antivirus.activity.MD5Activity;

public class ExcessiveActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excessive);

        Intent intent = new Intent(this, MD5Activity.class);
        intent.putExtra("dispaly_notication", 11);

        startActivity(intent);

        finish();
    }
}
