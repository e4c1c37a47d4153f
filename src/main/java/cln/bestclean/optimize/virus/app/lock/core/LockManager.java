/*
 * Posts or cancels one ongoing notification under a fixed id, so posting either state replaces the
 * other. Both public posters go through post(). It builds a broadcast PendingIntent to
 * NotificationClickReceiver carrying isRun, creates the low-importance channel on Android O and
 * later, then notifies.
 */
package cln.bestclean.optimize.virus.app.lock.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.app.lock.receiver.NotificationClickReceiver;

/**
 * The lock's ongoing notification. While protecting, a tap asks for the password and then pauses
 * the lock; while paused, a tap resumes it (NotificationClickReceiver, extra "isRun").
 */
public class LockManager {
    /**
     * Shared by post() and cancelNotification(); the one id is why a new post replaces the old
     * one.
     */
    public static final int NOTIFICATION_ID = 0x10c4;
    private static final String CHANNEL_ID = "app_lock";

    /** Posts "protecting": a tap leads to the password, then to a pause. */
    public static void showNotification(Context context) {
        post(context, R.string.applock_notification_on, R.string.applock_notification_on_text, true);
    }

    /** Posts "paused": a tap resumes the lock. */
    public static void showPermissionNotification(Context context) {
        post(context, R.string.applock_notification_paused, R.string.applock_notification_paused_text, false);
    }

    public static void cancelNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    private static void post(Context context, int title, int text, boolean isRun) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent click = new Intent(context, NotificationClickReceiver.class).putExtra("isRun", isRun);
        // Both states use request code 0 and the same receiver intent, differing only in the
        // extra. So one PendingIntent is reused, and FLAG_UPDATE_CURRENT replaces its isRun value
        // on each post.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from API 23, hence the version check.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, click, flags);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists is allowed and only updates its name, so this
            // can run on every post.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.applock_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.applock_notification_icon)
                .setContentTitle(context.getString(title))
                .setContentText(context.getString(text))
                .setContentIntent(pi)
                .setOngoing(true);
        nm.notify(NOTIFICATION_ID, builder.build());
    }
}
