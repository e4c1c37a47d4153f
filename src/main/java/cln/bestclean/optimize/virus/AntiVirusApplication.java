package cln.bestclean.optimize.virus;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The application. It keeps the app-wide context and the "ask for the password on a private
 * screen" flag that base.LockActivity reads: set at start, cleared once the lock screen reports
 * this package unlocked, set again when the user backs out of the lock screen.
 */
public class AntiVirusApplication extends Application {
    public static Context appContext;
    public static boolean adsEnabled = true;
    public static boolean isDebugMode = false;
    public static boolean isGalleryDialogSuppressed = false;

    private boolean lockRequired = true;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getPackageName().equals(intent.getStringExtra("com.androapplite.applock.extra.package.name"))) {
                    setLockRequired(false);
                }
            }
        }, new IntentFilter("com.androapplite.applock.applicationpassedtest"));
    }

    public boolean isLockRequired() {
        return lockRequired;
    }

    public void setLockRequired(boolean lockRequired) {
        this.lockRequired = lockRequired;
    }

    public void onLockScreenExit() {
        setLockRequired(true);
    }
}
