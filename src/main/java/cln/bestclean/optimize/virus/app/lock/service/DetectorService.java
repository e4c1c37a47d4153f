/*
 * Background service that polls which app is in the foreground and shows a lock screen over it. A
 * ForegroundMonitor thread reads the top app every 100 ms and passes it to a LockController, a
 * LockCore created on first start. That controller decides when to ask for the lock screen. Other
 * components steer the service with intent extras: show or hide the lock view, reset the relock
 * timeout, or stop polling on screen off. The lock screen is a full-screen overlay window held in
 * lockScreenView, with LockScreenActivity as the fallback when overlays are not permitted or fail.
 * The service registers its own screen on/off receiver and restarts itself on destroy while
 * keepAlive is set.
 */
package cln.bestclean.optimize.virus.app.lock.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LayoutAnimationController;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.app.lock.activity.LockScreenActivity;
import cln.bestclean.optimize.virus.app.lock.core.DeviceChecker;
import cln.bestclean.optimize.virus.app.lock.core.LockController;
import cln.bestclean.optimize.virus.app.lock.core.LockCore;
import cln.bestclean.optimize.virus.app.lock.receiver.StartupServiceReceiver;
import cln.bestclean.optimize.virus.app.lock.view.LockScreenView;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

@SuppressWarnings("deprecation")
public class DetectorService extends Service {
    /**
     * Window type for the overlay, chosen once in onCreate by DeviceChecker.useToastWindow.
     */
    private int overlayWindowType;
    private Thread monitorThread;
    private BroadcastReceiver screenReceiver;
    /**
     * Survives monitor restarts: startMonitor reuses it and resumes it rather than building a new
     * one.
     */
    private LockController lockController;
    /**
     * Created lazily on the first show request and then only hidden and shown again, never
     * re-added while the service lives.
     */
    private LockScreenView lockScreenView;

    public DetectorService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction(Intent.ACTION_SCREEN_ON);
        itFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on/off broadcasts are only delivered to receivers registered at runtime, so the
        // service registers one for as long as it lives; onDestroy unregisters it.
        screenReceiver = new StartupServiceReceiver();
        registerReceiver(screenReceiver, itFilter);
        if (DeviceChecker.useToastWindow()) {
            overlayWindowType = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            overlayWindowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // keepAlive is static and reset to true on every create, so onDestroy will restart the
        // service unless another component clears it first.
        keepAlive = true;
    }

    @Override
    public void onDestroy() {
        // With a running thread, the controller is released through the thread; otherwise it is
        // released directly, so it is released only once.
        if (monitorThread != null) {
            monitorThread.interrupt();
            ((ForegroundMonitor) monitorThread).stopController();
        } else if (lockController != null) {
            lockController.release();
        }

        // The overlay window must be removed from WindowManager, or it stays on screen after the
        // service is gone.
        if (lockScreenView != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(lockScreenView);
        }

        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }

        // Restarts the service right after it is destroyed while keepAlive is true.
        if (keepAlive) {
            Intent i = new Intent(this, DetectorService.class);
            startService(i);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // onStart exists for older platforms; on newer ones onStartCommand calls handleIntent
        // instead.
        handleIntent(intent);
        System.out.println("DetectorService.onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        System.out.println("DetectorService.onStartCommand");
        // START_STICKY lets the system recreate the service with a null intent, which handleIntent
        // treats as a request to start monitoring.
        return START_STICKY;
    }

    private void handleIntent(Intent intent) {
        // Only the first matching extra is handled, in this order: show_lock_screen,
        // reset_relock_timeout, stop_thread; any other intent starts monitoring.
        if (intent == null) {
            startMonitor();
        } else {
            if (intent.hasExtra("show_lock_screen")) {
                boolean shouldShow = intent.getBooleanExtra("show_lock_screen", false);
                if (shouldShow) {
                    String targetPackageName = intent.getStringExtra("locked package name");
                    String targetActivityName = intent.getStringExtra("locked activity name");
                    String from = intent.getStringExtra("from");
                    // From Android M on, an overlay needs the draw-over-apps permission; without
                    // it the lock is shown as an activity instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                        startLockActivity(targetActivityName, targetPackageName, from);
                    } else {
                        if (lockScreenView == null) {
                            // createLockView returns null when adding the window fails, after
                            // starting the activity fallback, so the null check below skips the
                            // view setup.
                            lockScreenView = createLockView(intent);
                        }
                        if (lockScreenView != null) {
                            lockScreenView.setLockTarget(targetPackageName, targetActivityName);
                            lockScreenView.setVisibility(View.VISIBLE);
                            // The origin is stored as a tag on the view so the lock screen can
                            // tell where the request came from.
                            lockScreenView.setTag(R.id.applock_show_lock_view_from, from);
                        }
                    }

                } else if (lockScreenView != null && lockScreenView.isShown()) {
                    // A hide request acts only on a view that is shown. It either hides at once or
                    // fades out over 500 ms.
                    if (intent.getBooleanExtra("hide_lock_screen_no_animation", false)) {
                        lockScreenView.setVisibility(View.GONE);
                    } else {
                        Animation fade;

                        AnimationSet set = new AnimationSet(true);
                        fade = new AlphaAnimation(1, 0);


                        Interpolator interpolator = new AccelerateDecelerateInterpolator();
                        set.setInterpolator(interpolator);

                        set.addAnimation(fade);
                        set.setDuration(500);
                        set.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Hides the view at the end of the fade and restores full alpha so
                                // the next show is not transparent.
                                lockScreenView.setVisibility(View.GONE);
                                lockScreenView.setAlpha(1);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        LayoutAnimationController controller = new LayoutAnimationController(set);
                        lockScreenView.setLayoutAnimation(controller);

                        // The layout animation is started from a posted runnable so it runs on the
                        // view's message queue after the controller is set.
                        lockScreenView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lockScreenView.startLayoutAnimation();
                            }
                        }, 0);
                        lockScreenView.invalidate();
                    }

                }
            } else if (intent.hasExtra("reset_relock_timeout")) {
                boolean shouldReset = intent.getBooleanExtra("reset_relock_timeout", false);
                if (shouldReset && lockController != null) {
                    lockController.resetLock();
                }
            } else if (intent.hasExtra("stop_thread")) {
                boolean stop_thread = intent.getBooleanExtra("stop_thread", false);
                if (stop_thread) {
                    stopMonitor();
                    //any case shut off lock screen immediately after Screen OFF
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                    String timeout = sp.getString("relock_timeout", "");
                    // Only for relock timeouts of "0" or "1000" is the lock reset when the screen
                    // goes off; other values, or a missing value, keep the controller's timing.
                    if (timeout.equals("1000") || timeout.equals("0")) {
                        if (lockController != null)
                            lockController.resetLock();
                    }
                }
            } else {
                startMonitor();
            }
        }
    }

    private void startMonitor() {
        // Interrupting the old thread first keeps at most one poller running; its loop exits at
        // its next sleep or interrupt check.
        if (monitorThread != null) {
            monitorThread.interrupt();
        }
        if (lockController == null) {
            lockController = new LockCore(this);
        } else {
            ((LockCore) lockController).resume();
        }
        // Each start creates a new thread because a Java Thread cannot be started twice.
        monitorThread = new ForegroundMonitor(lockController);
        monitorThread.start();
    }

    private void stopMonitor() {
        if (monitorThread != null) {
            monitorThread.interrupt();
            monitorThread = null;
        }
    }

    private LockScreenView createLockView(Intent intent) {
        // The overlay fills the screen, stays portrait and is transparent where the view draws
        // nothing.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, overlayWindowType,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSPARENT);
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        params.gravity = Gravity.CENTER;
        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        LockScreenView lockView = new LockScreenView(this);
        try {
            wm.addView(lockView, params);
        } catch (Exception e) {
            // On failure, null is returned so lockScreenView stays unset and the next show request
            // tries the overlay again.
            lockView = null;
            e.printStackTrace();
            //try activity window
            startLockActivity(intent.getStringExtra("locked activity name"), intent.getStringExtra("locked package name"), intent.getStringExtra("from"));
        }
        return lockView;
    }

    private void startLockActivity(String activityName, String packageName, String from) {
        // The service has no activity task, so the lock activity is started with the new-task
        // flag.
        Intent lockScreenIntent = new Intent(this, LockScreenActivity.class);
        lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lockScreenIntent.putExtra("locked activity name", activityName).putExtra("locked package name", packageName).putExtra("from", from);
        startActivity(lockScreenIntent);
    }

    /**
     * Polling thread that finds the foreground app by one of three methods by API level and passes
     * each result to the controller; it stops when interrupted.
     */
    private class ForegroundMonitor extends Thread {
        /**
         * Value that the process state read by reflection must equal before a process counts as
         * foreground.
         */
        final int processStateCode = 2;
        PackageManager packageManager = getPackageManager();
        LockController controller;
        /**
         * Looked up by reflection on Lollipop and newer; stays null if the field does not exist,
         * which disables the process-list fallback.
         */
        Field processStateField = null;

        public ForegroundMonitor(LockController controller) {
            this.controller = controller;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            String packageName;
            String activityName;
            // The interrupt flag is checked on each pass, and an interrupt during sleep also ends
            // the loop through the catch below.
            while (true) {
                if (isInterrupted()) {
                    break;
                } else {
                    try {
                        Thread.sleep(100);
                        // Both names are cleared on each pass, so a pass that finds nothing
                        // reports nothing.
                        packageName = null;
                        activityName = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
                            final long end = System.currentTimeMillis();
                            // Events from the last 30 seconds are scanned; with no app switch in
                            // that window, this source yields nothing.
                            UsageEvents events = usageStatsManager.queryEvents(end - 30000, end);
                            SortedMap<Long, UsageEvents.Event> sortedEvents = new TreeMap<Long, UsageEvents.Event>();
                            if (events != null && events.hasNextEvent()) {
                                do {
                                    UsageEvents.Event event = new UsageEvents.Event();
                                    events.getNextEvent(event);
                                    if (UsageEvents.Event.MOVE_TO_FOREGROUND == event.getEventType()) {
                                        // Only move-to-foreground events are kept, keyed by
                                        // timestamp, so lastKey is the latest one; events with the
                                        // same timestamp replace one another.
                                        sortedEvents.put(event.getTimeStamp(), event);
                                    }
                                } while (events.hasNextEvent());
                                if (!sortedEvents.isEmpty()) {
                                    UsageEvents.Event event = sortedEvents.get(sortedEvents.lastKey());
                                    if (event != null) {
                                        packageName = event.getPackageName();
                                        activityName = event.getClassName();
                                    }
                                }

                            } else if (processStateField != null) {


                                // Used only when the usage query returned no events. It scans
                                // running processes for a foreground one with unknown reason code
                                // and matching process state.
                                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                                if (appProcesses != null) {
                                    try {
                                        for (ActivityManager.RunningAppProcessInfo info : appProcesses) {
                                            if (info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {


                                                if (info.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {
                                                    int state = processStateField.getInt(info);
                                                    if (state == processStateCode) {

                                                        // Processes with uid in 1000–9999 are skipped, as
                                                        // are names with a colon, which on Android marks a
                                                        // secondary process of a package.
                                                        final boolean foreground = !(info.uid >= 1000 && info.uid <= 9999) && !info.processName.contains(":");
                                                        if (foreground) {

                                                            try {
                                                                // Only a process name that resolves to a launchable
                                                                // package is accepted; the first such match ends the
                                                                // scan with an empty activity name.
                                                                Intent launchIntent = packageManager.getLaunchIntentForPackage(
                                                                        info.processName);

                                                                if (launchIntent != null) {
                                                                    packageName = info.processName;
                                                                    activityName = "";
                                                                    break;
                                                                }

                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();

                                    }

                                }

                            }
                        } else {
                            // Before Lollipop, the top activity of the most recent running task
                            // gives both names directly.
                            ActivityManager am = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
                            List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);

                            if (task != null && task.size() > 0) {
                                packageName = task.get(0).topActivity.getPackageName();
                                activityName = task.get(0).topActivity.getClassName().toString();
                            }
                        }

                        if (controller != null) {
                            // The controller is called only when both names were found, so an
                            // empty pass sends nothing.
                            if (packageName != null && activityName != null) {
                                controller.onForegroundChanged(packageName, activityName);
                            }
                        }

                    } catch (InterruptedException e) {
                        // Restores the interrupt flag swallowed by sleep, then ends the thread.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }

        }

        public void stopController() {
            // Called from onDestroy after interrupting the thread; releases the shared controller.
            controller.release();
        }

    }

    /**
     * Read in onDestroy to decide whether to restart the service, and set to true again in every
     * onCreate.
     */
    public static boolean keepAlive = true;
}
