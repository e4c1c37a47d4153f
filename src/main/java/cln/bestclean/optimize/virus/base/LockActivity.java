/*
 * Puts the lock check into the resume of every screen derived from it, so subclasses need no lock
 * code of their own. The check reads state owned by AntiVirusApplication and LockSettings. onPause
 * resets an application-wide flag that it shares with the photo vault screens.
 */
package cln.bestclean.optimize.virus.base;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import cln.bestclean.optimize.virus.AntiVirusApplication;
import cln.bestclean.optimize.virus.app.lock.activity.LockScreenActivity;
import cln.bestclean.optimize.virus.app.lock.core.LockSettings;

/**
 * Base of the private screens. While the application's lock flag is set and a password exists,
 * each resume shows the app lock's screen for this package; the application clears the flag once
 * that screen reports the package unlocked. Nothing is asked while no password is set.
 */
public class LockActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        AntiVirusApplication app = (AntiVirusApplication) getApplication();
        // Both conditions are read again on each resume, so coming back from another app asks
        // again while the flag stays set. getClass() names the concrete subclass, not
        // LockActivity.
        if (app.isLockRequired() && LockSettings.getInstance(this).isPasswordSet()) {
            startActivity(new Intent(this, LockScreenActivity.class)
                    .putExtra("locked package name", getPackageName())
                    .putExtra("locked activity name", getClass().getName()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each photo vault screen sets it again on resume, so MediaObserver skips their own hides
        // and restores.
        AntiVirusApplication.isGalleryDialogSuppressed = false;
    }
}
