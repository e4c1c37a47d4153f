/*
 * Shows memory usage, lists running processes sorted by memory and kills the ones the user has
 * checked. onCreate binds the views and sets them up. If a saved preference flag says a clean
 * already ran, it jumps straight to the result screen. Otherwise it computes the used-memory
 * percentage and scans processes on a background thread, then hands the sorted list back to the
 * main thread for ProcessAdapter. Checkbox clicks flip each ProcessInfo's checked flag and
 * recompute the button total. A clean click sets the flag, kills the checked packages, publishes
 * them through static fields and opens the result screen when the countdown animation ends.
 */
package cln.bestclean.optimize.virus.clean.memory.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cln.bestclean.optimize.virus.AntiVirusApplication;
import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.startup.AppRater;
import cln.bestclean.optimize.virus.startup.AnalyticsTracker;
import cln.bestclean.optimize.virus.startup.EventLogger;
import cln.bestclean.optimize.virus.startup.PrefsHelper;
import cln.bestclean.optimize.virus.activity.MainActivity;
import cln.bestclean.optimize.virus.addsmallfunctioncx.activity.ScanResultActivity;
import cln.bestclean.optimize.virus.addsmallfunctioncx.service.DisplayNoticeService;
import cln.bestclean.optimize.virus.base.UnLockActivity;
import cln.bestclean.optimize.virus.clean.memory.ProcessScanner;
import cln.bestclean.optimize.virus.clean.memory.model.ProcessInfo;
import cln.bestclean.optimize.virus.clean.memory.view.ProgressBarCircularIndeterminate;
import cln.bestclean.optimize.virus.clean.memory.view.RiseNumberTextView;
import cln.bestclean.optimize.virus.clean.memory.view.WaveAnimator;
import cln.bestclean.optimize.virus.clean.memory.view.WaveView;

import com.bestgo.adsplugin.ads.AdManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own click listener for the clean button and for both views of the
 * install/open row.
 */
public class CleanMemoryActivity extends UnLockActivity implements View.OnClickListener {
	/**
	 * initViews creates this. It must exist before animateWave runs, which happens from the scan
	 * callback and from cleanSelected.
	 */
	private WaveAnimator waveAnimator;

	private long availableMemory;  //可用的内存
	private long totalMemory;  //总的内存
	private long usedMemory;   //已经使用的内存
	/**
	 * This is in bytes and is rebuilt from zero on every updateCleanButton call.
	 */
	private long selectedMemory; //勾选 将要释放的内存
	/**
	 * This is an integer from 0 to 100 with the fraction dropped. For example, 2.5 GB used of 4 GB
	 * gives 62, not 62.5.
	 */
	private int usedPercent; //已经使用的内存的百分比

	/**
	 * These are static so they stay readable after the activity finishes. Only
	 * killSelectedProcesses assigns them.
	 */
	public static List<ProcessInfo> cleanedProcesses; //将要清理的进程
	public static long releasedMemory;//释放的内存
	private static boolean isLollipopOrAbove = false;

	static {
		// The SDK level is checked once when the class loads. The result chooses which scanner
		// loadProcesses calls.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			isLollipopOrAbove = true;
		}
	}

	/**
	 * The background thread assigns this list. It stays null until the scan finishes, and the
	 * adapter is created only after that.
	 */
	private List<ProcessInfo> processes;//所有进程

	private ProcessAdapter processAdapter;

	@Bind(R.id.app_bar_layout)
	AppBarLayout mAppBarLayout;
	@Bind(R.id.toolbar)
	Toolbar mToolbar;

	@Bind(R.id.wv)
	WaveView mWv;//动画View

	@Bind(R.id.tv_memory)
	RiseNumberTextView mTvMemory;//数字加载
	@Bind(R.id.tv_memory_message)
	TextView mTvMemoryMessage;

	@Bind(R.id.ll_clean)
	LinearLayout mLlClean;
	@Bind(R.id.lv_process)
	ListView mLvProcess;
	@Bind(R.id.process_pb_loading)
	ProgressBarCircularIndeterminate mProcessPbLoading;
	@Bind(R.id.rl_process_loading)
	RelativeLayout mRlProcessLoading;
	@Bind(R.id.fl_item_content)
	FrameLayout mFlItemContent;
	@Bind(R.id.tv_clean_up)
	TextView mTvCleanUp;//一键清理按钮

	@Bind(R.id.rl_clean)
	RelativeLayout mRlClean;


	@Bind(R.id.tv_ad_success)
	TextView mTvAdSuccess;
	@Bind(R.id.ll_ad)
	LinearLayout mLlAd;
	@Bind(R.id.ll_second_in_rocket)
	LinearLayout mLlSecondInRocket;
	@Bind(R.id.rl_ad_top)
	RelativeLayout mRlAdTop;
	@Bind(R.id.ad_view_1)
	FrameLayout mAdView1;
	@Bind(R.id.sv_ad)
	RelativeLayout mSvAd;
	@Bind(R.id.tv_flash_install)
	TextView mTvFlashInstall;
	@Bind(R.id.ll_flash_ad)
	LinearLayout mLlFlashAd;

	private boolean cleaning = false;//是否清理
	/**
	 * onStart sets this on every start. onClick uses it to choose between opening and installing
	 * the package.
	 */
	private boolean flashInstalled = false;//是否已经安装flash

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clean_memory);
		// Binding must follow setContentView, because the binder searches the inflated layout.
		// initViews then relies on the bound fields.
		ButterKnife.bind(this);

		initViews();
		// This has to come after initViews, since loadProcesses uses waveAnimator and the bound
		// text views.
		checkCleanFinished();//检查是否已清理内存

		AdManager.getInstance(getApplicationContext()).loadAds();

		AnalyticsTracker.getInstance(getApplicationContext()).trackEvent("屏幕浏览", "清理内存界面");
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdManager.getInstance(getApplicationContext()).resume();
	}

	@Override
	protected void onPause() {
		AdManager.getInstance(getApplicationContext()).pause();
		super.onPause();
	}

	public void trackNotificationClick() {
		// The extra defaults to 1, so only an intent that explicitly carries 11 is logged as a
		// notification click.
		if (getIntent().getIntExtra("long_dispaly_notication_cl", 1) == 11) {
			EventLogger.getInstance(AntiVirusApplication.appContext).logEvent("常驻通知栏", "点击清理内存");
			AnalyticsTracker.getInstance(AntiVirusApplication.appContext).trackEvent("常驻通知栏", "点击清理内存");
		}
	}

	@Override
	protected void onStart() {
		// Because this runs on every start with the same intent, the event is logged again each
		// time the screen returns to the foreground.
		trackNotificationClick();
		super.onStart();

		// Checking in onStart refreshes the Open/Install label after the user comes back from the
		// app page.
		if (AppRater.isAppInstalled(this, "com.apptool.flashlight27")) {//如果安装了Flash，按钮显示“Open”
			mTvFlashInstall.setText("Open");
			flashInstalled = true;
		} else {
			mTvFlashInstall.setText("Install");
			flashInstalled = false;
		}
	}

	//已清理过内存则直接进入结果界面，否则加载进程
	private void checkCleanFinished() {
		// cleanSelected writes this flag.
		boolean cleanFinished = PrefsHelper.getInstance(this).getBoolean("clean_memory_finish", false);
		if (cleanFinished) {
			Intent intent = new Intent(this, ScanResultActivity.class);
			// All three routes to the result screen pass 21 under this key.
			intent.putExtra("clean_scan", 21);
			startActivity(intent);
			// Finishing here keeps Back on the result screen from returning to this activity.
			this.finish();
		} else {
			loadProcesses();
		}

	}

	private void loadProcesses() {
		availableMemory = AppRater.getAvailableMemory(this);
		totalMemory = AppRater.getTotalMemory(this);
		usedMemory = totalMemory - availableMemory;
		// Multiplying before dividing keeps the long arithmetic precise. For example,
		// 3,000,000,000 used of 4,000,000,000 gives 300,000,000,000 / 4,000,000,000 = 75.
		usedPercent = (int) (usedMemory * 100 / totalMemory);


		animateNumber(mTvMemory, usedPercent, 3500);
		// The button stays disabled until the scan callback has built the list.
		mTvCleanUp.setEnabled(false);
		mTvMemoryMessage.setText(Formatter.formatFileSize(this, usedMemory) + "/" + Formatter.formatFileSize(this, totalMemory));

		new Thread() {
			@Override
			public void run() {
				Locale savedLocale = Locale.getDefault();
				// The process-wide default locale is US only while the scanner runs. The previous
				// default is put back right after the scan.
				Locale.setDefault(Locale.US);
				if (isLollipopOrAbove) {
					processes = ProcessScanner.scanProcessesLollipop(CleanMemoryActivity.this);
				} else {
					processes = ProcessScanner.scanProcesses(CleanMemoryActivity.this);
				}

				Locale.setDefault(savedLocale);
				// 按占用内存从大到小排序
				Collections.sort(processes, new Comparator() {
					public int compare(Object o1, Object o2) {
						return compareMemory((ProcessInfo) o1, (ProcessInfo) o2);
					}

					public int compareMemory(ProcessInfo first, ProcessInfo second) {
						int order = 0;

						if (first.getMemSize() - second.getMemSize() > 0) {
							order = -1;
						} else if (first.getMemSize() - second.getMemSize() < 0) {
							order = 1;
						}
						return order;
					}
				});


				// Views may only be changed on the main thread, so all list and button updates are
				// posted there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// This sums whichever processes the scanner already marked as checked.
						updateCleanButton();

						animateWave(usedPercent);

						mRlProcessLoading.setVisibility(View.GONE);
						mLvProcess.setEnabled(true);
						mTvCleanUp.setEnabled(true);

						processAdapter = new ProcessAdapter();
						mLvProcess.setAdapter(processAdapter);

						// For an empty but non-null list, the screen waits 500 ms and then goes to
						// the result screen. A null list stays on this screen.
						if (processes != null && processes.size() == 0) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// Back already left this screen: the result screen stays closed.
									if (CleanMemoryActivity.this.isFinishing()) {
										return;
									}
									Intent intent = new Intent(CleanMemoryActivity.this, ScanResultActivity.class);
									intent.putExtra("clean_scan", 21);
									startActivity(intent);
									CleanMemoryActivity.this.finish();
								}
							}, 500);
						}
					}
				});


			}
		}.start();
	}

	/**
	 * The animation starts from the wave's current level, so it never jumps. Percent becomes a
	 * fraction, for example 75 gives 0.75.
	 */
	private void animateWave(float percent) {
		float start = waveAnimator.getCurrentValue();
		waveAnimator.setStartValue(start);
		waveAnimator.setEndValue(percent * 0.01f);
		waveAnimator.setDuration(1500);
		waveAnimator.start();
	}

	/**
	 * The button label shows the checked total in whole megabytes. For example, 52,428,800 +
	 * 10,485,760 bytes is 62,914,560, and divided by 1,048,576 that gives "(60M)". Any remainder
	 * is truncated. With no processes the label has no size suffix.
	 */
	public void updateCleanButton() {
		selectedMemory = 0;
		if (processes != null && processes.size() > 0) {
			for (ProcessInfo process : processes) {
				if (process.isChecked()) {
					selectedMemory += process.getMemSize();
				}
			}
			mTvCleanUp.setText(getResources().getString(
					R.string.clean_memory_release_button)
					+ " ("
					+ selectedMemory / 1048576L + "M)");
		} else {
			mTvCleanUp
					.setText(getResources().getString(
							R.string.clean_memory_release_button));
		}
	}

	public void animateNumber(RiseNumberTextView numberTextView, int target,
							  long duration) {
		numberTextView.setProgress(target);
		numberTextView.setDuration(duration);
		numberTextView.start();
	}

	private void initViews() {
		// toolbar
		mToolbar.setTitle(R.string.clean_memory);
		setSupportActionBar(mToolbar);

		final ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			// The up arrow arrives in onOptionsItemSelected as android.R.id.home.
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			supportActionBar.setDisplayShowHomeEnabled(true);
		}

		mLlFlashAd.setOnClickListener(this);
		mTvFlashInstall.setOnClickListener(this);

		mTvCleanUp.setEnabled(false);

		// Rows fade in over 300 ms while sliding in from one row width to the right over 500 ms.
		mLvProcess.setLayoutAnimation(createEnterAnimation());
		mTvCleanUp.setOnClickListener(this);

		// The two colours are translucent whites, and waveAnimator drives this same view.
		mWv.setWaveColors(Color.parseColor("#1affffff"),
				Color.parseColor("#0fffffff"));
		waveAnimator = new WaveAnimator(mWv);

		// The cleaning area starts visible and the ad area hidden.
		mRlClean.setVisibility(View.VISIBLE);
		mSvAd.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_clean_up:
				// The clean action runs first. The memory figures logged afterwards are still the
				// values from before the clean.
				onCleanClick();
				if (AntiVirusApplication.isDebugMode) {
				}

				EventLogger.getInstance(this).logEvent("点击清理按钮", "已经使用:" + Formatter.formatFileSize(this, usedMemory) + " 总的内存:" + Formatter.formatFileSize(this, totalMemory));
				AnalyticsTracker.getInstance(getApplicationContext()).trackEvent("点击清理按钮", "已经使用:" + Formatter.formatFileSize(this, usedMemory) + " 总的内存:" + Formatter.formatFileSize(this, totalMemory));
				break;

			case R.id.ll_flash_ad:
			case R.id.tv_flash_install:

				// Both views of the row share this branch. If the package is not flagged
				// installed, it is checked again with the three-argument call, and the page opens
				// only if it is still missing.
				if (flashInstalled) {//如果安装了Flash，直接打开
					AppRater.openAppPage(this, "com.apptool.flashlight27");
				} else {
					if (!AppRater.isAppInstalled(this, "com.apptool.flashlight27", "AntiVirus")) {//如果没安装Flash,打开Flash详情
						AppRater.openAppPage(this, "com.apptool.flashlight27", "AntiVirus");
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		boolean result = false;

		// Only the home item is handled. It opens the main screen and closes this one, and every
		// other item returns false.
		if (itemId == android.R.id.home) {
			final Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			result = true;
		}

		return result;
	}

	public void onCleanClick() {
		cleanSelected();
	}

	public void cleanSelected() {
		// The list and button are disabled first so the checked set cannot change while processes
		// are being killed.
		mLvProcess.setEnabled(false);
		mTvCleanUp.setEnabled(false);

		//记录内存已清理
		PrefsHelper.getInstance(this).putBoolean("clean_memory_finish", true, 10);

		// The result screen opens from this animation's end callback, not from this method.
		animateNumberAndFinish(mTvMemory, 0, 1500);
		animateWave(0);
		mLvProcess.setLayoutAnimation(createExitAnimation());
		if (processAdapter != null) {
			processAdapter.notifyDataSetInvalidated();
		}
		// killSelectedProcesses must run after the inputs are disabled, because it reads each
		// process's checked flag.
		killSelectedProcesses();
		startService(new Intent(this, DisplayNoticeService.class));
	}

	/**
	 * releasedMemory is the sum of the sizes the scanner reported for the killed packages, not a
	 * fresh measurement. If processes is null, cleanedProcesses is left empty and releasedMemory
	 * keeps its previous static value.
	 */
	public void killSelectedProcesses() {
		cleaning = true;

		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		cleanedProcesses = new ArrayList<ProcessInfo>();
		if (processes != null) {
			for (ProcessInfo process : processes) {
				if (process.isChecked()) {
					// Processes are killed by package name, so each package's background processes
					// are the target.
					manager.killBackgroundProcesses(process.getPackName());
					cleanedProcesses.add(process);
				}
			}
			releasedMemory = 0;

			for (ProcessInfo process : cleanedProcesses) {
				releasedMemory += process.getMemSize();
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the main screen and finishes this one. The event is still passed on to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}


		return super.onKeyDown(keyCode, event);
	}

	public void animateNumberAndFinish(RiseNumberTextView numberTextView,
									   int target, long duration) {
		numberTextView.setProgress(target);
		numberTextView.setDuration(duration);
		numberTextView.start();

		//清理完内存后，进入清理完成界面
		numberTextView.setOnEnd(new RiseNumberTextView.OnNumberEndListener() {
			@Override
			public void onNumberEnd() {
				// Back already left this screen: the result screen stays closed.
				if (CleanMemoryActivity.this.isFinishing()) {
					return;
				}
				Intent intent = new Intent(CleanMemoryActivity.this, ScanResultActivity.class);
				intent.putExtra("clean_scan", 21);
				startActivity(intent);
				CleanMemoryActivity.this.finish();
			}
		});
	}

	/**
	 * The stagger is 0.5 of the set's longest child, 500 ms, so each row starts 250 ms after the
	 * one before it.
	 */
	private LayoutAnimationController createEnterAnimation() {
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(300);
		set.addAnimation(alphaAnimation);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(500);
		set.addAnimation(translateAnimation);
		return new LayoutAnimationController(set, 0.50f);
	}

	/**
	 * Rows fade out over 700 ms while sliding seven row widths to the left over 2000 ms. The 0.17
	 * delay of 2000 ms staggers rows by 340 ms. Reverse order starts with the last row.
	 */
	private LayoutAnimationController createExitAnimation() {
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(700);
		set.addAnimation(alphaAnimation);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -7.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(2000);
		set.addAnimation(translateAnimation);
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		LayoutAnimationController layoutAnimationController = new LayoutAnimationController(
				set, 0.17f);
		layoutAnimationController.setOrder(LayoutAnimationController.ORDER_REVERSE);
		return layoutAnimationController;
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById calls.
	 */
	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView size;
		CheckBox checkBox;
	}

	/**
	 * The adapter reads the activity's processes list directly, so checked flags changed on
	 * ProcessInfo objects show up on the next getView.
	 */
	private class ProcessAdapter extends BaseAdapter {
		private ProcessAdapter() {
		}

		@Override
		public int getCount() {
			return processes.size();
		}

		@Override
		public Object getItem(int position) {
			return processes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ProcessInfo process = (ProcessInfo) getItem(position);

			final ViewHolder holder;

			// A recycled row already carries its holder in its tag.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View
						.inflate(getApplicationContext(), R.layout.item_process_freeable, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_process_icon);
				holder.name = (TextView) convertView.findViewById(R.id.tv_item_process_name);
				holder.size = (TextView) convertView.findViewById(R.id.tv_item_process_size);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_process);
				convertView.setTag(holder);
			}

			holder.icon.setImageDrawable(process.getAppIcon());

			String name = process.getAppName();

			// Names longer than 16 characters are cut to their first 16. For example, an 18-letter
			// name keeps letters 1 through 16.
			if (name.length() > 16)
				name = process.getAppName().substring(0, 16);
			holder.name.setText(name);

			holder.size.setText(""
					+ Formatter.formatFileSize(getApplicationContext(),
					process.getMemSize()));

			// The checkbox is reset on every bind because a recycled row may still show the
			// previous item's state.
			if (process.isChecked()) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			// A new listener is attached on each bind and captures this position's process, so a
			// recycled checkbox toggles the right item. Each click flips the model and the box
			// together, then refreshes the button total.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (process.isChecked()) {
						holder.checkBox.setChecked(false);
						process.setChecked(false);
						updateCleanButton();
					} else {
						holder.checkBox.setChecked(true);
						process.setChecked(true);
						updateCleanButton();
					}
				}
			});
			return convertView;
		}
	}

}
