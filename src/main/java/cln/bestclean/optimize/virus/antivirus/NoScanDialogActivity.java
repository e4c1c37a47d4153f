/*
 * Shows a dialog-style screen with a fixed message: the close icon just finishes it, while OK
 * opens the main screen with the MD5 screen stacked above it, logs the tap and finishes. The
 * fields are filled by the generated view binder, so they are usable only after bind runs.
 */
package cln.bestclean.optimize.virus.antivirus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.activity.MainActivity;
import cln.bestclean.optimize.virus.startup.EventLogger;
import cln.bestclean.optimize.virus.antivirus.activity.MD5Activity;
import cln.bestclean.optimize.virus.base.UnLockActivity;

public class NoScanDialogActivity extends UnLockActivity {

    @Bind(R.id.tv_ok)
    TextView mTvOk;
    @Bind(R.id.iv_close)
    ImageView mIvClose;
    @Bind(R.id.tv_message)
    TextView mTvMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_scan_layout);
        // Must follow setContentView, since binding looks the views up in the inflated layout.
        ButterKnife.bind(this);
        mTvMessage.setText(R.string.no_scan_message);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(NoScanDialogActivity.this, MainActivity.class);
                Intent md5Intent = new Intent(NoScanDialogActivity.this, MD5Activity.class);
                md5Intent.putExtra("from_dialog", true);
                // The last intent ends on top, so pressing back from the MD5 screen lands on the
                // main screen; the extra flags that the MD5 screen was opened from this dialog.
                startActivities(new Intent[]{mainIntent, md5Intent});

                EventLogger.getInstance(NoScanDialogActivity.this).logEvent("长时间没杀毒弹窗", "点击", "OK");

                finish();

            }
        });
    }
}
