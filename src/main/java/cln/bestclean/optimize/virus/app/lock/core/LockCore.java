/*
 * Decides from the stream of foreground reports when the lock screen is shown or hidden. Reports
 * are posted to a main-looper handler, so check() runs on the main thread in report order. check()
 * tracks the package in front and stamps in leftAt the time each package leaves. It drops a
 * package's unlock once that package returns after the relock timeout. Show and hide requests go
 * to DetectorService as start intents with extras. release() must come last: it drops queued
 * checks and unregisters the unlock receiver.
 */
package cln.bestclean.optimize.virus.app.lock.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import cln.bestclean.optimize.virus.app.lock.service.DetectorService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The lock decision. The foreground monitor reports the app in front every 100 ms; when a locked
 * app that is not unlocked comes to the front, the lock screen is asked for once; when an app
 * that is not locked takes the front, a shown lock is hidden. An app unlocked on the lock screen
 * (local broadcast "applicationpassedtest") stays unlocked while it is in front, and locks again
 * once it has been away for longer than the "relock_timeout" preference (milliseconds). This
 * app's own screens (the lock screen activity, the reset screens) are not foreground changes.
 */
public class LockCore implements LockController {
    public static boolean screenOn = true;

    private final Context context;
    /**
     * onForegroundChanged hands every report to this handler, so all of check()'s state changes
     * happen on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Packages passed on the lock screen. The receiver adds them; they are removed on return after
     * the relock timeout, or by resetLock.
     */
    private final Set<String> unlockedPackages = new HashSet<String>();
    /**
     * elapsedRealtime at which each package last left the front. check() removes the entry when
     * the package returns, so only packages now in the background have one.
     */
    private final Map<String, Long> leftAt = new HashMap<String, Long>();
    private String foregroundPackage;
    /**
     * Set once a show request is sent. It stops the same request being sent again on every report
     * while the locked app stays in front.
     */
    private boolean lockShown;

    private final BroadcastReceiver passedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // A broadcast without the extra is ignored. LocalBroadcastManager delivers on the main
            // thread, so this add is ordered with check().
            String packageName = intent.getStringExtra("com.androapplite.applock.extra.package.name");
            if (packageName != null) {
                unlockedPackages.add(packageName);
            }
        }
    };

    public LockCore(Context context) {
        this.context = context;
        // This registration lasts as long as the instance; release() undoes it.
        LocalBroadcastManager.getInstance(context).registerReceiver(passedReceiver,
                new IntentFilter("com.androapplite.applock.applicationpassedtest"));
    }

    @Override
    public void onForegroundChanged(final String packageName, final String activityName) {
        // Queued reports still pending when release() runs are dropped, not run.
        handler.post(new Runnable() {
            @Override
            public void run() {
                check(packageName, activityName);
            }
        });
    }

    private void check(String packageName, String activityName) {
        // Own-package reports leave foregroundPackage as it was. Returning from the lock screen to
        // the app behind is then no switch, so that app gets no leftAt stamp.
        if (packageName.equals(context.getPackageName())) {
            // A lock shown as an activity, or a screen opened from it: show again when the app
            // behind comes back still locked.
            lockShown = false;
            return;
        }
        // Only a switch to another package updates the bookkeeping. Repeated reports of the same
        // package go straight to the lock test.
        if (!packageName.equals(foregroundPackage)) {
            long now = SystemClock.elapsedRealtime();
            if (foregroundPackage != null) {
                leftAt.put(foregroundPackage, now);
            }
            // A lock shown for the previous app is hidden without animation before the new app is
            // judged.
            if (lockShown) {
                context.startService(new Intent(context, DetectorService.class)
                        .putExtra("show_lock_screen", false)
                        .putExtra("hide_lock_screen_no_animation", true));
                lockShown = false;
            }
            foregroundPackage = packageName;
            // remove() both reads and clears the stamp. Example with relock_timeout "30000": an
            // app that left at 100000 ms and is back at 125000 ms has been away 25000, so it stays
            // unlocked; back at 131000 ms, it locks again. With no stamp (first time in front) the
            // unlock state is kept.
            Long left = leftAt.remove(packageName);
            if (left != null && now - left >= relockTimeout()) {
                unlockedPackages.remove(packageName);
            }
        }
        // isAppLocked reads the preferences on each call, so changes to the locked set apply at
        // the next report.
        if (!lockShown && !unlockedPackages.contains(packageName)
                && LockSettings.getInstance(context).isAppLocked(packageName)) {
            lockShown = true;
            context.startService(new Intent(context, DetectorService.class)
                    .putExtra("show_lock_screen", true)
                    .putExtra("locked package name", packageName)
                    .putExtra("locked activity name", activityName));
        }
    }

    /**
     * A missing key reads as "0", and a non-number also gives 0; a 0 timeout relocks an app on any
     * return after leaving.
     */
    private long relockTimeout() {
        try {
            return Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("relock_timeout", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Every app locks again, the one in front included. */
    @Override
    public void resetLock() {
        unlockedPackages.clear();
        leftAt.clear();
        // A null foregroundPackage makes the next report count as a switch, so the app in front is
        // judged again with no unlocks.
        foregroundPackage = null;
        lockShown = false;
    }

    /** The monitor starts again (screen on): the app in front is checked anew. */
    public void resume() {
        // Unlocks and leftAt are kept, so an app passed before stays unlocked; the next report is
        // simply judged afresh.
        foregroundPackage = null;
        lockShown = false;
    }

    @Override
    public void release() {
        // Queued checks are removed before the receiver goes, so no check runs after release.
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(passedReceiver);
    }
}
