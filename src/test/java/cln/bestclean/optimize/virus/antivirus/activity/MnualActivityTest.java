/*
 * Tests MnualActivity, which scans the single file named by the path extra against a ReportServer
 * started for each test. Each test writes a cache file, launches the activity, and waits on
 * tv_state to learn how the hash, upload and report steps ended; that view shows the file_state
 * format filled with one phase string. The tests cover cancel and retry, a file that vanishes or
 * cannot be read, and deleting the scanned file. They also check that a result survives a restart
 * and that up stops a running scan.
 */
package cln.bestclean.optimize.virus.antivirus.activity;

import static cln.bestclean.optimize.virus.antivirus.ScanTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cln.bestclean.optimize.virus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MnualActivityTest {

    @Rule
    public final ServerRule serverRule = new ServerRule();

    /**
     * Passes the file's path in the path extra, and setup() then starts the scan.
     */
    private MnualActivity start(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MnualActivity.class).putExtra("path", file.getPath());
        return Robolectric.buildActivity(MnualActivity.class, intent).setup().get();
    }

    private static String text(MnualActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(MnualActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String state(MnualActivity a, int res) {
        // Builds the exact state line the activity shows, so checks match the whole formatted text
        // rather than a fragment.
        return a.getString(R.string.file_state, a.getString(res));
    }

    @Test
    public void unknownFileIsUploadedThenReportShowsVerdict_deleteRemovesFile() throws Exception {
        // The seed does not know this content, so its report arrives only after an upload; the
        // returned verdict is checked below.
        File file = writeFile("sample.bin", "header FAKE-INSTALLER-PAYLOAD trailer");
        final MnualActivity activity = start(file);
        // scan_end marks a finished report, so waiting for it also covers the upload round trip.
        waitFor(() -> text(activity, R.id.tv_state).equals(state(activity, R.string.scan_end)));
        ListView lv = (ListView) activity.findViewById(R.id.lv);
        lv.measure(0, 0);
        // Measure and layout create the row views, so getChildAt(0) is not null.
        lv.layout(0, 0, 1000, 1000);
        // The uploaded file yields a single engine row.
        assertEquals(1, lv.getAdapter().getCount());
        TextView result = (TextView) lv.getChildAt(0).findViewById(R.id.tv_result);
        assertEquals("UploadEngine", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Trojan.FakeInstaller", result.getText().toString());
        // A detected verdict is painted in the red colour resource.
        assertEquals(activity.getResources().getColor(R.color.red), result.getCurrentTextColor());
        assertTrue(shown(activity, R.id.bt_delete));

        activity.findViewById(R.id.bt_delete).performClick();
        // Delete removes the file on disk and closes the screen.
        assertFalse(file.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelShowsRetryView_tryAgainRescans_backFinishes() throws Exception {
        File file = writeFile("known.bin", KNOWN_BAD);
        final MnualActivity activity = start(file);
        // Cancel is tapped right after setup(), and the test waits for the cancelled state.
        activity.findViewById(R.id.bt_cancel).performClick();
        waitFor(() -> text(activity, R.id.tv_state).equals(state(activity, R.string.cancel_antivirus)));
        assertTrue(shown(activity, R.id.bt_try_again));
        assertTrue(shown(activity, R.id.bt_back));

        // Try again reruns the scan on the same path, and the known file then yields the seed's
        // three engine rows.
        activity.findViewById(R.id.bt_try_again).performClick();
        waitFor(() -> text(activity, R.id.tv_state).equals(state(activity, R.string.scan_end)));
        ListView lv = (ListView) activity.findViewById(R.id.lv);
        assertEquals(3, lv.getAdapter().getCount());

        // Back is shown on the result; it cancels and finishes.
        activity.findViewById(R.id.bt_back).performClick();
        // Finishing is polled rather than asserted at once, since it may follow the cancel later.
        waitFor(activity::isFinishing);
    }

    @Test
    public void fileGoneBeforeUploadShowsNotFound() throws Exception {
        File file = writeFile("vanishing.bin", "not known to the server");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MnualActivity.class).putExtra("path", file.getPath());
        // The activity is only created and started; the hashing thread is already running, and
        // from here the test watches the main queue.
        final MnualActivity activity = Robolectric.buildActivity(MnualActivity.class, intent).create().start().get();
        // Once the hashing thread has posted, the file has been read; nothing has been uploaded yet.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Loops while the main queue is empty, sleeping 2 ms per turn; the first posted task ends
        // the loop, and the file is deleted before any upload.
        for (long end = System.currentTimeMillis() + 10000; main.isIdle(); Thread.sleep(2)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        assertTrue(file.delete());
        waitFor(() -> text(activity, R.id.tv_state).equals(state(activity, R.string.file_no_find)));
        // With the file missing, delete is disabled and only back is offered.
        assertFalse(activity.findViewById(R.id.bt_delete).isEnabled());
        assertTrue(shown(activity, R.id.bt_back));
    }

    @Test
    public void unreadableFileGivesEmptyHashAndParseError() throws Exception {
        // A directory at the path cannot be read as file bytes, which leads to the empty-hash
        // parse failure checked below.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a-directory");
        dir.mkdirs();
        final MnualActivity activity = start(dir);
        waitFor(() -> text(activity, R.id.tv_state).equals(state(activity, R.string.file_no_pars)));
        assertTrue(shown(activity, R.id.bt_back));
        // Cancel is hidden once the scan has ended in error.
        assertFalse(shown(activity, R.id.bt_cancel));
    }

    private static void idleFor(long ms) throws InterruptedException {
        // Unlike waitFor, this never returns early: it drains the main looper for the whole span,
        // so late posts are caught.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resultStaysOnReturn_upDuringScanStopsIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MnualActivity.class)
                .putExtra("path", writeFile("known.bin", KNOWN_BAD).getPath());
        ActivityController<MnualActivity> screen = Robolectric.buildActivity(MnualActivity.class, intent).setup();
        final MnualActivity activity = screen.get();
        waitFor(() -> text(activity, R.id.tv_state).equals(state(activity, R.string.scan_end)));
        ListView lv = (ListView) activity.findViewById(R.id.lv);
        Object shown = lv.getAdapter();
        // A full background-and-return cycle, after which the finished result must still be on
        // screen.
        screen.pause().stop().restart().start().resume();
        idleFor(1000);
        // The same adapter object means the result was kept, not rebuilt by a new scan.
        assertSame(shown, lv.getAdapter());
        assertTrue(shown(activity, R.id.lv));

        // Reuses the intent with a new path; unknown content sends the second scan through an
        // upload, so it is still running when up is pressed.
        intent.putExtra("path", writeFile("unknown.bin", "not known to the server").getPath());
        screen = Robolectric.buildActivity(MnualActivity.class, intent).setup();
        MnualActivity closed = screen.get();
        closed.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        screen.pause().stop().destroy();
        String left = text(closed, R.id.tv_state);
        idleFor(3000);
        // No state change over 3 s of idling shows the scan stopped posting after up and destroy.
        assertEquals(left, text(closed, R.id.tv_state));
    }
}
