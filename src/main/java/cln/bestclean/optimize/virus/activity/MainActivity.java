/*
 * Drives the home screen: it binds the feature tiles and toolbar, routes taps to the scan, clean,
 * lock, photo vault, battery and download features, and logs each action through EventLogger and
 * AnalyticsTracker. The "smart_charge" flag in default SharedPreferences decides on each start
 * whether the toolbar menu shows a shaking action view or a close icon. Two bottom dialogs change
 * that flag and rebuild the menu when they are dismissed. Ads are loaded, shown, paused and
 * resumed through AdManager across the lifecycle, and adReady stops the slot 0 calls once that
 * slot has been seen ready. Back presses show a rating dialog until either of its buttons has been
 * tapped once.
 */
package cln.bestclean.optimize.virus.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cln.bestclean.optimize.virus.AntiVirusApplication;
import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.addsmallfunctioncx.activity.ControlResidentNotificationActivity;
import cln.bestclean.optimize.virus.antivirus.activity.MD5Activity;
import cln.bestclean.optimize.virus.app.lock.activity.AppListActivity;
import cln.bestclean.optimize.virus.app.lock.activity.StartUpWizardActivity;
import cln.bestclean.optimize.virus.app.lock.core.LockSettings;
import cln.bestclean.optimize.virus.base.UnLockActivity;
import cln.bestclean.optimize.virus.batterysaver.activity.BatteryMainActivity;
import cln.bestclean.optimize.virus.clean.memory.activity.CleanMemoryActivity;
import cln.bestclean.optimize.virus.photo.lock.activity.PhotoVaultActivity;
import cln.bestclean.optimize.virus.photo.lock.util.PreferenceHelper;
import cln.bestclean.optimize.virus.recommend.AsyncDownloadService;
import cln.bestclean.optimize.virus.startup.AnalyticsTracker;
import cln.bestclean.optimize.virus.startup.AppRater;
import cln.bestclean.optimize.virus.startup.CleanPrefs;
import cln.bestclean.optimize.virus.startup.EventLogger;
import cln.bestclean.optimize.virus.startup.ServiceStarter;

import com.appstats.sdk.core.AppStatsUtil;
import com.bestgo.adsplugin.ads.AdManager;
import com.bestgo.adsplugin.ads.analytics.AdEventTracker;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;

/**
 * Acts as the listener for both the toolbar menu and the tile clicks, and each callback switches
 * on the item or view id.
 */
public class MainActivity extends UnLockActivity implements ActionMenuView.OnMenuItemClickListener, View.OnClickListener {
	private static final int REQUEST_CODE = 110;

	@Bind(R.id.iv_scan)
	ImageView mIvScan;
	@Bind(R.id.iv_status_round)
	ImageView mIvStatusRound;
	@Bind(R.id.iv_clean)
	ImageView mIvClean;
	@Bind(R.id.tv_clean)
	TextView mTvClean;
	@Bind(R.id.rl_clean)
	RelativeLayout mRlClean;
	@Bind(R.id.iv_app_lock)
	ImageView mIvAppLock;
	@Bind(R.id.tv_app_lock)
	TextView mTvAppLock;
	@Bind(R.id.rl_app_lock)
	RelativeLayout mRlAppLock;
	@Bind(R.id.iv_private_image)
	ImageView mIvPrivateImage;
	@Bind(R.id.tv_private_image)
	TextView mTvPrivateImage;
	@Bind(R.id.rl_private_image)
	RelativeLayout mRlPrivateImage;
	@Bind(R.id.iv_battery_management)
	ImageView mIvBatteryManagement;
	@Bind(R.id.tv_battery_management)
	TextView mTvBatteryManagement;
	@Bind(R.id.rl_battery_management)
	RelativeLayout mRlBatteryManagement;
	@Bind(R.id.action_menu_view)
	ActionMenuView mActionMenuView;
	@Bind(R.id.toolbar)
	Toolbar mToolbar;
	@Bind(R.id.app_bar)
	AppBarLayout mAppBar;
	@Bind(R.id.tv_scan)
	TextView mTvScan;
	@Bind(R.id.iv_recommend)
	ImageView mIvRecommend;
	@Bind(R.id.tv_last_scan_time)
	TextView mTvLastScanTime;
	@Bind(R.id.iv_stay_big_round)
	RelativeLayout mIvStayBigRound;

	@Bind(R.id.new_photo_found)
	ImageView mNewPhotoFound;

	/**
	 * The exit rating dialog is kept so that a new one replaces an open one and onDestroy can
	 * dismiss it.
	 */
	private Dialog exitDialog;
	/**
	 * Only used to post and remove smartChargeRunnable; handleMessage adds nothing to the default
	 * handling.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Binding must come before bindClickListeners and every view access below, because the
		// fields are null until this call.
		ButterKnife.bind(this);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setElevation(0);
		bindClickListeners();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Offer smart charge after a short delay unless it is on or its dialog was cancelled before
		if (!sp.getBoolean("smart_charge", false) && !sp.getBoolean("cancel_smart_charge_dialog", false)) {
			// The runnable is created once per instance and reused, so onStop removes the same
			// object that was posted.
			if (smartChargeRunnable == null) {
				smartChargeRunnable = new Runnable() {
					@Override
					public void run() {
						showSmartChargeDialog();
					}
				};
			}
			// The offer opens 1500 ms after onCreate unless onStop removes the callback first.
			// Only onCreate posts it, so an activity stopped within that window does not offer
			// again until it is recreated.
			handler.postDelayed(smartChargeRunnable, 1500);
		}

		//广告
		AdManager.getInstance(getApplicationContext()).loadAds();
		EventLogger.getInstance(this).logEvent("广告", "屏幕浏览", "新首页");
		AnalyticsTracker.getInstance(getApplicationContext()).sendEvent("屏幕浏览", "主界面");
		AnalyticsTracker.getInstance(getApplicationContext()).sendEvent( "广告", "屏幕浏览", "新首页");
		// adReady starts false, so a fresh instance always enters this branch. It logs whether
		// slot 0 is ready and calls showAd(0) either way, but sets adReady only when the slot
		// reported ready.
		if (!adReady) {
			if (!AdManager.getInstance(getApplicationContext()).isAdReady(0)) {
				EventLogger.getInstance(this).logEvent("广告", "广告没有准备好", "新首页");
				AnalyticsTracker.getInstance(getApplicationContext()).sendEvent("广告", "广告没有准备好", "新首页");
			} else {
				EventLogger.getInstance(this).logEvent("广告", "广告准备好", "新首页");
				AnalyticsTracker.getInstance(getApplicationContext()).sendEvent("广告", "广告准备好", "新首页");
				adReady = true;
			}
			AdManager.getInstance(getApplicationContext()).showAd(0);
		}

		// The badge is shown only here, and the rl_private_image case in onClick hides it and
		// clears the same flag.
		if (PreferenceHelper.getInstance(this).getBoolean("new_photo_found", false)) {
			mNewPhotoFound.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holds whichever smart charge dialog was built last, whether the offer or the close one.
	 */
	private DialogPlus smartChargeDialog;

	private Runnable smartChargeRunnable;

	/**
	 * Rebuilds the menu for the off state: the old action view's animation is stopped before the
	 * menu is cleared, then the smart charge item gets a shaking image as its action view. For
	 * example, onStart with smart_charge false ends here, and a later tap on that image opens the
	 * offer dialog.
	 */
	private void showSmartChargeMenuOff() {
		clearMenuActionView(mActionMenuView.getMenu().findItem(R.id.smart_charge));
		mActionMenuView.setOnMenuItemClickListener(this);
		mActionMenuView.getMenu().clear();
		getMenuInflater().inflate(R.menu.main_activity_menu_smart, mActionMenuView.getMenu());
		showSmartChargeActionView(mActionMenuView.getMenu().findItem(R.id.smart_charge));
	}

	/**
	 * Same rebuild for the on state, except the item gets the close icon and no action view, so
	 * its taps reach onMenuItemClick instead of an image listener.
	 */
	private void showSmartChargeMenuOn() {
		clearMenuActionView(mActionMenuView.getMenu().findItem(R.id.smart_charge));
		mActionMenuView.setOnMenuItemClickListener(this);
		mActionMenuView.getMenu().clear();
		getMenuInflater().inflate(R.menu.main_activity_menu_smart, mActionMenuView.getMenu());
		mActionMenuView.getMenu().findItem(R.id.smart_charge).setIcon(R.drawable.main_smart_close);
	}

	/**
	 * Replaces the item's action view with a new ImageView that shakes without end by repeating
	 * slow_shake in reverse. Clearing first stops any earlier animation.
	 */
	private void showSmartChargeActionView(final MenuItem menuItem) {
		clearMenuActionView(menuItem);
		ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.action_view, null);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the shaking before either dialog opens; the dialog's dismiss listener
				// rebuilds the menu afterwards.
				clearMenuActionView(menuItem);
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
				if (sp.getBoolean("smart_charge", false)) {
					showSmartChargeCloseDialog();
					sp.edit().putBoolean("smart_charge", true).commit();
				} else {
					showSmartChargeDialog();
					sp.edit().putBoolean("smart_charge", false).commit();
				}
			}
		});
		imageView.setImageResource(R.drawable.main_smart);
		menuItem.setActionView(imageView);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.slow_shake);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
		imageView.startAnimation(animation);
	}

	/**
	 * Null-checks both the item and its action view, because findItem returns null before any menu
	 * has been inflated, as on the first onStart.
	 */
	private void clearMenuActionView(MenuItem menuItem) {
		if (menuItem != null) {
			View actionView = menuItem.getActionView();
			if (actionView != null) {
				actionView.clearAnimation();
				menuItem.setActionView(null);
			}
		}
	}

	@Override
	protected void onResume() {
		// The banner is loaded and attached to ad_view_rl at bottom centre before super.onResume
		// runs.
		AdManager.getInstance(getApplicationContext()).loadBannerAd();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.ad_view_rl);//获取屏幕上的父层布局
		// Any exception from attaching the banner is swallowed so the rest of onResume still runs.
		try {
			contentLayout.addView(AdManager.getInstance(getApplicationContext()).getBannerView(), layoutParams);
		} catch (Exception e) {
		}
		super.onResume();
		AdManager.getInstance(getApplicationContext()).resumeAds();
		// Same check as in onCreate, except that a not-ready slot is not logged. Example: not
		// ready in onCreate, ready at the first onResume, so the readiness is logged, adReady is
		// set and showAd(0) is called; the second onResume skips this block.
		if (!adReady) {
			if (AdManager.getInstance(getApplicationContext()).isAdReady(0)) {
				EventLogger.getInstance(this).logEvent("广告", "广告准备好", "新首页");
				AnalyticsTracker.getInstance(getApplicationContext()).sendEvent("广告", "广告准备好", "新首页");
				adReady = true;
			}
			AdManager.getInstance(getApplicationContext()).showAd(0);
		}
	}

	/**
	 * Shared by onCreate and onResume; for a given instance it only ever changes from false to
	 * true.
	 */
	private boolean adReady = false;

	@Override
	protected void onPause() {
		// pauseAds runs before super.onPause, while resumeAds runs after super.onResume.
		AdManager.getInstance(getApplicationContext()).pauseAds();
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to this activity with the same intent logs the
		// notification click again.
		reportLongNotificationClick();
		ServiceStarter.startAll(this);
		// When the text is empty, the view keeps whatever text the layout gives it.
		String lastScanTime = CleanPrefs.getLastCleanTimeText(this);
		if (!lastScanTime.isEmpty())
			mTvLastScanTime.setText(getString(R.string.home_last_scan_time, lastScanTime));
		// The menu is rebuilt on every start, so changes made to smart_charge outside this screen
		// show up here.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("smart_charge", false)) {
			showSmartChargeMenuOff();
		} else {
			showSmartChargeMenuOn();
		}
	}

	private void reportLongNotificationClick() {
		// A missing extra yields 1, so only an intent carrying 11 is logged.
		int fromNotification = getIntent().getIntExtra("long_dispaly_notication_ma", 1);

		if (fromNotification == 11) {
			EventLogger.getInstance(AntiVirusApplication.appContext).logEvent("点击常驻通知的log返回主界面", "clicklongtomain");
			AnalyticsTracker.getInstance(AntiVirusApplication.appContext).sendEvent("点击常驻通知的log返回主界面", "clicklongtomain");
		}
	}

	@Override
	protected void onStop() {

		super.onStop();
		// Removing the pending runnable stops the delayed offer from opening while the activity is
		// not visible.
		if (smartChargeRunnable != null)
			handler.removeCallbacks(smartChargeRunnable);
	}

	/**
	 * Bottom dialog that offers to turn smart charge on. On dismissal it rebuilds the menu from
	 * the stored flag and sets cancel_smart_charge_dialog, which stops onCreate from offering it
	 * again. Example: tapping tv_open stores true first, so the dismiss listener then finds true
	 * and calls showSmartChargeMenuOn.
	 */
	private void showSmartChargeDialog() {
		// Only one smart charge dialog is kept, so an open one is dismissed before the field is
		// replaced.
		if (smartChargeDialog != null)
			smartChargeDialog.dismiss();
		ViewHolder holder = new ViewHolder(R.layout.smart_chrage_dialog);
		smartChargeDialog = DialogPlus.newDialog(this)
				.setContentHolder(holder)
				.setGravity(Gravity.BOTTOM)
				.setCancelable(true)
				.setExpanded(false)
				.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogPlus dialogPlus) {
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
						if (sp.getBoolean("smart_charge", false)) {
							showSmartChargeMenuOn();
						} else
							showSmartChargeMenuOff();
						PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean("cancel_smart_charge_dialog", true).commit();
					}
				})
				.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogPlus dialogPlus) {
						showSmartChargeMenuOff();
						PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean("cancel_smart_charge_dialog", true).commit();
					}
				})
				.create();
		smartChargeDialog.getHolderView().findViewById(R.id.tv_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is committed before dismiss so that the dismiss listener reads the new
				// value.
				PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean("smart_charge", true).commit();
				Toast.makeText(MainActivity.this, R.string.success_open_smart_charge, Toast.LENGTH_SHORT).show();
				if (smartChargeDialog != null)
					smartChargeDialog.dismiss();
				EventLogger.getInstance(getApplicationContext()).logEvent("充电锁屏", "点击开启按钮");
				AnalyticsTracker.getInstance(getApplicationContext()).sendEvent("充电锁屏", "点击开启按钮");
			}
		});
		// Tapping the title goes through the same dismiss() call as tv_open but leaves smart_charge
		// unchanged.
		smartChargeDialog.getHolderView().findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				smartChargeDialog.dismiss();
			}
		});
		smartChargeDialog.show();
	}

	/**
	 * Counterpart of showSmartChargeDialog for turning smart charge off, built from the close
	 * layout. Cancelling it leaves the menu in the on state, since the flag was not changed.
	 */
	private void showSmartChargeCloseDialog() {
		if (smartChargeDialog != null)
			smartChargeDialog.dismiss();
		ViewHolder holder = new ViewHolder(R.layout.smart_chrage_dialog_close);
		smartChargeDialog = DialogPlus.newDialog(this)
				.setContentHolder(holder)
				.setGravity(Gravity.BOTTOM)
				.setCancelable(true)
				.setExpanded(false)
				.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogPlus dialogPlus) {
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
						if (sp.getBoolean("smart_charge", false)) {
							showSmartChargeMenuOn();
						} else
							showSmartChargeMenuOff();
						PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean("cancel_smart_charge_dialog", true).commit();
					}
				})
				.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogPlus dialogPlus) {
						showSmartChargeMenuOn();
						PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean("cancel_smart_charge_dialog", true).commit();
					}
				})
				.create();
		smartChargeDialog.getHolderView().findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is committed before dismiss, so the dismiss listener reads false and
				// rebuilds the off-state menu.
				PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean("smart_charge", false).commit();
				Toast.makeText(MainActivity.this, R.string.success_close_smart_charge, Toast.LENGTH_SHORT).show();
				if (smartChargeDialog != null)
					smartChargeDialog.dismiss();
				EventLogger.getInstance(getApplicationContext()).logEvent("充电锁屏", "点击关闭按钮");
				AnalyticsTracker.getInstance(getApplicationContext()).sendEvent("充电锁屏", "点击关闭按钮");
			}
		});
		// As in the offer dialog, tapping the title only dismisses and leaves the flag as it was.
		smartChargeDialog.getHolderView().findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				smartChargeDialog.dismiss();
			}
		});
		smartChargeDialog.show();
	}

	@Override
	public void onBackPressed() {
		// isShowFiveDialog becomes true after either exit dialog button is tapped, and from then
		// on back behaves normally.
		if (CleanPrefs.isShowFiveDialog(this))
			super.onBackPressed();
		else
			showExitDialog();
	}

	/**
	 * tv_dislike finishes the activity. tv_like opens the store page, falling back to a browser
	 * when openMarket returns false, and leaves the activity open.
	 */
	private void showExitDialog() {
		if (exitDialog != null)
			exitDialog.dismiss();
		exitDialog = new Dialog(this);
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog);
		exitDialog.setContentView(R.layout.five_layout);
		exitDialog.findViewById(R.id.tv_dislike).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CleanPrefs.setShowFiveDialog(MainActivity.this, true);
				exitDialog.dismiss();
				finish();
			}
		});
		exitDialog.findViewById(R.id.tv_like).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CleanPrefs.setShowFiveDialog(MainActivity.this, true);
				if (!AppRater.openMarket(v.getContext(), getPackageName(), "dialog_five")) {
					AppRater.openMarketInBrowser(v.getContext(), getPackageName(), "dialog_five");
				}
				exitDialog.dismiss();
			}
		});
		exitDialog.show();
	}

	/**
	 * The tiles set here match the cases in onClick; a new tile needs both a line here and a case
	 * there.
	 */
	private void bindClickListeners() {
		mIvStayBigRound.setOnClickListener(this);
		mRlClean.setOnClickListener(this);
		mRlAppLock.setOnClickListener(this);
		mRlPrivateImage.setOnClickListener(this);
		mRlBatteryManagement.setOnClickListener(this);
		mIvRecommend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the scan case sets isInstall, so the slot-1 ad step at the end runs only for scan,
		// and only when ads are enabled. featureName labels those events.
		String featureName = "";
		boolean isInstall = false;
		switch (v.getId()) {
			// isInstall and the logging happen even when openVirusScan shows the no-network toast
			// instead of starting the scan.
			case R.id.iv_stay_big_round:
				openVirusScan();
				isInstall = true;
				featureName = "病毒扫描";
				EventLogger.getInstance(this).logEvent("主界面", "点击", "病毒扫描");
				AnalyticsTracker.getInstance(this).sendEvent("主界面", "点击", "病毒扫描");
				AnalyticsTracker.getInstance(getApplicationContext()).sendEvent( "广告", "点击功能按钮", "病毒扫描");
				break;
			case R.id.rl_clean:
				// Readiness is only logged; showFullScreenAd is called and CleanMemoryActivity is
				// started whether or not the ad was ready.
				if(AdManager.getInstance(getApplicationContext()).isFullScreenAdReady()){
					AdEventTracker.getInstance(this).logEvent("广告", "加载成功", "清理界面");
					AnalyticsTracker.getInstance(this).sendEvent( "广告", "广告准备好", "清理界面");
				}else {
					AdEventTracker.getInstance(this).logEvent("广告", "加载失败", "清理界面");
					AnalyticsTracker.getInstance(this).sendEvent( "广告", "广告没准备好", "清理界面");
				}
				AdManager.getInstance(getApplicationContext()).showFullScreenAd();
				startActivity(new Intent(this, CleanMemoryActivity.class));
				EventLogger.getInstance(this).logEvent("主界面", "点击", "清理");
				AnalyticsTracker.getInstance(this).sendEvent("主界面", "点击", "清理");
				AnalyticsTracker.getInstance(getApplicationContext()).sendEvent( "广告", "点击功能按钮", "清理");
				featureName="清理";
				break;
			case R.id.iv_recommend:
				AsyncDownloadService.start(this);
				break;
			case R.id.rl_app_lock:
				openLockOrPhotoVault(true);
				break;
			case R.id.rl_private_image:
				// The flag is cleared before opening, so the badge also stays hidden on the next
				// onCreate.
				if (PreferenceHelper.getInstance(this).getBoolean("new_photo_found", false)) {
					PreferenceHelper.getInstance(this).putBoolean("new_photo_found", false);
					mNewPhotoFound.setVisibility(View.GONE);
				}
				openLockOrPhotoVault(false);
				break;
			case R.id.rl_battery_management:
				EventLogger.getInstance(this).logEvent("主界面", "点击", "电池管理");
				AnalyticsTracker.getInstance(this).sendEvent("主界面", "点击", "电池管理");
				openBatteryManager();
				break;
		}

		// Once past this guard, showAd(1) is called whether or not slot 1 reported ready; only the
		// logged label differs.
		if(!AntiVirusApplication.adsEnabled || !isInstall)return;
		EventLogger.getInstance(this).logEvent("广告", "点击功能按钮");
		AnalyticsTracker.getInstance(this).sendEvent("广告", "点击功能按钮");
		AppStatsUtil.onEvent(getApplicationContext(), "gnan");
		if(!AdManager.getInstance(getApplicationContext()).isAdReady(1)){
			EventLogger.getInstance(this).logEvent("广告", "广告没有准备好",featureName);
			AnalyticsTracker.getInstance(getApplicationContext()).sendEvent("广告", "广告没有准备好",featureName);
		}else {
			EventLogger.getInstance(this).logEvent("广告", "广告准备好", featureName);
			AnalyticsTracker.getInstance(getApplicationContext()).sendEvent("广告", "广告准备好", featureName);
		}
		AdManager.getInstance(getApplicationContext()).showAd(1);


	}

	/**
	 * Without network, only an analytics event and a toast result, and MD5Activity is not started.
	 */
	private void openVirusScan() {
		if (AppRater.isNetworkAvailable(this)) {
			startActivity(new Intent(this, MD5Activity.class));
		} else {
			AnalyticsTracker.getInstance(this).sendEvent("主界面", "扫描APK_没有网");
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
		}
	}

	private void openBatteryManager() {
		startActivity(new Intent(this, BatteryMainActivity.class));
	}

	/**
	 * true selects the app lock path and false the photo vault path. With a password set, the list
	 * or the vault opens directly. Otherwise StartUpWizardActivity starts with a "from" extra
	 * naming the path, and the photo path also adds ma_suwa set to 12.
	 */
	private void openLockOrPhotoVault(boolean isLockOpen) {
		if (LockSettings.getInstance(this).isPasswordSet()) {
			if (isLockOpen) {
				EventLogger.getInstance(this).logEvent("主界面", "点击", "applock");
				AnalyticsTracker.getInstance(this).sendEvent("主界面", "点击", "applock");
				startActivity(new Intent(this, AppListActivity.class));
			} else {
				EventLogger.getInstance(this).logEvent("主界面", "点击", "photolock");
				AnalyticsTracker.getInstance(this).sendEvent("主界面", "点击", "photolock");
				startActivity(new Intent(this, PhotoVaultActivity.class));
			}
		} else {
			if (isLockOpen) {
				EventLogger.getInstance(this).logEvent("主界面", "点击", "applock");
				AnalyticsTracker.getInstance(this).sendEvent("主界面", "点击", "applock");
				startActivity(new Intent(this, StartUpWizardActivity.class).putExtra("from", "applock"));
			} else {
				EventLogger.getInstance(this).logEvent("主界面", "点击", "photolock");
				AnalyticsTracker.getInstance(this).sendEvent("主界面", "点击", "photolock");
				Intent intent = new Intent(this, StartUpWizardActivity.class).putExtra("from", "imagelock");
				intent.putExtra("ma_suwa", 12);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog's window from outliving the destroyed activity.
		if (exitDialog != null)
			exitDialog.dismiss();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.version:
				AppRater.showVersion(this);
				EventLogger.getInstance(this).logEvent("主界面", "点击", "version");
				AnalyticsTracker.getInstance(this).sendEvent("主界面", "点击", "version");
				break;
			case R.id.feedback:
				AppRater.sendFeedback(this);
				EventLogger.getInstance(this).logEvent("主界面", "点击", "feedback");
				AnalyticsTracker.getInstance(this).sendEvent("主界面", "点击", "feedback");
				break;
			case R.id.give_us_five_stars:
				EventLogger.getInstance(this).logEvent("主界面", "点击", "give_us_five_stars");
				AnalyticsTracker.getInstance(this).sendEvent("主界面", "点击", "give_us_five_stars");
				if (!AppRater.openMarket(this, getPackageName(), "menu_five")) {
					AppRater.openMarketInBrowser(this, getPackageName(), "menu_five");
				}
				break;
			case R.id.privacy_policy:
				EventLogger.getInstance(this).logEvent("主界面", "点击", "privacy_policy");
				AnalyticsTracker.getInstance(this).sendEvent("主界面", "点击", "privacy_policy");
				// Opens a fixed privacy policy address through ACTION_VIEW.
				Uri uri = Uri.parse("http://sites.google.com/site/exampleprivacy/.html");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				break;

			case R.id.resident_notice:
				EventLogger.getInstance(AntiVirusApplication.appContext).logEvent("点击打开控制常驻通知的弹窗", "residentcontrol ");
				AnalyticsTracker.getInstance(AntiVirusApplication.appContext).sendEvent("点击打开控制常驻通知的弹窗", "residentcontrol");
				startActivity(new Intent(this, ControlResidentNotificationActivity.class));
				break;

			// Reached through the close icon in the on state. It shows the close dialog when
			// smart_charge is true and the offer dialog otherwise; the buttons inside those
			// dialogs are what change the flag.
			case R.id.smart_charge:
				EventLogger.getInstance(this).logEvent("主界面", "点击", "smart_charge");
				AnalyticsTracker.getInstance(this).sendEvent("主界面", "点击", "smart_charge");
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
				if (sp.getBoolean("smart_charge", false)) {
					showSmartChargeCloseDialog();
					sp.edit().putBoolean("smart_charge", true).commit();
				} else {
					showSmartChargeDialog();
					sp.edit().putBoolean("smart_charge", false).commit();
				}
				break;
		}
		return false;
	}
}
