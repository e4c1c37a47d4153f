/*
 * Shows a low-battery warning whose message contains the threshold percentage from the "low_power"
 * extra, or 50 when that extra is absent. The close icon only finishes. OK opens
 * BatterySettingActivity in a new task with "from_dialog" set, logs the click to two event
 * trackers, then finishes.
 */
package cln.bestclean.optimize.virus.batterysaver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.startup.EventLogger;
import cln.bestclean.optimize.virus.startup.AnalyticsTracker;
import cln.bestclean.optimize.virus.base.UnLockActivity;

public class WarnDialogActivity extends UnLockActivity {
    @Bind(R.id.tv_ok)
    TextView mTvOk;
    @Bind(R.id.iv_close)
    ImageView mIvClose;
    @Bind(R.id.tv_message)
    TextView mTvMessage;
    /**
     * Default threshold, kept when the launching intent has no "low_power" extra.
     */
    int lowPowerLevel = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warn_layout);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if (intent.hasExtra("low_power")) {
            lowPowerLevel = intent.getIntExtra("low_power", 50);
        }
        // The percentage is passed as text; e.g. low_power 20 puts "20%" into the
        // battery_warn_text format.
        mTvMessage.setText(String.format(getString(R.string.battery_warn_text), lowPowerLevel + "%"));
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WarnDialogActivity.this.finish();
            }
        });
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingIntent = new Intent(WarnDialogActivity.this, BatterySettingActivity.class);
                // NEW_TASK starts the settings screen as a new task instead of within this
                // dialog's stack.
                settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                settingIntent.putExtra("from_dialog", true);
                startActivity(settingIntent);
                EventLogger.getInstance(WarnDialogActivity.this).logEvent("电量低弹窗", "点击", "OK");
                AnalyticsTracker.getInstance(WarnDialogActivity.this.getApplicationContext()).trackEvent("电量低弹窗", "点击", "OK");
                WarnDialogActivity.this.finish();
            }
        });
    }
}
