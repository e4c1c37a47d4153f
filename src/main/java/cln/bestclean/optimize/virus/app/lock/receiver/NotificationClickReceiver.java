/*
 * Routes a tap on the app lock notification to the detector service. When the broadcast carries
 * isRun as true, it asks the running service to show the lock screen over this app itself.
 * Otherwise it turns locking and detection on, refreshes the notification and starts the service.
 */
package cln.bestclean.optimize.virus.app.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cln.bestclean.optimize.virus.app.lock.core.LockManager;
import cln.bestclean.optimize.virus.app.lock.core.LockSettings;
import cln.bestclean.optimize.virus.app.lock.service.DetectorService;

/**
 * Receiver handling clicks on the app lock notification
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isRun = intent.getBooleanExtra("isRun", false);
        if (isRun) {
            Intent showlocker = new Intent(context, DetectorService.class);
            showlocker.putExtra("show_lock_screen", true);
            showlocker.putExtra("locked package name", context.getPackageName());
            // The target is this app's own package with an empty activity name; the service hands
            // both unchanged to the lock view or lock activity.
            showlocker.putExtra("locked activity name", "");
            showlocker.putExtra("from", "notification");
            context.startService(showlocker);
        } else {
            // Both flags are stored before the notification is shown and the service started, so
            // both read the enabled state.
            LockSettings settings = LockSettings.getInstance(context);
            settings.setLockEnabled(true);
            settings.setDetectorAllowed(true);
            LockManager.showNotification(context);
            startDetectorService(context);
        }
    }

    private void startDetectorService(Context context) {
        context.startService(new Intent(context, DetectorService.class));
    }
}
