/*
 * Shows a full-screen panel with the clock, the date, and percentages for RAM, battery and
 * storage, each as a ring and a text label. onCreate binds the views, fills in the stats once,
 * then registers a receiver for the per-minute time tick and for battery changes. The tick re-runs
 * refreshStats, while a battery broadcast updates only the battery ring. Tapping any of the three
 * tiles or the settings icon opens other screens and finishes, and a completed slide gesture also
 * finishes. onResume and onPause drive a banner ad, and onDestroy unregisters the receiver
 * registered in onCreate.
 */
package cln.bestclean.optimize.virus.batterysaver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cln.bestclean.optimize.virus.AntiVirusApplication;
import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.startup.EventLogger;
import cln.bestclean.optimize.virus.startup.AppRater;
import cln.bestclean.optimize.virus.startup.AnalyticsTracker;
import cln.bestclean.optimize.virus.startup.DateFormatter;
import cln.bestclean.optimize.virus.activity.MainActivity;
import cln.bestclean.optimize.virus.base.UnLockActivity;
import cln.bestclean.optimize.virus.batterysaver.view.SildingFinishLayout;
import cln.bestclean.optimize.virus.view.ColorfulRingProgressView;

import com.bestgo.adsplugin.ads.AdManager;

public class ScreenActivity extends UnLockActivity implements View.OnClickListener {
    @Bind(R.id.ll_activity_screen)
    LinearLayout mLl_activity_screen;
    @Bind(R.id.iv_setting)
    ImageView mIvSetting;
    @Bind(R.id.tv_time)
    TextView mTvTime;
    @Bind(R.id.tv_data)
    TextView mTvData;
    @Bind(R.id.crpv_ram)
    ColorfulRingProgressView mCrpvRam;
    @Bind(R.id.tv_ram)
    TextView mTvRam;
    @Bind(R.id.crpv_electricity)
    ColorfulRingProgressView mCrpvElectricity;
    @Bind(R.id.tv_electricity)
    TextView mTvElectricity;
    @Bind(R.id.crpv_storage)
    ColorfulRingProgressView mCrpvStorage;
    @Bind(R.id.tv_storge)
    TextView mTvStorge;
    @Bind(R.id.sildingFinishLayout)
    SildingFinishLayout mSildingFinishLayout;
    @Bind(R.id.fl_activity_screen_stor)
    FrameLayout mfl_activity_screen_stor;
    @Bind(R.id.fl_activity_screen_elec)
    FrameLayout mfl_activity_screen_elec;
    @Bind(R.id.fl_activity_screen_ram)
    FrameLayout mfl_activity_screen_ram;

    /**
     * These fields cache the most recent readings; each is written and read within the method that
     * computes it.
     */
    private int batteryLevel;
    private int batteryScale;
    private int batteryPercent;
    private long availableRam;
    private long totalRam;
    private long usedRam;
    private int ramPercent;
    private int storagePercent;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                refreshStats(context);
            } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                // Integer percent, truncated: level 90 with scale 200 gives 9000 / 200 = 45, shown
                // as "45%".
                batteryPercent = batteryLevel * 100 / batteryScale;
                mTvElectricity.setText(batteryPercent + "%");
                mCrpvElectricity.setPercent(batteryPercent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets this window appear over a non-secure keyguard and dismiss it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.screen_layout);
        // Binding has to follow setContentView so the ids resolve inside the inflated layout.
        ButterKnife.bind(this);
        mfl_activity_screen_stor.setOnClickListener(this);
        mfl_activity_screen_elec.setOnClickListener(this);
        mfl_activity_screen_ram.setOnClickListener(this);
        mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
        mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSlidingFinishListener() {
            @Override
            public void onSlidingFinish() {
                ScreenActivity.this.finish();
            }
        });
        // Filled in immediately because the time tick arrives only once a minute.
        refreshStats(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once and the battery ring fills without waiting.
        registerReceiver(batteryReceiver, filter);

        mIvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScreenActivity.this, MainActivity.class);
                Intent batteryIntent = new Intent(ScreenActivity.this, BatteryMainActivity.class);
                Intent settingIntent = new Intent(ScreenActivity.this, BatterySettingActivity.class);
                // Builds a back stack of main, battery and settings screens with settings on top,
                // so Back from settings steps through the battery screen to the main one.
                startActivities(new Intent[]{intent,batteryIntent,settingIntent});
                finish();
            }
        });
        AnalyticsTracker.getInstance(getApplicationContext()).trackEvent("屏幕浏览", "充电锁屏页面");
    }

    private void refreshStats(Context c){
        mTvTime.setText(DateFormatter.formatTime(System.currentTimeMillis()));
        mTvData.setText(DateFormatter.formatWeekDate(c, System.currentTimeMillis(), true));
        availableRam = AppRater.getAvailableMemory(c);
        totalRam = AppRater.getTotalMemory(c);
        // Used RAM is total minus available; e.g. 4000 total and 1000 available give 3000 * 100 /
        // 4000 = 75%, with the multiplication done in long arithmetic.
        usedRam = totalRam - availableRam;
        ramPercent = (int) (usedRam * 100 / totalRam);
        mTvRam.setText(ramPercent + "%");
        mCrpvRam.setPercent(ramPercent);
        long externalTotal = 0;
        try{
            long externalAvailable;
            if(AppRater.isExternalStorageMounted()){
                externalAvailable = AppRater.getExternalAvailableSize();
                externalTotal = AppRater.getExternalTotalSize();
            } else {
                externalAvailable = 0;
            }
            // Unlike RAM, this is the available share of internal plus mounted external space;
            // e.g. 8 of 32 internal and 2 of 8 external give 10 * 100 / 40 = 25%.
            storagePercent = (int) ((externalAvailable + AppRater.getInternalAvailableSize()) * 100
                    / (externalTotal + AppRater.getInternalTotalSize()));
        }catch(Exception e){
            // Any failure while reading sizes shows 0% instead of aborting the refresh.
            storagePercent = 0;
            e.printStackTrace();
        }
        mTvStorge.setText(storagePercent + "%");
        mCrpvStorage.setPercent(storagePercent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Consume the back key so the lock screen stays open
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            // Home closes the screen and still reports the key as handled.
            finish();
        } else {
            // All other keys get default handling, and their result is returned unchanged.
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onResume() {
        // The banner is requested before the placeholder tries to show the banner view.
        AdManager.getInstance(getApplicationContext()).loadBannerAd();
        try{
            FrameLayout adPlaceHolder = (FrameLayout) findViewById(R.id.adView);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            // Any failure here, such as a missing placeholder or a view that cannot be attached,
            // is swallowed so that resuming and resumeBanner still run.
            adPlaceHolder.addView(AdManager.getInstance(getApplicationContext()).getBannerView(), lp);
        }catch(Exception e){
        }
        super.onResume();
        AdManager.getInstance(getApplicationContext()).resumeBanner();
    }

    @Override
    protected void onPause() {
        // The banner is paused before the activity's own pause handling.
        AdManager.getInstance(getApplicationContext()).pauseBanner();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stops updating views of a
        // destroyed activity.
        unregisterReceiver(batteryReceiver);
    }

    @Override
    public void onClick(View v) {
        // All three tiles share one action: log the click to both trackers, open the main screen,
        // then finish. Other ids do nothing.
        switch (v.getId()){
            case R.id.fl_activity_screen_ram:
            case R.id.fl_activity_screen_elec:
            case R.id.fl_activity_screen_stor:
                EventLogger.getInstance(AntiVirusApplication.appContext).logEvent("充电锁屏，点击跳转主界面","charg_lock_screen");
                AnalyticsTracker.getInstance(AntiVirusApplication.appContext).trackEvent("充电锁屏，点击跳转主界面","charg_lock_screen");
                startActivity(new Intent(ScreenActivity.this, MainActivity.class));
                finish();
                break;
        }
    }
}
