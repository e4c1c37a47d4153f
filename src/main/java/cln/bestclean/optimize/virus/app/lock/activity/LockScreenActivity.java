package cln.bestclean.optimize.virus.app.lock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import cln.bestclean.optimize.virus.AntiVirusApplication;
import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.app.lock.view.LockScreenView;

/**
 * The lock screen in an activity window, for when no overlay may be shown and for this app's own
 * private screens. Started with "locked package name" / "locked activity name" (and "from");
 * finishes with RESULT_OK once that package is unlocked. Back leaves for the home screen.
 */
public class LockScreenActivity extends AppCompatActivity {
    private static final String ACTION_PASSED = "com.androapplite.applock.applicationpassedtest";
    private LockScreenView lockScreenView;
    private String lockedPackage;

    private final BroadcastReceiver passedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getStringExtra("com.androapplite.applock.extra.package.name");
            if (packageName != null && packageName.equals(lockedPackage)) {
                LockScreenActivity.this.setResult(RESULT_OK);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockScreenView = new LockScreenView(this);
        setContentView(lockScreenView);
        setTarget(getIntent());
        LocalBroadcastManager.getInstance(this).registerReceiver(passedReceiver, new IntentFilter(ACTION_PASSED));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setTarget(intent);
    }

    private void setTarget(Intent intent) {
        lockedPackage = intent.getStringExtra("locked package name");
        lockScreenView.setLockTarget(lockedPackage, intent.getStringExtra("locked activity name"));
        lockScreenView.setTag(R.id.applock_show_lock_view_from, intent.getStringExtra("from"));
    }

    @Override
    public void onBackPressed() {
        ((AntiVirusApplication) getApplication()).onLockScreenExit();
        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(passedReceiver);
        super.onDestroy();
    }
}
