/*
 * Exercises the call-log picker: the main screen's "from call log" menu button starts
 * CallLogActivity, which lists the fake call log and adds a tapped entry to the block list. The
 * seeded log has "0201111" twice, so the screen must collapse it to three rows, and its oldest row
 * has an empty number. Each test reaches the picker through the intent the main screen actually
 * fires, so the wiring between the two screens is checked as well.
 */
package cln.bestclean.optimize.virus.call.blacker.activity;

import static cln.bestclean.optimize.virus.call.blacker.activity.CallMainActivityTest.assertReusedRowShowsOnlyItsPhoto;
import static cln.bestclean.optimize.virus.call.blacker.activity.CallMainActivityTest.assertRow;
import static cln.bestclean.optimize.virus.call.blacker.activity.CallMainActivityTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.call.blacker.FakePhone;
import cln.bestclean.optimize.virus.call.blacker.data.BlockListDb;

/** Adding a number from the call log, reached from the main screen's floating menu. */
@RunWith(RobolectricTestRunner.class)
public class CallLogActivityTest {

    @Before
    public void setUp() {
        // Runs first so that AsyncTasks run inline; the call-log rows registered next use
        // CallLog.Calls type codes (1 incoming, 2 outgoing, 3 missed) and millisecond dates as
        // strings.
        FakePhone.setUp();
        // Newest first, as the phone gives them; the oldest row is a private caller with no number.
        FakePhone.callLog(
                new String[]{"Ann", "0201111", "4000", "2"},
                new String[]{null, "0202222", "3000", "3"},
                new String[]{"Ann", "0201111", "2000", "1"},
                new String[]{null, "", "1000", "1"});
    }

    private CallLogActivity openCallLog() {
        CallMainActivity main = FakePhone.openBlocker();
        FakePhone.tapFab(main, R.string.callblacker_from_call_log);
        // Pops the intent recorded by the tap; building the picker from it keeps any extras the
        // main screen set.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CallLogActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CallLogActivity.class, next).setup().get();
    }

    @Test
    public void listsDistinctRecentNumbersAndATapBlocksOneAndCloses() {
        // Ann's number is contact id 1, the one with the fake photo, so row 0 has a photo to load.
        FakePhone.contacts(new String[]{"1", "Ann", "0201111"});
        List<Runnable> loads = new ArrayList<>();
        // Replaces the inline executor before the screen opens, so photo loads are queued in loads
        // and run only when the shared assertion says.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        CallLogActivity callLog = openCallLog();
        ListView list = list(callLog, R.id.callloglistView);

        // Four calls become three rows, because both calls from 0201111 share one row.
        assertEquals(3, list.getAdapter().getCount());
        // Ann's newest call has type 2, so her row shows OUTGOING.
        assertEquals("OUTGOING", ((TextView) assertRow(list, 0, "Ann", "0201111")
                .findViewById(R.id.txtType)).getText().toString());
        // A null cached name is shown as "Unknown".
        assertRow(list, 1, "Unknown", "0202222");
        assertRow(list, 2, "Unknown", "");
        assertReusedRowShowsOnlyItsPhoto(list, 0, 1, loads);

        // Position 1 is 0202222; no view is passed, so the click relies only on the position and
        // id.
        list.performItemClick(null, 1, 1);

        assertTrue(callLog.isFinishing());
        // The number is stored with the name "Unknown" that the row showed.
        assertEquals("Unknown", new BlockListDb(callLog).findName("0202222", "0202222"));
    }

    @Test
    public void tappingACallWithNoNumberIsRefusedWithoutACrash() {
        CallLogActivity callLog = openCallLog();

        // Position 2 is the private caller whose number is empty.
        list(callLog, R.id.callloglistView).performItemClick(null, 2, 2);

        assertEquals("Data Already Exist or not Valid!", ShadowToast.getTextOfLatestToast());
        // The picker closes even when it refuses the entry, and the empty block list proves
        // nothing was inserted.
        assertTrue(callLog.isFinishing());
        assertEquals(0, new BlockListDb(callLog).queryContacts().getCount());
    }
}
