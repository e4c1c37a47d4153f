/*
 * Runs as a started service. onCreate registers one receiver for both actions, onStartCommand only
 * asks to be restarted if killed, and onDestroy unregisters. All decisions happen in the receiver,
 * whose only state is lowWarned, so each low spell gives a single dialog.
 */
package cln.bestclean.optimize.virus.batterysaver.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

import cln.bestclean.optimize.virus.batterysaver.activity.ScreenActivity;
import cln.bestclean.optimize.virus.batterysaver.activity.WarnDialogActivity;

/**
 * Watches power and battery events while the app runs. Power connected with "smart_charge" on
 * opens the charging screen; a level of LOW_LEVEL percent or less while unplugged opens the
 * low-battery dialog, once until the battery is charged above that again. The receiver is
 * registered once, in onCreate, however often the service is started.
 */
public class BatteryService extends Service {
    private static final int LOW_LEVEL = 20;
    /**
     * Set when the dialog is shown, and cleared by any event that has the charger in or the level
     * above LOW_LEVEL.
     */
    private boolean lowWarned = false;

    private final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("smart_charge", false)) {
                    Intent screen = new Intent(context, ScreenActivity.class);
                    // A service has no task to join, so starting an activity from it needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    screen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(screen);
                }
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // A missing level defaults to -1, so with the default scale the percent is -1 and
                // the dialog is skipped. Level 38 of scale 200 gives 19.
                int percent = scale > 0 ? level * 100 / scale : level;
                boolean plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
                // Example: unplugged at 20 shows the dialog, 19 and 18 show nothing, plugging in
                // resets the flag, and a later unplug at 18 shows it again.
                if (plugged || percent > LOW_LEVEL) {
                    lowWarned = false;
                } else if (percent >= 0 && !lowWarned) {
                    lowWarned = true;
                    Intent warn = new Intent(context, WarnDialogActivity.class);
                    warn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The dialog receives the percent that triggered it.
                    warn.putExtra("low_power", percent);
                    startActivity(warn);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so the current state arrives at once and the dialog
        // can appear right after the service starts.
        registerReceiver(powerReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(powerReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
