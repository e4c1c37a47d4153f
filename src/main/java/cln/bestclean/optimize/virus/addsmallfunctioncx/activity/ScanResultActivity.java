/*
 * Shows the result screen after a scan. The toolbar title and texts depend on the clean_scan
 * extra: 21 selects the clean variant, and any other value, including the default 1, keeps the app
 * name. About one second after creation it inserts a native ad from AdManager if one has loaded,
 * then fades out the finish banner and slides the content up. Up and Back both end the screen,
 * opening MainActivity first in mode 21. A file picked under request code 1000 is passed on to
 * MnualActivity.
 */
package cln.bestclean.optimize.virus.addsmallfunctioncx.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.startup.EventLogger;
import cln.bestclean.optimize.virus.activity.MainActivity;
import cln.bestclean.optimize.virus.antivirus.util.FileChooserUtils;
import cln.bestclean.optimize.virus.antivirus.activity.MnualActivity;
import cln.bestclean.optimize.virus.base.UnLockActivity;

import com.bestgo.adsplugin.ads.AdManager;

import java.io.File;

public class ScanResultActivity extends UnLockActivity {

    /**
     * These fields are assigned by ScanResultActivity$$ViewBinder when ButterKnife.bind runs and
     * stay null before that call.
     */
    @Bind(R.id.tv_scan_small)
    TextView mTv_scan_small;
    @Bind(R.id.tv_scan_big)
    TextView mTv_scan_big;

    @Bind(R.id.contentLayout)
    View mContent;
    @Bind(R.id.scan_finish_layout)
    View mScanFinishLayout;
    @Bind(R.id.adView)
    FrameLayout mAdLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        // Must come after setContentView, because binding looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        // A missing extra falls back to 1 and so takes the non-clean branch.
        int cleanScan = getIntent().getIntExtra("clean_scan", 1);
        if (cleanScan == 21) {
            mToolbar.setTitle(R.string.scan_clean);
            mTv_scan_big.setText(R.string.scan_secure_cl);
            mTv_scan_small.setText(R.string.scan_secure_desc_cl);
        } else {
            mToolbar.setTitle(R.string.app_name);

        }
        setSupportActionBar(mToolbar);
        ActionBar mActionBar = getSupportActionBar();

        if (mActionBar != null) {
            //显示返回按钮
            mActionBar.setDisplayHomeAsUpEnabled(true);
            //给左上角图标的左边加上一个返回的图标
            mActionBar.setDisplayShowHomeEnabled(true);
        }
        // Starts the load now, but the result is checked only once, one second later, so an ad
        // that arrives after that check is not shown on this screen.
        AdManager.getInstance(getApplicationContext()).loadNativeAd();
        // Posting on mScanFinishLayout runs the check on the UI thread after 1000 ms, when layout
        // has run and getBottom has a value.
        mScanFinishLayout.postDelayed(new Runnable() {
            @Override
            public void run() {

                View adContentView = AdManager.getInstance(getApplicationContext()).getNativeAdView();

                // Needs both a non-null view and the loaded flag; otherwise the banner stays
                // visible and the ad slot keeps its laid-out content.
                if (adContentView != null) {
                    if (AdManager.getInstance(getApplicationContext()).isNativeAdLoaded()) {

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                        // Clears the slot first so any view added there earlier is replaced rather
                        // than stacked.
                        mAdLayout.removeAllViews();
                        mAdLayout.addView(adContentView, params);
                        animateFinishLayout();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Runs both animations together for 500 ms: the banner fades from alpha 1 to 0 while the
     * content moves up by the banner's bottom edge, so a bottom of 240 px ends the content at
     * translationY -240.
     */
    private void animateFinishLayout() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(mScanFinishLayout, "alpha", 1f, 0f);
        ObjectAnimator liftContent = ObjectAnimator.ofFloat(mContent, "translationY", 0f, -mScanFinishLayout.getBottom());

        animatorSet.playTogether(fadeOut, liftContent);
        animatorSet.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                // In mode 21, Up opens MainActivity before closing, so the user lands on the main
                // screen instead of the previous one.
                int cleanScan = getIntent().getIntExtra("clean_scan", 1);
                if (cleanScan == 21) {
                    startActivity(new Intent(ScanResultActivity.this, MainActivity.class));
                    finish();
                }
                finish();
                break;
        }
        // Returns false for every item, including after Up has been handled.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 1000 with RESULT_OK and a non-null Intent; any other result is
        // ignored without a log.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    String filePath = "";
                    // From KitKat on, FileChooserUtils resolves the URI to a path; older versions
                    // take the URI's path directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        filePath = FileChooserUtils.getPath(this, uri);
                    } else {
                        filePath = uri.getPath();
                    }
                    // A null path and a file that does not exist both log the same failure event;
                    // only an existing file opens MnualActivity.
                    if (filePath == null) {
                        EventLogger.getInstance(ScanResultActivity.this).logEvent("APK扫描界面", "点击", "获取文件失败");
                    } else {

                        File file = new File(filePath);
                        if (file != null && file.exists()) {
                            openManualActivity(filePath);
                            EventLogger.getInstance(ScanResultActivity.this).logEvent("APK扫描界面", "点击", "获取文件正确");

                        } else {
                            EventLogger.getInstance(ScanResultActivity.this).logEvent("APK扫描界面", "点击", "获取文件失败");
                        }

                    }

                }
            }
        }

    }

    /**
     * The path string travels under the extra key path.
     */
    private void openManualActivity(String path) {
        Intent intent = new Intent(ScanResultActivity.this, MnualActivity.class);
        intent.putExtra("path", path);
        startActivity(intent);

    }

    /**
     * Back ends the screen here, with MainActivity opened first in mode 21. Every key is still
     * passed on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        int cleanScan = getIntent().getIntExtra("clean_scan", 1);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cleanScan == 21) {
                startActivity(new Intent(ScanResultActivity.this, MainActivity.class));
                finish();
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
