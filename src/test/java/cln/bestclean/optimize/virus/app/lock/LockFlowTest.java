/*
 * Robolectric tests that drive the app lock from end to end: choosing an app in the list, the
 * detector service noticing a locked app in front, unlocking through the lock activity or the
 * overlay view, pausing and resuming from the notification, and starting after boot. Before each
 * test, setUp stores a known pattern and PIN, picks keypad type 0 and sets
 * DetectorService.keepAlive; tearDown clears that flag and destroys any service a test built. A
 * foreground app is faked as a usage event stamped with the wall clock. The service's own restart
 * requests are read back from the shadow application's started-service queue, which
 * nextServiceStart polls with real sleeps.
 */
package cln.bestclean.optimize.virus.app.lock;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cln.bestclean.optimize.virus.AntiVirusApplication;
import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.app.lock.activity.AppListActivity;
import cln.bestclean.optimize.virus.app.lock.activity.LockScreenActivity;
import cln.bestclean.optimize.virus.app.lock.activity.ThreeStepWizardActivity;
import cln.bestclean.optimize.virus.app.lock.core.LockSettings;
import cln.bestclean.optimize.virus.app.lock.receiver.StartupServiceReceiver;
import cln.bestclean.optimize.virus.app.lock.service.DetectorService;
import cln.bestclean.optimize.virus.app.lock.view.LockPatternView;
import cln.bestclean.optimize.virus.app.lock.view.LockScreenView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static cln.bestclean.optimize.virus.app.lock.LockWizardTest.draw;
import static cln.bestclean.optimize.virus.app.lock.LockWizardTest.idle;
import static cln.bestclean.optimize.virus.app.lock.LockWizardTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing apps, locking, unlocking, the lock notification and boot. */
@RunWith(RobolectricTestRunner.class)
public class LockFlowTest {
    /**
     * The package that the flows mark as locked; addLauncherApp makes it a launcher entry so the
     * app list has a row for it.
     */
    private static final String MAIL = "com.example.mail";
    private Application app;
    private LockSettings settings;
    /**
     * Kept in a field so tearDown can destroy it; a test that destroys the service itself sets
     * this to null so it is not destroyed twice.
     */
    private ServiceController<DetectorService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = LockSettings.getInstance(app);
        // Pattern "0125" is dots 0, 1, 2, 5 as draw numbers them, which the notification test
        // draws; "1234" is the PIN the tests type to unlock.
        settings.savePattern("0125");
        settings.savePin("1234");
        // Keypad type 0 is what lets type() find the digit buttons on a fresh lock screen. The
        // tests advance the clock by one second before they expect a locked app to be asked for
        // again, which pairs with the relock_timeout of "1".
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("default_keypad_type", 0).putString("relock_timeout", "1").commit();
        // Set before any service starts; the notification test expects a correct password there to
        // turn it back to false.
        DetectorService.keepAlive = true;
    }

    @After
    public void tearDown() {
        DetectorService.keepAlive = false;
        // The service is still null in tests that never built one or that already destroyed it.
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Each call registers one more MAIN/LAUNCHER match, labelled with its package name, so a
     * second call grows the list adapter from 1 to 2 entries.
     */
    private void addLauncherApp(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = packageName;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Reads only the first posted notification, so the lock notification must be the only one.
     */
    private String notificationTitle() {
        return notifications().get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    /** The next service start that has the extra, waiting for the monitor thread. */
    private Intent nextServiceStart(String extra) throws InterruptedException {
        // Up to 40 rounds of a 50 ms looper idle plus a 50 ms sleep, about 4 s in all. Started
        // intents that lack the extra are drained and dropped, so they can't answer a later call.
        // A null result is how a test asserts that no lock request came.
        for (int i = 0; i < 40; i++) {
            idle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (intent.hasExtra(extra)) {
                    return intent;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void foreground(String packageName) throws InterruptedException {
        // The short sleep gives this event a later millisecond timestamp than the event before it.
        Thread.sleep(5);
        ((ShadowUsageStatsManager) shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)))
                .addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
                        .setClass(packageName + ".Main").setTimeStamp(System.currentTimeMillis())
                        .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    @Test
    public void appListLocksAnAppAndStartsTheLock() {
        ((AntiVirusApplication) app).setLockRequired(false);
        addLauncherApp(MAIL);
        AppListActivity a = Robolectric.buildActivity(AppListActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.app_list);
        // The ListView creates its row views only during layout, so it is measured and laid out by
        // hand at 480x800 before rows are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getChildCount());

        // Usage access is denied with MODE_IGNORED, so the toggle also sends the user to the usage
        // access settings; the lock is still saved, the service is started and the "on"
        // notification is posted.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        list.getChildAt(0).findViewById(R.id.app_lock_toggle).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(settings.isAppLocked(MAIL));
        assertTrue(settings.isLockEnabled());
        assertEquals(DetectorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.applock_notification_on), notificationTitle());

        addLauncherApp("com.example.maps");
        // The refresh broadcast makes the list query launcher apps again, which picks up the
        // second package.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("AppListActivity.need_refresh"));
        idle();
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(a).clickMenuItem(R.id.applock_change_password);
        Intent change = shadowOf(a).getNextStartedActivity();
        assertEquals(ThreeStepWizardActivity.class.getName(), change.getComponent().getClassName());
        // The default of -1 makes a missing wizard-type extra fail the comparison.
        assertEquals(app.getResources().getInteger(R.integer.applock_change_password_wizard),
                change.getIntExtra(app.getString(R.string.applock_wizard_type), -1));
    }

    @Test
    public void lockedAppAsksOnceStaysUnlockedInFrontAndLocksAgainAfterLeaving() throws Exception {
        settings.setAppLocked(MAIL, true);
        foreground(MAIL);
        // Start id 1 lets the service see MAIL in front; it asks for the lock by starting itself
        // with the show_lock_screen extra, and that intent is sent back in with start id 2. This
        // test grants no overlay permission, and the lock then comes as LockScreenActivity.
        service = Robolectric.buildService(DetectorService.class).create().startCommand(0, 1);

        Intent show = nextServiceStart("show_lock_screen");
        assertTrue(show.getBooleanExtra("show_lock_screen", false));
        assertEquals(MAIL, show.getStringExtra("locked package name"));
        service.withIntent(show).startCommand(0, 2);
        Intent lockIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lockIntent.getComponent().getClassName());

        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, lockIntent).setup().get();
        View root = lock.findViewById(R.id.container);
        // A wrong PIN leaves the lock activity open; the stored PIN finishes it.
        type(root, "9999");
        assertFalse(lock.isFinishing());
        type(root, "1234");
        assertTrue(lock.isFinishing());

        // While MAIL stays in front after unlocking, no new request arrives within the polling
        // window.
        assertNull(nextServiceStart("show_lock_screen"));
        foreground("com.example.launcher");
        // Leaving MAIL sends a show_lock_screen request of false; the default of true makes a
        // missing extra fail.
        assertFalse(nextServiceStart("show_lock_screen").getBooleanExtra("show_lock_screen", true));
        // The clock moves one second before MAIL comes back, and then MAIL is asked for again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        foreground(MAIL);
        assertEquals(MAIL, nextServiceStart("show_lock_screen").getStringExtra("locked package name"));
    }

    /** Draws the overlay as its window does, a frame each 50 ms while it is shown. */
    private static void frames(View view, int count) {
        // One canvas is reused for every frame. Setting mDrawingTime to uptime lets anything timed
        // from the drawing time move forward. A hidden view is not drawn, but each round still
        // idles 50 ms, so 30 frames cover about 1.5 s of looper time.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count; i++) {
            if (view.getVisibility() == View.VISIBLE) {
                ReflectionHelpers.setField(ReflectionHelpers.getField(view, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                view.draw(canvas);
            }
            idle();
        }
    }

    @Test
    public void overlayAsksAgainEachTimeALockedAppComesBack() throws Exception {
        // With the overlay permission granted, the service shows its LockScreenView instead of
        // starting the lock activity.
        ShadowSettings.setCanDrawOverlays(true);
        settings.setAppLocked(MAIL, true);
        foreground(MAIL);
        service = Robolectric.buildService(DetectorService.class).create().startCommand(0, 1);
        service.withIntent(nextServiceStart("show_lock_screen")).startCommand(0, 2);
        // The service's view is read by reflection and kept; the same reference is checked again
        // after MAIL comes back.
        LockScreenView lockView = ReflectionHelpers.getField(service.get(), "lockScreenView");
        type(lockView, "9999");
        frames(lockView, 30);
        assertEquals(View.VISIBLE, lockView.getVisibility());
        type(lockView, "1234");
        frames(lockView, 30);
        assertEquals(View.GONE, lockView.getVisibility());

        foreground("com.example.launcher");
        // The launcher request is sent in as start id 3, so the service sees MAIL leave before it
        // returns under start id 4.
        service.withIntent(nextServiceStart("show_lock_screen")).startCommand(0, 3);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        foreground(MAIL);
        service.withIntent(nextServiceStart("show_lock_screen")).startCommand(0, 4);
        frames(lockView, 30);
        assertEquals(View.VISIBLE, lockView.getVisibility());

        // Destroying the service must detach the overlay from its window; the field is cleared so
        // tearDown does not destroy the service again.
        service.destroy();
        service = null;
        assertFalse(lockView.isAttachedToWindow());
    }

    @Test
    public void notificationPausesAfterPasswordAndResumes() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        settings.setLockEnabled(true);
        settings.setDetectorAllowed(true);
        settings.setNotificationEnabled(true);
        // With lock, detector and notification all enabled, the boot broadcast alone starts
        // DetectorService and posts the "on" notification.
        new StartupServiceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(DetectorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.applock_notification_on), notificationTitle());

        // Tapping the notification asks for the lock screen on this app's own package, not on a
        // locked app.
        notifications().get(0).contentIntent.send();
        Intent show = nextServiceStart("show_lock_screen");
        assertEquals(app.getPackageName(), show.getStringExtra("locked package name"));
        service = Robolectric.buildService(DetectorService.class).create().withIntent(show).startCommand(0, 1);
        LockScreenView lockView = ReflectionHelpers.getField(service.get(), "lockScreenView");
        assertEquals(View.VISIBLE, lockView.getVisibility());

        // A wrong PIN here must not pause the detector.
        type(lockView, "9999");
        assertTrue(settings.isDetectorAllowed());
        // "More" then "change keypad" swaps in the pattern pad as the container's first child, and
        // the stroke 0, 1, 2, 5 matches the stored "0125".
        lockView.findViewById(R.id.more).performClick();
        lockView.findViewById(R.id.change_keypad).performClick();
        LinearLayout container = (LinearLayout) lockView.findViewById(R.id.container);
        draw((LockPatternView) container.getChildAt(0), 0, 1, 2, 5);

        assertFalse(settings.isDetectorAllowed());
        assertFalse(DetectorService.keepAlive);
        assertEquals(app.getString(R.string.applock_notification_paused), notificationTitle());

        // A second tap resumes the lock without asking for the password; the idle lets the resume
        // run before the checks.
        notifications().get(0).contentIntent.send();
        idle();
        assertTrue(settings.isDetectorAllowed());
        assertEquals(app.getString(R.string.applock_notification_on), notificationTitle());
    }

    @Test
    public void privateScreenAsksForThisAppsPassword() {
        // The lock-required flag is left set in this test, so opening the app list first starts
        // LockScreenActivity for this app's own package.
        AppListActivity a = Robolectric.buildActivity(AppListActivity.class).setup().get();
        Intent lockIntent = shadowOf(a).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lockIntent.getComponent().getClassName());
        assertEquals(app.getPackageName(), lockIntent.getStringExtra("locked package name"));
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, lockIntent).setup().get();
        // A theme sent for the pattern keypad leaves the shown numeric keypad's stored theme.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("num_theme", "{\"themeId\":3}").commit();
        // The lock view's settingsReceiver is called directly with a theme intent that carries
        // only pattern_theme.
        BroadcastReceiver themes = ReflectionHelpers.getField(ReflectionHelpers.getField(lock, "lockScreenView"), "settingsReceiver");
        themes.onReceive(app, new Intent("theme").putExtra("pattern_theme", "{\"themeId\":7,\"numberInfo\":{}}"));
        assertEquals("{\"themeId\":3}", PreferenceManager.getDefaultSharedPreferences(app).getString("num_theme", null));
        type(lock.findViewById(R.id.container), "1234");
        assertTrue(lock.isFinishing());
        // Unlocking the private screen clears the application's lock-required flag.
        assertFalse(((AntiVirusApplication) app).isLockRequired());
    }
}
