/*
 * Robolectric tests of the home screen. Each test starts MainActivity fresh and drains the
 * activities and services its startup queued. It then clicks a tile, a menu item or Back and reads
 * the next started intent, the latest toast or dialog, or a preference. setUp nulls
 * PreferenceHelper's static prefs and instance fields so no cached object from an earlier test is
 * reused. It also marks the smart-charge prompt as cancelled so that prompt stays hidden by
 * default.
 */
package cln.bestclean.optimize.virus.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.addsmallfunctioncx.activity.ControlResidentNotificationActivity;
import cln.bestclean.optimize.virus.antivirus.activity.MD5Activity;
import cln.bestclean.optimize.virus.app.lock.activity.AppListActivity;
import cln.bestclean.optimize.virus.app.lock.activity.StartUpWizardActivity;
import cln.bestclean.optimize.virus.app.lock.core.LockSettings;
import cln.bestclean.optimize.virus.app.lock.service.DetectorService;
import cln.bestclean.optimize.virus.batterysaver.activity.BatteryMainActivity;
import cln.bestclean.optimize.virus.batterysaver.service.BatteryService;
import cln.bestclean.optimize.virus.call.blacker.service.CallDetectService;
import cln.bestclean.optimize.virus.clean.memory.activity.CleanMemoryActivity;
import cln.bestclean.optimize.virus.photo.lock.GalleryService;
import cln.bestclean.optimize.virus.photo.lock.activity.PhotoVaultActivity;
import cln.bestclean.optimize.virus.photo.lock.util.PreferenceHelper;
import cln.bestclean.optimize.virus.startup.CleanPrefs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"prefs", "instance"}) {
            Field f = PreferenceHelper.class.getDeclaredField(name);
            f.setAccessible(true);
            // Passing null as the target works only because both fields are static. A misspelled
            // field name throws NoSuchFieldException and fails every test here.
            f.set(null, null);
        }
        // The home screen's own smart-charge prompt stays away unless a test asks for it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("cancel_smart_charge_dialog", true).commit();
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Startup itself starts activities and services. Draining them leaves the shadow queues
        // holding only what the test's own action starts.
        clearStarted();
        return activity;
    }

    private void clearStarted() {
        while (shadowOf(app).getNextStartedActivity() != null) ;
        while (shadowOf(app).getNextStartedService() != null) ;
    }

    private Intent tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns null when the click started nothing, which the offline scan check relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    private Menu menu(MainActivity activity) {
        // The menu comes from the action_menu_view in the layout, not from an options menu.
        return ((ActionMenuView) activity.findViewById(R.id.action_menu_view)).getMenu();
    }

    private void setPassword() {
        // This saved pattern is what the tile tests below treat as having a password.
        LockSettings.getInstance(app).savePattern("0124");
    }

    @Test
    public void scanTileOpensScanOnlineAndToastsOffline() {
        MainActivity activity = start();
        assertEquals(MD5Activity.class.getName(), tap(activity, R.id.iv_stay_big_round).getComponent().getClassName());

        // Null network info is the offline case, in which the scan tile starts nothing and shows
        // the no_network toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(tap(activity, R.id.iv_stay_big_round));
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cleanBatteryAndRecommendTiles() {
        MainActivity activity = start();
        assertEquals(CleanMemoryActivity.class.getName(), tap(activity, R.id.rl_clean).getComponent().getClassName());
        assertEquals(BatteryMainActivity.class.getName(), tap(activity, R.id.rl_battery_management).getComponent().getClassName());
        Intent store = tap(activity, R.id.iv_recommend);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("id=com.apptool.flashlight27"));
    }

    @Test
    public void appLockAndPhotosOpenWizardWithoutPassword() {
        // Set before start, so the home screen shows the badge at creation.
        PreferenceHelper.getInstance(app).putBoolean("new_photo_found", true);
        MainActivity activity = start();
        View badge = activity.findViewById(R.id.new_photo_found);
        assertEquals(View.VISIBLE, badge.getVisibility());

        Intent lock = tap(activity, R.id.rl_app_lock);
        assertEquals(StartUpWizardActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("applock", lock.getStringExtra("from"));

        Intent photos = tap(activity, R.id.rl_private_image);
        assertEquals(StartUpWizardActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals("imagelock", photos.getStringExtra("from"));
        assertEquals(12, photos.getIntExtra("ma_suwa", 0));
        // Tapping the photos tile hides the badge and stores false. The true default in the read
        // below makes a missing key fail the check.
        assertEquals(View.GONE, badge.getVisibility());
        assertFalse(PreferenceHelper.getInstance(app).getBoolean("new_photo_found", true));
    }

    @Test
    public void appLockAndPhotosOpenTheirScreensWithPassword() {
        setPassword();
        MainActivity activity = start();
        assertEquals(AppListActivity.class.getName(), tap(activity, R.id.rl_app_lock).getComponent().getClassName());
        assertEquals(PhotoVaultActivity.class.getName(), tap(activity, R.id.rl_private_image).getComponent().getClassName());
    }

    @Test
    public void startStartsLockGalleryCallAndBatteryServices() {
        LockSettings.getInstance(app).setLockEnabled(true);
        LockSettings.getInstance(app).setDetectorAllowed(true);
        // Built without start(), so the services queued during setup are still in the queue to be
        // collected below.
        Robolectric.buildActivity(MainActivity.class).setup();
        List<String> started = new ArrayList<>();
        Intent service;
        // Only membership is checked, not the order or number of starts.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(DetectorService.class.getName()));
        assertTrue(started.contains(GalleryService.class.getName()));
        assertTrue(started.contains(CallDetectService.class.getName()));
        assertTrue(started.contains(BatteryService.class.getName()));
    }

    @Test
    public void menuItems() {
        MainActivity activity = start();
        Menu menu = menu(activity);

        menu.performIdentifierAction(R.id.version, 0);
        assertEquals(app.getString(R.string.version_toast, "1.0"), ShadowToast.getTextOfLatestToast());

        menu.performIdentifierAction(R.id.feedback, 0);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(app).getNextStartedActivity().getAction());

        // No market app here: the store page opens in the browser.
        menu.performIdentifierAction(R.id.give_us_five_stars, 0);
        // With no market app to handle the request, the store page is expected as a web address
        // carrying the app's package id.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString()
                .startsWith("https://play.google.com/store/apps/details?id=" + app.getPackageName()));

        menu.performIdentifierAction(R.id.privacy_policy, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        menu.performIdentifierAction(R.id.resident_notice, 0);
        assertEquals(ControlResidentNotificationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smartChargeOpenAndCloseDialogs() {
        MainActivity activity = start();
        // The animated action view exists only while smart charge is off. Opening it removes the
        // view, and closing it brings the view back.
        View shaking = menu(activity).findItem(R.id.smart_charge).getActionView();
        assertNotNull(shaking);

        shaking.performClick();
        activity.findViewById(R.id.tv_open).performClick();
        // Two seconds of looper time lets the delayed work after the button run before the
        // preference and toast checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("smart_charge", false));
        assertEquals(app.getString(R.string.success_open_smart_charge), ShadowToast.getTextOfLatestToast());
        // Once smart charge is opened, the prompt's views are gone from the activity.
        assertNull(activity.findViewById(R.id.tv_open));
        assertNull(menu(activity).findItem(R.id.smart_charge).getActionView());

        menu(activity).performIdentifierAction(R.id.smart_charge, 0);
        activity.findViewById(R.id.tv_close).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("smart_charge", true));
        assertEquals(app.getString(R.string.success_close_smart_charge), ShadowToast.getTextOfLatestToast());
        assertNotNull(menu(activity).findItem(R.id.smart_charge).getActionView());
    }

    @Test
    public void smartChargePromptAppearsAfterOnCreate() {
        // Overrides the cancelled flag from setUp for this test only.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("cancel_smart_charge_dialog", false).commit();
        MainActivity activity = start();
        assertNull(activity.findViewById(R.id.tv_open));
        // The prompt is absent right after setup and appears once 1.5 s of scheduled work has run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNotNull(activity.findViewById(R.id.tv_open));
    }

    @Test
    public void backShowsRateDialogUntilDislike() {
        MainActivity activity = start();
        // The first Back shows the rate dialog instead of finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_dislike).performClick();
        // Dislike records the rate dialog as shown and finishes the activity.
        assertTrue(CleanPrefs.isShowFiveDialog(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogLikeOpensStoreThenBackLeaves() {
        MainActivity activity = start();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_like).performClick();
        assertFalse(dialog.isShowing());
        // Like closes the dialog and opens the store page for the app's own package, and the
        // activity stays open.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("id=" + app.getPackageName()));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The second Back finishes at once.
        assertTrue(activity.isFinishing());
    }
}
