/*
 * Checks, under Robolectric, that ScanResultActivity takes its toolbar title, headline texts and
 * up-button behaviour from whether the launching intent carries the clean_scan extra. Each test
 * builds the activity through its full lifecycle and reads the rendered views. It then sends the
 * home menu item and inspects the application's shadow for any activity that was started.
 */
package cln.bestclean.optimize.virus.addsmallfunctioncx;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.activity.MainActivity;
import cln.bestclean.optimize.virus.addsmallfunctioncx.activity.ScanResultActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanResultActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start, postCreate, resume and visible, so views read afterwards already
     * hold the texts the activity sets on launch.
     */
    private ScanResultActivity start(Intent intent) {
        return Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
    }

    private String text(ScanResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void afterScanShowsResultAndUpJustCloses() {
        ScanResultActivity activity = start(new Intent(app, ScanResultActivity.class));
        assertEquals(app.getString(R.string.app_name), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(app.getString(R.string.scan_result_title), text(activity, R.id.tv_scan_big));

        // Delivers android.R.id.home directly, as a tap on the toolbar's up arrow would.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        // Null means up only finished the screen: no launch was recorded on the application.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void afterCleanShowsCleanTextsAndUpReturnsHome() {
        // With the clean_scan extra set, the toolbar and both headlines switch to the after-clean
        // strings.
        ScanResultActivity activity = start(new Intent(app, ScanResultActivity.class).putExtra("clean_scan", 21));
        assertEquals(app.getString(R.string.scan_clean), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(app.getString(R.string.scan_secure_cl), text(activity, R.id.tv_scan_big));
        assertEquals(app.getString(R.string.scan_secure_desc_cl), text(activity, R.id.tv_scan_small));

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        // Unlike the plain scan case, up here also records a MainActivity launch on the
        // application, so the user lands on the home screen.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
