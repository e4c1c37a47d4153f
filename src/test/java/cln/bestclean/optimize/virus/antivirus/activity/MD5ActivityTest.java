/*
 * Drives MD5Activity, the installed-app scan screen, against a ReportServer started for each test.
 * Apps are installed with APK contents whose md5 the seed knows as bad or clean, and scan() then
 * polls until the result panel ll_scan_result is visible. The tests check per-row state icons and
 * the automatic jump to ScanResultActivity, which happens only when nothing infected remains. They
 * also cover the report, uninstall, manual-file and exit flows, and check that cancel, up and a
 * dead server each end the scan exactly once.
 */
package cln.bestclean.optimize.virus.antivirus.activity;

import static cln.bestclean.optimize.virus.antivirus.ScanTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.activity.MainActivity;
import cln.bestclean.optimize.virus.addsmallfunctioncx.activity.ScanResultActivity;
import cln.bestclean.optimize.virus.antivirus.entity.MD5Entity;
import cln.bestclean.optimize.virus.antivirus.entity.ScanState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MD5ActivityTest {

    @Rule
    public final ServerRule serverRule = new ServerRule();

    /**
     * setup() starts the scan; the panel turning visible is the only end signal these tests wait
     * on.
     */
    private MD5Activity scan() throws Exception {
        final MD5Activity activity = Robolectric.buildActivity(MD5Activity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.ll_scan_result).getVisibility() == View.VISIBLE);
        return activity;
    }

    private View row(MD5Activity activity, String label) {
        ListView lv = (ListView) activity.findViewById(R.id.lv);
        // A ListView has no children until it is measured and laid out; a 1000 by 2000 box holds
        // the few rows these tests install.
        lv.measure(0, 0);
        lv.layout(0, 0, 1000, 2000);
        // Returns null when no row shows the label, which is how the test proves that an app has
        // left the list.
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.tv_app_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private int stateIcon(View row) {
        // getCreatedFromResId reports the drawable resource behind the image, so icons are
        // compared by resource id rather than by pixels.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_scan_state)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void scanMarksInfectedAndCleanApps_rowOpensReport_removedAppLeavesList_manualAndOutButtons() throws Exception {
        installApp("com.example.bad", KNOWN_BAD);
        installApp("com.example.good", "");
        MD5Activity activity = scan();
        ShadowActivity shadow = shadowOf(activity);
        // The infected app gets the antivirus icon and the clean app gets the selected check mark.
        assertEquals(R.drawable.ic_antivirus, stateIcon(row(activity, "com.example.bad")));
        assertEquals(R.drawable.cb_process_select, stateIcon(row(activity, "com.example.good")));
        // When any app is infected, the activity waits for the user instead of moving on.
        assertNull("malware found: no automatic result screen", shadow.getNextStartedActivity());

        ListView lv = (ListView) activity.findViewById(R.id.lv);
        int pos = lv.getPositionForView(row(activity, "com.example.bad"));
        // performItemClick fires the list's item listener as a tap would, with the position passed
        // as both position and id.
        lv.performItemClick(row(activity, "com.example.bad"), pos, pos);
        ShadowActivity.IntentForResult open = shadow.getNextStartedActivityForResult();
        assertEquals(MD5ResultActivity.class.getName(), open.intent.getComponent().getClassName());
        // The report screen is started for a result under request code 222, and that code routes
        // its answer back to this list.
        assertEquals(222, open.requestCode);
        MD5Entity entity = open.intent.getParcelableExtra("entity");
        // The parcelled entity carries the server report, and the seed gives this sample two
        // positive engines.
        assertEquals(2, entity.getResponse().getPositives());

        // MD5ResultActivity: uninstall, the app is gone, RESULT_OK back to the list.
        ActivityController<MD5ResultActivity> result = Robolectric.buildActivity(MD5ResultActivity.class, open.intent).setup();
        result.get().findViewById(R.id.uninstall_btn).performClick();
        // Uninstall is itself started for a result, so the report screen learns when the
        // uninstaller returns.
        Intent delete = shadowOf(result.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // The shadow package manager does not act on ACTION_DELETE, so the test removes the
        // package to play the user confirming.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.bad");
        // Even with RESULT_CANCELED from the uninstaller, the screen answers RESULT_OK once the
        // package is gone.
        shadowOf(result.get()).receiveResult(delete, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_OK, shadowOf(result.get()).getResultCode());
        assertTrue(result.get().isFinishing());
        // RESULT_OK under request 222 makes the list drop the row; with no infected app left, the
        // activity moves on to ScanResultActivity.
        shadow.receiveResult(open.intent, Activity.RESULT_OK, null);
        assertNull(row(activity, "com.example.bad"));
        assertEquals(ScanResultActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Manual scan: chooser for a file (333), the picked file opens MnualActivity with its path.
        activity.findViewById(R.id.bt_manual).performClick();
        ShadowActivity.IntentForResult choose = shadow.getNextStartedActivityForResult();
        // 333 is the request code for the file pick, and the pick intent is wrapped in a chooser.
        assertEquals(333, choose.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, choose.intent.getAction());
        File picked = writeFile("picked.apk", "abc");
        // Returns a file Uri; the activity forwards its path string in the path extra.
        shadow.receiveResult(choose.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent manual = shadow.getNextStartedActivity();
        assertEquals(MnualActivity.class.getName(), manual.getComponent().getClassName());
        assertEquals(picked.getPath(), manual.getStringExtra("path"));

        activity.findViewById(R.id.bt_out).performClick();
        // Out returns to MainActivity and closes the scan screen.
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cleanScanOpensResultScreenByItself() throws Exception {
        installApp("com.example.good", "");
        MD5Activity activity = scan();
        assertEquals(R.drawable.cb_process_select, stateIcon(row(activity, "com.example.good")));
        // With no threat, the top bar rl_top is hidden and the result screen opens without any
        // tap.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_top).getVisibility());
        assertEquals(ScanResultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedReportMarksRowFailedAndScanStillEnds() throws Exception {
        installApp("com.example.good", "");
        // Stopping the server before the activity exists makes every report request fail.
        serverRule.server.stop();
        // Created only, so the scan (which ends fast with the server down) is not run to its end by setup().
        final MD5Activity activity = Robolectric.buildActivity(MD5Activity.class).create().get();
        final ListView lv = (ListView) activity.findViewById(R.id.lv);
        // Run the main looper one task at a time, to catch the rows before the scan ends and drops them.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The deadline assertion fails the test after 10 s; while the queue is empty, the loop
        // sleeps 5 ms so the worker thread can post.
        for (long end = System.currentTimeMillis() + 10000; lv.getAdapter() == null || lv.getAdapter().getCount() == 0; ) {
            assertTrue(System.currentTimeMillis() < end);
            if (!main.isIdle()) {
                main.runOneTask();
            } else {
                Thread.sleep(5);
            }
        }
        // Keeps the entity object itself, because its state is read after the rows have left the
        // adapter.
        MD5Entity entity = null;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            MD5Entity e = (MD5Entity) lv.getAdapter().getItem(i);
            if (e.getApplicationInfo().packageName.equals("com.example.good")) {
                entity = e;
            }
        }
        waitFor(() -> activity.findViewById(R.id.ll_scan_result).getVisibility() == View.VISIBLE);
        // The kept entity still records SCAN_FAIL, though the list no longer shows it.
        assertEquals(ScanState.SCAN_FAIL, entity.getScanState());
        assertEquals(0, lv.getAdapter().getCount()); // rows without a report are dropped at the end
        // The list is enabled again after the scan, even when every request failed.
        assertTrue(lv.isEnabled());
    }

    @Test
    public void cancelEndsScanAndOpensResultScreenOnce() throws Exception {
        installApp("com.example.good", "");
        // Created only, so the scan is still running when cancel is tapped.
        final MD5Activity activity = Robolectric.buildActivity(MD5Activity.class).create().get();
        // Cancel opens the result screen at once, before the worker thread has stopped.
        activity.findViewById(R.id.bt_cancel).performClick();
        assertEquals(ScanResultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> activity.findViewById(R.id.ll_scan_result).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.bt_cancel).getVisibility());
        // Null proves that the scan's later end did not start a second result screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void upDuringScanOpensHomeAndNoResultScreen() throws Exception {
        installApp("com.example.good", "");
        final MD5Activity activity = Robolectric.buildActivity(MD5Activity.class).create().get();
        // Up during the scan goes home, and once the scan winds down no result screen is started.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> activity.findViewById(R.id.ll_scan_result).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
