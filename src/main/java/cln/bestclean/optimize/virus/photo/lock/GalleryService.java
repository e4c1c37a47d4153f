/*
 * Runs as a long-lived background service that drives repeating checks through handlers on its
 * main thread. Every 60 seconds memoryCheckTask measures memory use and, at 70% or more, posts a
 * notification at most once an hour. A tap on that notification comes back through clickReceiver,
 * which opens the memory-cleaning screens. Every 40 seconds periodicTask checks how long it has
 * been since the last clean and starts DisplayNoticeService again. A MediaObserver on external
 * images is handed messageHandler, whose 1234 messages create or update both floating windows;
 * onCreate sets all of this up and onDestroy tears it down before starting the service again.
 */
package cln.bestclean.optimize.virus.photo.lock;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;

import cln.bestclean.optimize.virus.AntiVirusApplication;
import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.addsmallfunctioncx.notification.AntivirusPrefs;
import cln.bestclean.optimize.virus.addsmallfunctioncx.notification.NotificationHelper;
import cln.bestclean.optimize.virus.photo.lock.util.PreferenceHelper;
import cln.bestclean.optimize.virus.photo.lock.floatwindoiw.FloatWindowHelper;
import cln.bestclean.optimize.virus.startup.AnalyticsTracker;
import cln.bestclean.optimize.virus.startup.CleanPrefs;
import cln.bestclean.optimize.virus.startup.DateFormatter;
import cln.bestclean.optimize.virus.startup.EventLogger;
import cln.bestclean.optimize.virus.activity.MainActivity;
import cln.bestclean.optimize.virus.addsmallfunctioncx.service.DisplayNoticeService;
import cln.bestclean.optimize.virus.clean.memory.activity.CleanMemoryActivity;
import cln.bestclean.optimize.virus.photo.lock.observer.MediaObserver;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class GalleryService extends Service {
	private MediaObserver mediaObserver;
	/**
	 * Milliseconds between runs of periodicTask: 40 000, that is 40 seconds.
	 */
	private final int checkInterval = 40*1000;
	private boolean started = false;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	/**
	 * The id is fixed, so each new memory notification replaces the one before it instead of
	 * stacking.
	 */
	private final int notificationId = 100;
	/**
	 * The notification's broadcast PendingIntent and the filter of clickReceiver share this
	 * action, and taps are handled only because the two match.
	 */
	private final String romClickAction = "rom_click_action";
	private Handler handler = new Handler();
	private int state = 1;
	Runnable periodicTask = new Runnable() {
		@Override
		public void run() {

			try {
				// The task reschedules itself before doing the work, so an exception from the
				// checks below, caught here, doesn't end the 40-second cycle.
				handler.postDelayed(periodicTask, checkInterval);
				checkInactivity();
				startNoticeService();
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
	};
	/**
	 * A Handler built without a looper binds to the thread that creates the service, its main
	 * thread, so the window calls below run there wherever the message was sent from.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The message's obj must be a String. The same text goes to both the small and the big
			// window, and each window is created if it isn't showing and updated otherwise.
			case 1234: {
				if (FloatWindowHelper.isSmallWindowShowing()) {
					FloatWindowHelper.updateSmallWindow(GalleryService.this, (String) msg.obj);
				} else {
					FloatWindowHelper.createSmallWindow(GalleryService.this, (String) msg.obj);
				}
				if (FloatWindowHelper.isBigWindowShowing()) {
					FloatWindowHelper.updateBigWindow(GalleryService.this, (String) msg.obj);
				} else {
					FloatWindowHelper.createBigWindow(GalleryService.this, (String) msg.obj);
				}
			}
				break;
			default:
				break;
			}
		}
	};
	private BroadcastReceiver clickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(romClickAction)) {
				EventLogger.getInstance(GalleryService.this).logEvent("\u5185\u5b58\u6e05\u7406\u901a\u77e5\u680f", "\u70b9\u51fb");
				AnalyticsTracker.getInstance(getApplicationContext()).trackEvent("\u5185\u5b58\u6e05\u7406\u901a\u77e5\u680f", "\u70b9\u51fb");

				// MainActivity is started first and CleanMemoryActivity, flagged from_dialog, is
				// started last. NEW_TASK is needed because the context here is not an activity.
				Intent mainIntent = new Intent(GalleryService.this, MainActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mainIntent);
				Intent cleanIntent = new Intent(GalleryService.this, CleanMemoryActivity.class);
				cleanIntent.putExtra("from_dialog", true);
				cleanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(cleanIntent);
			}
		}
	};

	private Handler memoryHandler = new Handler();
	private Runnable memoryCheckTask = new Runnable() {
		@Override
		public void run() {
			int mem = getMemoryPercent(GalleryService.this);
			long time = PreferenceHelper.getInstance(GalleryService.this).getLong("LAST_CLEAN_MEMORY_NOTIFICATION_SHOW_TIME", 0L);
			// A notification is shown only when memory use is at least 70% and more than an hour
			// (3 600 000 ms) has passed since the last one. With no stored time, the default of 0
			// lets the first high reading through.
			if (mem >= 70 && System.currentTimeMillis() - time > 60 * 60 * 1000) {
				NotificationCompat.Builder builder = new NotificationCompat.Builder(GalleryService.this);
				builder.setSmallIcon(R.drawable.rom_notification_icon);
				builder.setTicker(getString(R.string.rom_notification_title));
				String memText = String.format(getString(R.string.rom_notification_content), mem + "%");
				RemoteViews views = new RemoteViews(getPackageName(), R.layout.rom_notification_layout);
				views.setTextViewText(R.id.content, memText);
				builder.setContent(views);
				builder.setAutoCancel(true);
				// A tap sends a broadcast with romClickAction instead of opening an activity
				// directly, and clickReceiver turns that broadcast into the two activity launches.
				builder.setContentIntent(PendingIntent.getBroadcast(GalleryService.this, 10, new Intent(romClickAction),
						PendingIntent.FLAG_UPDATE_CURRENT));
				notification = builder.build();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(notificationId, notification);
				EventLogger.getInstance(GalleryService.this).logEvent("\u5185\u5b58\u6e05\u7406\u901a\u77e5\u680f", "\u5c55\u793a");
				AnalyticsTracker.getInstance(getApplicationContext()).trackEvent("\u5185\u5b58\u6e05\u7406\u901a\u77e5\u680f", "\u5c55\u793a");
				// Stores the show time, so the hour-long gap above is measured from now.
				PreferenceHelper.getInstance(GalleryService.this).putLong("LAST_CLEAN_MEMORY_NOTIFICATION_SHOW_TIME", System.currentTimeMillis());
			}
			// Clearing pending runs before posting keeps a single scheduled copy of the task,
			// repeating every 60 seconds.
			memoryHandler.removeCallbacks(memoryCheckTask);
			memoryHandler.postDelayed(memoryCheckTask, 60 * 1000);
		}
	};

	/**
	 * Reads the total from /proc/meminfo in kB and the free amount from ActivityManager in bytes,
	 * dividing the free amount by 1024 to match units. Example: a total of 4 000 000 kB with 1 200
	 * 000 000 bytes free gives 1 171 875 kB free, and (4 000 000 − 1 171 875) / 4 000 000 × 100 ≈
	 * 70.7, which truncates to 70. An IOException leaves the result at 0.
	 */
	public int getMemoryPercent(Context context) {
		int percent = 0;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(fileReader, 2048);
			String line = reader.readLine();
			String mem = line.substring(line.indexOf("MemTotal:"));
			reader.close();
			// Stripping every non-digit turns a line like "MemTotal: 3855124 kB" into 3855124.
			// This depends on the first line read being the MemTotal line.
			long total = Integer.parseInt(mem.replaceAll("\\D+", ""));
			percent = (int) ((total - (getAvailableMemory(context) / 1024)) / (float) total * 100f);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return percent;
	}

	private long getAvailableMemory(Context context) {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// This must be set before memoryCheckTask first runs below, since that task posts its
		// notification through it.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The observer receives messageHandler, so whatever it sends is handled by the
		// floating-window switch above.
		mediaObserver = new MediaObserver(this, messageHandler);

		registerObserver();

		checkInactivity();
		startNoticeService();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(romClickAction);
		registerReceiver(clickReceiver, intentFilter);
		// The first memory check runs as soon as the main thread is free, and from then on it
		// reposts itself every minute.
		memoryHandler.post(memoryCheckTask);

		// Both checks already ran once just above, so the first repeat waits the full 40 seconds.
		handler.postDelayed(periodicTask, checkInterval);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY asks the system to recreate the service after it is killed. The incoming
		// intent is not used.
		return START_STICKY;
	}

	public void startNoticeService()
	{
		Intent noticeIntent = new Intent(AntiVirusApplication.appContext, DisplayNoticeService.class);
		AntiVirusApplication.appContext.startService(noticeIntent);
	}
	private void checkInactivity() {

		int dayCount = AntivirusPrefs.getInt("Move_One_Open", AntiVirusApplication.appContext);
		long currentMillis = System.currentTimeMillis();
		// Milliseconds since the last clean time stored in CleanPrefs.
		long betweenTime = currentMillis - CleanPrefs.getLastCleanTimeLong(getApplicationContext());

		// divide before narrowing so long gaps do not overflow
		int toSecond = (int) (betweenTime / 1000);
		String formatWeekDate = DateFormatter.formatWeekDate(AntiVirusApplication.appContext, currentMillis, true);
		String timeNow = AntivirusPrefs.getString("Timer_Now", AntiVirusApplication.appContext);
		// two days plus one more day for every notice already shown
		if (toSecond >= 172800 + dayCount * 86400
				&& !formatWeekDate.equals(timeNow)) {
			// Example: after one notice the gap must reach 172 800 + 86 400 = 259 200 s, or 3
			// days. A second notice is also blocked while the formatted current date equals the
			// stored Timer_Now. After sending, Timer_Now is set to today's value and the counter
			// goes up by one, which moves the next threshold out by a day.
			sendTwoDayNotice();
			long currentTimeMillis = System.currentTimeMillis();
			String nexOneOpenTime = DateFormatter.formatWeekDate(AntiVirusApplication.appContext, currentTimeMillis, true);
			AntivirusPrefs.setString("Timer_Now", AntiVirusApplication.appContext, nexOneOpenTime);

			AntivirusPrefs.setInt("Move_One_Open", AntiVirusApplication.appContext, ++dayCount);

		}
	}
	public void sendTwoDayNotice()
	{
		EventLogger.getInstance(AntiVirusApplication.appContext).logEvent("\u4e24\u5929\u6ca1\u6709\u6740\u6bd2\u901a\u77e5", "twodaynotantivirus");
		AnalyticsTracker.getInstance(AntiVirusApplication.appContext).trackEvent("\u4e24\u5929\u6ca1\u6709\u6740\u6bd2\u901a\u77e5", "twodaynotantivirus");
		NotificationHelper.showTwoDaysNotification(AntiVirusApplication.appContext);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Both repeating tasks are cancelled first, so neither fires after the observer and
		// receiver are gone.
		memoryHandler.removeCallbacks(memoryCheckTask);
		handler.removeCallbacks(periodicTask);

		unregisterObserver();

		unregisterReceiver(clickReceiver);
		// After teardown the service starts itself again, so onCreate runs anew and registers
		// everything again.
		Intent intent = new Intent(this, GalleryService.class);
		startService(intent);
	}

	/**
	 * notifyForDescendants is false, so only notifications for this exact URI reach the observer.
	 */
	private void registerObserver() {
		if (mediaObserver != null) {
			Uri dataUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			getContentResolver().registerContentObserver(dataUri, false, mediaObserver);
		}
	}

	private void unregisterObserver() {
		if (mediaObserver != null) {
			getContentResolver().unregisterContentObserver(mediaObserver);
		}
	}
}
