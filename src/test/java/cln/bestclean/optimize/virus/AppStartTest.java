/*
 * Resolves the launcher activity through the package manager and starts it once, then backs out of
 * it and destroys it. A second instance is then started, and the test advances the main looper in
 * real time until that instance starts another activity. The test checks that the started activity
 * is MainActivity and that the splash is finishing. Finally it builds MainActivity from that
 * intent and requires each feature tile to be visible.
 */
package cln.bestclean.optimize.virus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cln.bestclean.optimize.virus.activity.MainActivity;

/** The start: the launcher activity moves on to the home screen, which shows its feature tiles. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesHomeScreenWithItsTiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        // The class is loaded by name from the launch intent, so the test follows whatever
        // activity the manifest marks as the launcher.
        Class<? extends Activity> entry = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // A first splash is left with Back at once: it must open nothing afterwards.
        ActivityController<? extends Activity> left = Robolectric.buildActivity(entry, launch).setup();
        left.get().onBackPressed();
        // The first instance is torn down completely before the second starts, so any start it
        // still queued would show up in the check below.
        left.pause().stop().destroy();
        Activity splash = Robolectric.buildActivity(entry, launch).setup().get();

        // The splash measures its wait with System.currentTimeMillis, which runs in real time here.
        Intent next = null;
        // Bounded by 10 s of wall time. Each pass moves scheduled work forward by 200 ms and
        // sleeps 50 ms so the real clock the splash reads also advances.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Exactly one start in total: the abandoned first splash queued none, and the second
        // queued only MainActivity.
        assertNull(shadowOf(app).getNextStartedActivity());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        for (int id : new int[] {R.id.iv_stay_big_round, R.id.rl_clean, R.id.rl_app_lock,
                R.id.rl_private_image, R.id.rl_battery_management}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
    }
}
