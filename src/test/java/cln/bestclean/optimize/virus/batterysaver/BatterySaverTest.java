/*
 * Robolectric tests for the battery saver: low-battery warnings from BatteryService, the charging
 * screen on power connect gated by the smart_charge preference, ScreenActivity's stats and exits,
 * the notification tile into BatteryMainActivity, and the settings and warning-dialog navigation.
 * Battery state is fed as sticky ACTION_BATTERY_CHANGED broadcasts, and memory through the
 * ActivityManager shadow. Started activities are taken one at a time from the shadow application's
 * queue, so assertNull(nextActivity()) checks that nothing further was started.
 */
package cln.bestclean.optimize.virus.batterysaver;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.activity.MainActivity;
import cln.bestclean.optimize.virus.addsmallfunctioncx.activity.TransitionBtActivity;
import cln.bestclean.optimize.virus.batterysaver.activity.BatteryMainActivity;
import cln.bestclean.optimize.virus.batterysaver.activity.BatterySettingActivity;
import cln.bestclean.optimize.virus.batterysaver.activity.ScreenActivity;
import cln.bestclean.optimize.virus.batterysaver.activity.WarnDialogActivity;
import cln.bestclean.optimize.virus.batterysaver.service.BatteryService;
import cln.bestclean.optimize.virus.startup.ServiceStarter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // 4 GiB total with 1 GiB free: the charging screen shows RAM as the used share, (4 - 1) /
        // 4 = 75%.
        memory(4L << 30, 1L << 30);
    }

    private void memory(long total, long avail) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = avail;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private void battery(int level, int scale, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, scale);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        // The broadcast is sticky, so a screen built afterwards still sees it: 45 of 50 shows as
        // 90% in chargingScreenShowsAndRefreshesStatsAndLeadsOn.
        app.sendStickyBroadcast(intent);
        idle();
    }

    private void smartCharge(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("smart_charge", on).commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The service as the home screen starts it, started twice as every home-screen start does. */
    private void startBatteryService() {
        // The intent from ServiceStarter is checked to name BatteryService and then delivered
        // twice, so the tests also cover a repeated start still giving one warning per drop.
        ServiceStarter.startBatteryService(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BatteryService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BatteryService.class, started).create().startCommand(0, 1).startCommand(0, 2);
    }

    @Test
    public void lowBatteryWarnsOncePerDrop() {
        startBatteryService();
        battery(80, 100, 0);
        // 80% raises no warning.
        assertNull(nextActivity());

        battery(15, 100, 0);
        Intent warn = nextActivity();
        assertEquals(WarnDialogActivity.class.getName(), warn.getComponent().getClassName());
        assertEquals(15, warn.getIntExtra("low_power", 0));
        // The first low reading starts one WarnDialogActivity carrying the level and nothing more.
        assertNull(nextActivity());

        battery(12, 100, 0);
        // A further drop on the same discharge does not warn again.
        assertNull(nextActivity());

        // Plugging in between readings means the next unplugged low reading, 19%, warns again.
        battery(12, 100, BatteryManager.BATTERY_PLUGGED_AC);
        battery(19, 100, 0);
        assertEquals(19, nextActivity().getIntExtra("low_power", 0));
    }

    @Test
    public void powerConnectedOpensChargingScreenOnlyWithSmartCharge() {
        startBatteryService();
        smartCharge(false);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        // Without smart_charge, power connect starts nothing.
        assertNull(nextActivity());

        smartCharge(true);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        Intent screen = nextActivity();
        assertEquals(ScreenActivity.class.getName(), screen.getComponent().getClassName());
        // NEW_TASK is set on the ScreenActivity start, as Android needs for an activity started
        // outside an activity.
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void chargingScreenShowsAndRefreshesStatsAndLeadsOn() {
        battery(45, 50, BatteryManager.BATTERY_PLUGGED_USB);
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        assertFalse(text(screen, R.id.tv_time).isEmpty());
        // The date text must end with a space and a two-digit/two-digit pair.
        assertTrue(text(screen, R.id.tv_data).matches(".+ \\d\\d/\\d\\d"));
        assertEquals("75%", text(screen, R.id.tv_ram));
        assertEquals("90%", text(screen, R.id.tv_electricity));
        assertTrue(text(screen, R.id.tv_storge).endsWith("%"));

        // 2 of 4 GiB free gives 50% used; 48 of 50 gives 96%. Both views update in place after the
        // time tick and battery broadcasts.
        memory(4L << 30, 2L << 30);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        battery(48, 50, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals("50%", text(screen, R.id.tv_ram));
        assertEquals("96%", text(screen, R.id.tv_electricity));

        // Tapping the charge area opens MainActivity and finishes the screen.
        screen.findViewById(R.id.fl_activity_screen_elec).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        screen = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        screen.findViewById(R.id.iv_setting).performClick();
        // startActivities: the settings screen is the one on top.
        assertEquals(BatterySettingActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        screen = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        idle();
        View layout = screen.findViewById(R.id.sildingFinishLayout);
        float y = layout.getHeight() / 2f;
        // A horizontal drag at mid-height from x = 10 to 80% of the width, all under down time 0.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, layout.getWidth() * 0.8f, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, layout.getWidth() * 0.8f, y, 0));
        // Robolectric draws no frames: drive the layout's scroll as each frame's draw would.
        for (int i = 0; i < 20 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            layout.computeScroll();
        }
        // The loop allows up to 20 steps of 50 ms, about 1 s, for the slide-out to finish the
        // activity.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void batteryTileFromNotificationShowsLevelAndOpensSettings() {
        battery(80, 100, BatteryManager.BATTERY_PLUGGED_AC);
        // The tile activity forwards to BatteryMainActivity, which is then built from the very
        // intent it sent.
        Robolectric.buildActivity(TransitionBtActivity.class).setup();
        Intent intent = nextActivity();
        assertEquals(BatteryMainActivity.class.getName(), intent.getComponent().getClassName());
        BatteryMainActivity main = Robolectric.buildActivity(BatteryMainActivity.class, intent).setup().get();
        assertEquals("80%", text(main, R.id.tv_battery_level));
        // The AC plug flag shows as charging; the next unplugged broadcast updates the level and
        // the status on the live screen.
        assertEquals(app.getString(R.string.battery_charging), text(main, R.id.tv_battery_status));

        battery(79, 100, 0);
        assertEquals("79%", text(main, R.id.tv_battery_level));
        assertEquals(app.getString(R.string.battery_not_charging), text(main, R.id.tv_battery_status));

        main.findViewById(R.id.tv_battery_setting).performClick();
        assertEquals(BatterySettingActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void smartChargeSwitchKeepsTheHomeScreenKey() {
        BatterySettingActivity settings = Robolectric.buildActivity(BatterySettingActivity.class).setup().get();
        SwitchCompat sw = (SwitchCompat) settings.findViewById(R.id.sw_smart_charge);
        // No stored preference leaves the switch off. Each click writes the same smart_charge key
        // that gates the charging screen, and a new settings screen reads it back as checked.
        assertFalse(sw.isChecked());
        sw.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("smart_charge", false));
        sw.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("smart_charge", false));

        smartCharge(true);
        settings = Robolectric.buildActivity(BatterySettingActivity.class).setup().get();
        assertTrue(((SwitchCompat) settings.findViewById(R.id.sw_smart_charge)).isChecked());
    }

    @Test
    public void lowBatteryDialogShowsLevelAndLeadsToSettings() {
        Intent warn = new Intent(app, WarnDialogActivity.class).putExtra("low_power", 15);
        WarnDialogActivity dialog = Robolectric.buildActivity(WarnDialogActivity.class, warn).setup().get();
        // The level from the low_power extra appears in the message as a percentage.
        assertTrue(text(dialog, R.id.tv_message).contains("15%"));
        dialog.findViewById(R.id.tv_ok).performClick();
        Intent settingsIntent = nextActivity();
        assertEquals(BatterySettingActivity.class.getName(), settingsIntent.getComponent().getClassName());
        // OK opens the settings with from_dialog set, and in that case the home button leads to
        // MainActivity.
        assertTrue(settingsIntent.getBooleanExtra("from_dialog", false));
        assertTrue(dialog.isFinishing());

        BatterySettingActivity settings = Robolectric.buildActivity(BatterySettingActivity.class, settingsIntent).setup().get();
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());

        dialog = Robolectric.buildActivity(WarnDialogActivity.class, warn).setup().get();
        // The close icon only finishes the dialog and starts no activity.
        dialog.findViewById(R.id.iv_close).performClick();
        assertTrue(dialog.isFinishing());
        assertNull(nextActivity());
    }
}
