/*
 * Shows a popup that grows in from the centre, computes the package's APK MD5 on a worker thread,
 * and then requests a report on the UI thread. scanHandler turns the reply code into visible
 * buttons and text, and closes the popup five seconds later. scanResult is shared: the worker
 * thread writes it, and scanHandler and onClick read it. Each exit path ends in finish(), whether
 * the intent data is missing or empty, the package is not found, or a button is pressed.
 */
package cln.bestclean.optimize.virus.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.startup.AnalyticsTracker;
import cln.bestclean.optimize.virus.startup.EventLogger;
import cln.bestclean.optimize.virus.antivirus.AntiVirusManager;
import cln.bestclean.optimize.virus.antivirus.Md5Utils;
import cln.bestclean.optimize.virus.antivirus.activity.MD5ResultActivity;
import cln.bestclean.optimize.virus.antivirus.entity.MD5Entity;
import cln.bestclean.optimize.virus.base.UnLockActivity;

import java.io.File;

/**
 * Popup for a package named in the intent data as "package:<name>". It hashes the package's APK,
 * passes the hash to AntiVirusManager.requestReport, and shows the result once scanHandler gets a message.
 */
public class InstallAppScanActivity extends UnLockActivity implements
    View.OnClickListener {
  @Bind(R.id.rootContainer)
  RelativeLayout rootContainer;
  @Bind(R.id.app_icon)
  ImageView mAppIcon;
  @Bind(R.id.app_name)
  TextView mAppName;
  @Bind(R.id.progress)
  ProgressBar mProgress;
  @Bind(R.id.ok_btn)
  Button mOkBtn;
  @Bind(R.id.btn_layout)
  LinearLayout mBtnLayout;
  @Bind(R.id.result_text)
  TextView mResultText;

  /**
   * Kept after onCreate because the uninstall button builds its URI from it.
   */
  String packageName;
  /**
   * Null until the worker thread runs; onClick passes whatever it holds as the "entity" extra.
   */
  MD5Entity scanResult;
  /**
   * Must be set before the thread starts, since the thread reads sourceDir from it.
   */
  ApplicationInfo appInfo;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.install_app_scan_layout);
    ButterKnife.bind(this);
    EventLogger.getInstance(this).logEvent("安装新应用检测页面", "进入");
    AnalyticsTracker.getInstance(this).logEvent("安装新应用检测页面", "进入");
    // Scales from 0 to 1 on both axes, pivoting on the centre of the container, over 1000 ms.
    ScaleAnimation scaleAnimation= new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    scaleAnimation.setDuration(1000);
    rootContainer.startAnimation(
        scaleAnimation
    );
    mOkBtn.setOnClickListener(this);
    // Only the progress bar shows at first; the button, the button row and the result text wait
    // for a scanHandler message.
    mProgress.setVisibility(View.VISIBLE);
    mOkBtn.setVisibility(View.GONE);
    mBtnLayout.setVisibility(View.GONE);
    mResultText.setVisibility(View.GONE);
    findViewById(R.id.ignore_btn).setOnClickListener(this);
    findViewById(R.id.uninstall_btn).setOnClickListener(this);
    if (getIntent() != null && getIntent().getData() != null) {
      // For example, "package:com.example.app" becomes "com.example.app". getDataString is
      // non-null here because getData was checked.
      packageName = getIntent().getDataString().replace("package:", "");
      // An empty name after stripping the prefix closes the popup at once.
      if (packageName != null && packageName.length() > 0) {
        PackageManager packageManager = getPackageManager();
        mProgress.setVisibility(View.VISIBLE);
        try {
          // Throws NameNotFoundException if the package is not installed; the catch then closes
          // the popup.
          appInfo = packageManager.getApplicationInfo(packageName,
              PackageManager.GET_META_DATA);
          mAppIcon.setImageDrawable(packageManager
              .getApplicationIcon(packageName));
          mAppName.setText(packageManager.getApplicationLabel(appInfo));
          // Reading and hashing the whole APK runs off the UI thread, and runOnUiThread hands the
          // request back to the UI thread.
          new Thread() {
            @Override
            public void run() {
              super.run();
              scanResult = new MD5Entity();
              scanResult.setApplicationInfo(appInfo);
              String md5 = Md5Utils.computeFileMd5(new File(appInfo.sourceDir));
              scanResult.setMD5(md5);
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  AntiVirusManager.requestReport(InstallAppScanActivity.this,
                      scanHandler, scanResult);
                }
              });
            }
          }.start();
        } catch (PackageManager.NameNotFoundException e) {
          // The package cannot be resolved, so there is nothing to show and the popup closes.
          e.printStackTrace();
          finish();
        }
      } else {
        finish();
      }
    } else {
      finish();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ok_btn:
        finish();
        EventLogger.getInstance(this).logEvent("安装新应用检测页面", "点击ok");
        AnalyticsTracker.getInstance(this).logEvent("安装新应用检测页面", "点击ok");
        // MainActivity starts first, so MD5ResultActivity opens on top of it and Back returns to
        // the main screen.
        startActivity(new Intent(InstallAppScanActivity.this, MainActivity.class));
        Intent intent = new Intent(InstallAppScanActivity.this,
            MD5ResultActivity.class);
        intent.putExtra("entity", scanResult);
        startActivity(intent);
        break;
      case R.id.ignore_btn:
        finish();
        EventLogger.getInstance(this).logEvent("安装新应用检测页面", "点击ignore");
        AnalyticsTracker.getInstance(this).logEvent("安装新应用检测页面", "点击ignore");
        break;
      case R.id.uninstall_btn:
        EventLogger.getInstance(this).logEvent("安装新应用检测页面", "点击uninstall");
        AnalyticsTracker.getInstance(this).logEvent("安装新应用检测页面", "点击uninstall");
        // Rebuilds the "package:<name>" URI; ACTION_DELETE asks the system to uninstall that
        // package.
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        startActivity(uninstallIntent);
        finish();
        break;
    }
  }

  /**
   * Reacts to three codes: 100 and 200 show a result, and 10000 closes the popup.
   */
  private Handler scanHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Runs for every message, including 10000, before the switch.
      mProgress.setVisibility(View.GONE);
      mResultText.setVisibility(View.VISIBLE);
      switch (msg.what) {
        case 100:
          mOkBtn.setVisibility(View.VISIBLE);
          mResultText.setText(R.string.scan_it_fail);
          // Queues code 10000 with a 5000 ms delay, so the popup closes itself five seconds after
          // the result appears.
          scanHandler.sendEmptyMessageDelayed(10000, 5000);
          break;
        case 200:
          // With no result or no response, neither button appears, but the delayed close below is
          // still queued.
          if (scanResult != null && scanResult.getResponse() != null) {
            // One or more positives shows the ignore/uninstall row; zero shows only the OK button.
            if (scanResult.getResponse().getPositives() > 0) {
              mBtnLayout.setVisibility(View.VISIBLE);
              mResultText.setText(R.string.app_scan_safe_security);
            } else {
              mOkBtn.setVisibility(View.VISIBLE);
              mResultText.setText(R.string.app_scan_safe_message);
            }
          }
          scanHandler.sendEmptyMessageDelayed(10000, 5000);
          break;
        case 10000:
          // Skips finish() when the user already closed the popup within the five seconds.
          if (!isFinishing())
            finish();
          break;
      }
    }
  };

}
