package cln.bestclean.optimize.virus.addsmallfunctioncx.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.IBinder;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.addsmallfunctioncx.notification.AntivirusPrefs;
import cln.bestclean.optimize.virus.addsmallfunctioncx.notification.NotificationHelper;
import cln.bestclean.optimize.virus.startup.CleanPrefs;

/**
 * Refreshes the resident notification on each start: posted while the user keeps it on
 * (AntivirusPrefs show flag), removed otherwise.
 */
public class DisplayNoticeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long lastScan = CleanPrefs.getLastCleanTimeLong(this);
        int secondsSinceScan = (int) ((System.currentTimeMillis() - lastScan) / 1000);
        NotificationHelper.showResidentNotification(this, lastScan, 0f, secondsSinceScan,
                BitmapFactory.decodeResource(getResources(), R.drawable.remote_clean),
                getBatteryLevel(), AntivirusPrefs.getShowEqualBoolean(this));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** The battery level 0-100 from the sticky battery broadcast, 0 when unknown. */
    private int getBatteryLevel() {
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return scale > 0 ? level * 100 / scale : 0;
    }
}
