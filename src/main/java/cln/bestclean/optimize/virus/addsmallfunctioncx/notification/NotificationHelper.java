/*
 * Builds and posts the app's notifications and checks whether a service is running.
 * showResidentNotification fills a custom RemoteViews layout with a battery icon, a bitmap from
 * the caller and a scan-age indicator. It routes taps on four regions through the Transition
 * activities, posts the notification under id 1100 and cancels it again when show_equal is false.
 * showTwoDaysNotification posts a reminder under id 256 that opens ExcessiveActivity.
 * isServiceRunning compares class names against the list of running services.
 */
package cln.bestclean.optimize.virus.addsmallfunctioncx.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.startup.AnalyticsTracker;
import cln.bestclean.optimize.virus.startup.EventLogger;
import cln.bestclean.optimize.virus.addsmallfunctioncx.activity.ExcessiveActivity;
import cln.bestclean.optimize.virus.addsmallfunctioncx.activity.TransitionBtActivity;
import cln.bestclean.optimize.virus.addsmallfunctioncx.activity.TransitionClActivity;
import cln.bestclean.optimize.virus.addsmallfunctioncx.activity.TransitionMaActivity;
import cln.bestclean.optimize.virus.addsmallfunctioncx.activity.TransitionMdActivity;
import cln.bestclean.optimize.virus.clean.memory.activity.CleanMemoryActivity;

import java.util.List;

public class NotificationHelper {
    public static void showResidentNotification(Context context,long auto_scan_time ,float today_count, int secondsSinceScan, Bitmap bitmap,int battery_level,boolean show_equal) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.remote);

        // Picks the icon in 20-point bands: 1–20, 21–40, 41–60, 61–80 and 81–100, so a level of 45
        // selects battery_cx_60. Zero, negative values and anything above 100 match no band and
        // leave the layout's own icon.
        if (battery_level <= 20 && battery_level >= 1) {
            contentView.setImageViewResource(R.id.remote_iv3, R.drawable.battery_cx_20);

        } else if (battery_level <= 40 && battery_level > 20) {
            contentView.setImageViewResource(R.id.remote_iv3, R.drawable.battery_cx_40);
        } else if (battery_level <= 60 && battery_level > 40) {
            contentView.setImageViewResource(R.id.remote_iv3, R.drawable.battery_cx_60);
        } else if (battery_level <= 80 && battery_level > 60) {
            contentView.setImageViewResource(R.id.remote_iv3, R.drawable.battery_cx_80);
        } else if (battery_level <= 100 && battery_level > 80) {
            contentView.setImageViewResource(R.id.remote_iv3, R.drawable.battery_cx_100);
        }

        // The bitmap goes on remote_iv1, the same view whose tap opens TransitionClActivity.
        contentView.setImageViewBitmap(R.id.remote_iv1, bitmap);

        // More than 172800 seconds (two days) switch the indicator to the red shape. Exactly 172800
        // still gets shape_bg.
        if(secondsSinceScan>172800){
            contentView.setImageViewResource(R.id.remote_iv4, R.drawable.red_oval_shape);
        }else {
            contentView.setImageViewResource(R.id.remote_iv4, R.drawable.shape_bg);
        }

        //点击通知栏跳转
        Intent intent = new Intent(context, CleanMemoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // All four PendingIntents use request code 0 but target different activities, so they do
        // not replace one another; FLAG_CANCEL_CURRENT only drops an earlier one for the same
        // activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, TransitionMaActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.rl_remote, pendingIntent);

        PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 0, new Intent(context, TransitionClActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.remote_iv1, pendingIntent1);

        PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, new Intent(context, TransitionMdActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.remote_iv2, pendingIntent2);

        PendingIntent pendingIntent3 = PendingIntent.getActivity(context, 0, new Intent(context, TransitionBtActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.remote_iv3, pendingIntent3);

        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setSmallIcon(R.drawable.san_cx);
        builder.setContent(contentView);

        Notification notification = builder.build();
        // FLAG_NO_CLEAR keeps a clear-all action from removing the notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1100 makes each call replace the previous resident notification instead of
        // adding a second one.
        notificationManager.notify(1100, notification);

        // When show_equal is false, the notification is still posted and then cancelled at once,
        // and the event is logged only on this path.
        if(!show_equal){
            EventLogger.getInstance(context).logEvent("常驻通知栏","弹通知");
            AnalyticsTracker.getInstance(context).logEvent("常驻通知栏","弹通知");
            cancelResidentNotification(notificationManager);
        }

    }

    /**
     * Cancels by the same id 1100 that showResidentNotification posts under.
     */
    public static void cancelResidentNotification(NotificationManager notification_Manager) {
        notification_Manager.cancel(1100);
    }



    public static void showTwoDaysNotification(Context context) {
        NotificationCompat.Builder builder=new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getResources().getString(R.string.activity_remote_antivirus_text)).
                setContentText(context.getResources().getString(R.string.You_have_not_scanned_the_virus_for_two_days)).
                setWhen(System.currentTimeMillis()).
                setPriority(NotificationCompat.PRIORITY_DEFAULT).
                setAutoCancel(true).
                setSmallIcon(R.drawable.san_cx).
                setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_cx));

        // These events are logged when the notification is posted, not when it is tapped.
        EventLogger.getInstance(context).logEvent("两天没有杀毒的通知","点击");
        AnalyticsTracker.getInstance(context).logEvent("两天没有杀毒的通知","点击");
        //点击通知栏跳转
        Intent intent = new Intent(context, ExcessiveActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 256 differs from 1100, so this reminder and the resident notification can be shown
        // together; setAutoCancel removes it after a tap.
        notificationManager.notify(256, builder.build());
    }

    /**
     * 用来判断服务是否运行.
     *
     * @param context
     * @param className 判断的服务名字
     * @return true 在运行 false 不在运行
     */
    public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 40 running services, so a service beyond that limit is reported as not
        // running.
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(40);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            // Compares the full class name exactly, as returned by
            // DisplayNoticeService.class.getName(); a simple name without the package never
            // matches.
            if (serviceList.get(i).service.getClassName().toString().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }



}
