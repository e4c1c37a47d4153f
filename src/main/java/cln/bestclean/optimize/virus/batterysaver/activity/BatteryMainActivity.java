/*
 * Shows the live battery state. onCreate finds the views, wires the settings link and registers
 * one receiver, and each ACTION_BATTERY_CHANGED delivery rewrites the level text, the ring and the
 * charging line. The receiver writes to the view fields, so it is registered only after they are
 * assigned, and it is removed in onDestroy.
 */
package cln.bestclean.optimize.virus.batterysaver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cln.bestclean.optimize.virus.AntiVirusApplication;
import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.base.UnLockActivity;
import cln.bestclean.optimize.virus.startup.AnalyticsTracker;
import cln.bestclean.optimize.virus.startup.EventLogger;
import cln.bestclean.optimize.virus.view.ColorfulRingProgressView;

/**
 * Battery screen: the level as text and ring, whether it is charging, and the way to the battery
 * settings. It follows ACTION_BATTERY_CHANGED while it exists.
 */
public class BatteryMainActivity extends UnLockActivity {
    private TextView mTvLevel;
    private TextView mTvStatus;
    private ColorfulRingProgressView mCrpvBattery;

    /**
     * A receiver registered without a handler runs on the main thread, so it can touch the views
     * directly.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Scales the raw level to a percent: level 45 of scale 50 gives 90. A scale of 0 or
            // less keeps the raw level. Missing extras give level 0 and scale 100, which shows 0%.
            int percent = scale > 0 ? level * 100 / scale : level;
            mTvLevel.setText(percent + "%");
            mCrpvBattery.setPercent(percent);
            // EXTRA_PLUGGED is 0 on battery and nonzero for any power source, so AC, USB and
            // wireless all count as charging.
            boolean charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
            mTvStatus.setText(charging ? R.string.battery_charging : R.string.battery_not_charging);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.battery_management);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mTvLevel = (TextView) findViewById(R.id.tv_battery_level);
        mTvStatus = (TextView) findViewById(R.id.tv_battery_status);
        mCrpvBattery = (ColorfulRingProgressView) findViewById(R.id.crpv_battery);
        findViewById(R.id.tv_battery_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BatteryMainActivity.this, BatterySettingActivity.class));
            }
        });
        // ACTION_BATTERY_CHANGED is sticky, so the current state arrives at once.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Only a value of 11 under this key logs the click; a missing extra reads as 1 and logs
        // nothing. The same event goes to both EventLogger and AnalyticsTracker through the
        // application context.
        if (getIntent().getIntExtra("long_dispaly_notication_bt", 1) == 11) {
            EventLogger.getInstance(AntiVirusApplication.appContext).logEvent("常驻通知栏", "点击电池管理");
            AnalyticsTracker.getInstance(AntiVirusApplication.appContext).trackEvent("常驻通知栏", "点击电池管理");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up only finishes, which returns to whatever screen started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(batteryReceiver);
    }
}
