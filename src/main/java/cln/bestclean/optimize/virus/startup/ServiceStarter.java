/*
 * Starts the app's background services. startAll runs the lock setup, then starts the gallery,
 * call-detect and battery services with no conditions. startLockServices acts only when the lock
 * is enabled. Without detector permission, it turns the lock off but still runs the notification
 * step. The notification step shows the regular notification, shows a permission notification, or
 * cancels it, depending on both settings.
 */
package cln.bestclean.optimize.virus.startup;

import android.content.Context;
import android.content.Intent;

import cln.bestclean.optimize.virus.app.lock.core.LockManager;
import cln.bestclean.optimize.virus.app.lock.core.LockSettings;
import cln.bestclean.optimize.virus.app.lock.service.DetectorService;
import cln.bestclean.optimize.virus.batterysaver.service.BatteryService;
import cln.bestclean.optimize.virus.call.blacker.service.CallDetectService;
import cln.bestclean.optimize.virus.photo.lock.GalleryService;

public class ServiceStarter {
    public static void startAll(Context context) {
        startLockServices(context);
        startGalleryService(context);
        startCallDetectService(context);
        startBatteryService(context);
    }

    public static void startLockServices(Context context) {
        LockSettings settings = LockSettings.getInstance(context);
        // Does nothing at all when the lock is off, including leaving any notification untouched.
        if (settings.isLockEnabled()) {
            if (settings.isDetectorAllowed()) {
                System.out.println("AppListActivity.onStart1");
                context.startService(new Intent(context, DetectorService.class));
            } else {
                System.out.println("AppListActivity.onStart2");
                // Only the lock flag is cleared here; the notification check below still runs in
                // this same call.
                settings.setLockEnabled(false);
            }
            if (settings.isNotificationEnabled()) {
                if (settings.isDetectorAllowed()) {
                    System.out.println("AppListActivity.onStart3");
                    // Enabled notification with permission shows the regular one; without
                    // permission, it shows a prompt about the permission instead.
                    LockManager.showNotification(context);
                } else {
                    System.out.println("AppListActivity.onStart4");
                    LockManager.showPermissionNotification(context);
                }
            } else {
                System.out.println("AppListActivity.onStart5");
                settings.setNotificationEnabled(false);
                // A disabled notification setting removes any notification still showing.
                LockManager.cancelNotification(context);
            }
        }
    }

    public static void startGalleryService(Context context) {
        // Calling startService on a service that is already running delivers another start to it
        // rather than a second instance, so repeated startAll calls are allowed.
        context.startService(new Intent(context, GalleryService.class));
    }

    public static void startCallDetectService(Context context) {
        context.startService(new Intent(context, CallDetectService.class));
    }

    public static void startBatteryService(Context context) {
        context.startService(new Intent(context, BatteryService.class));
    }
}
