/*
 * Tests the blocking path with CallDetectService created directly by Robolectric; a screen is
 * opened only where the block log display is checked. A ring is simulated by setting the shadow
 * TelephonyManager to RINGING with a number, and an ended call is seen through
 * CountingTelecomManager, a shadow that counts endCall. Logged calls are read back from CallLogDb.
 * The service is built lazily on the first ring and reused by later rings, then destroyed in
 * tearDown; the static counter is reset in setUp so counts from one test never carry into the
 * next.
 */
package cln.bestclean.optimize.virus.call.blacker.service;

import static cln.bestclean.optimize.virus.call.blacker.FakePhone.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.call.blacker.FakePhone;
import cln.bestclean.optimize.virus.call.blacker.activity.CallMainActivity;
import cln.bestclean.optimize.virus.call.blacker.activity.CallSettingActivity;
import cln.bestclean.optimize.virus.call.blacker.data.CallLogDb;
import cln.bestclean.optimize.virus.call.blacker.database.BlockListDb;

/** Blocking: while CallDetectService runs, calls ring at BlockManager through the phone's call state. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallDetectServiceTest.CountingTelecomManager.class)
public class CallDetectServiceTest {

    /** Robolectric's TelecomManager, counting the calls that are ended. */
    @Implements(TelecomManager.class)
    public static class CountingTelecomManager extends ShadowTelecomManager {
        /**
         * Static so that tests can read it without holding the shadow instance; setUp resets it to
         * 0.
         */
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            // Reports the call as ended without any telephony behind it.
            return true;
        }
    }

    private Application app;
    private ServiceController<CallDetectService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FakePhone.setUp();
        CountingTelecomManager.ended = 0;
    }

    @After
    public void tearDown() {
        // Only tests that rang built the service; destroying it stops its work before the next
        // test.
        if (service != null) {
            service.destroy();
        }
    }

    private void ring(String number) {
        // Built once per test, so every later ring reuses the contacts the service has already
        // loaded.
        if (service == null) {
            service = Robolectric.buildService(CallDetectService.class).create();
            // The contacts load that the service's timer posts, run here so the test doesn't race it.
            service.get().loadContacts();
            settle();
        }
        TelephonyManager phone = (TelephonyManager) service.get().getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow passes the new state and number to the service's call-state listener, and
        // settle delivers any work that it posts.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        settle();
    }

    @Test
    public void listedNumberInPlusFormIsEndedLoggedAndShownOnTheBlockLog() {
        new BlockListDb(app).insert("Ann", "0201234", "0201234");
        CallMainActivity activity = FakePhone.openBlocker();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        settle();

        // The list holds "0201234", but the call rings in +44 form, so the match must work across
        // the two forms.
        ring("+44201234");

        assertEquals(1, CountingTelecomManager.ended);
        Cursor log = new CallLogDb(app).queryCallLog();
        assertTrue(log.moveToFirst());
        assertEquals("Ann", log.getString(log.getColumnIndex("name")));
        assertEquals("+44201234", log.getString(log.getColumnIndex("number")));
        // The date is stored as two-digit HH:MM dd/MM text, so only its shape is checked.
        assertTrue(log.getString(log.getColumnIndex("date")).matches("\\d\\d:\\d\\d \\d\\d/\\d\\d"));
        assertEquals("1", log.getString(log.getColumnIndex("attempt")));
        ListView blockLog = (ListView) activity.findViewById(R.id.callloglistView);
        // The tab was opened before the ring, so its list must have refreshed without any user
        // action.
        assertEquals(1, blockLog.getAdapter().getCount());
        View row = blockLog.getAdapter().getView(0, null, blockLog);
        assertEquals("A", ((TextView) row.findViewById(R.id.txtImage)).getText().toString());
    }

    @Test
    public void unlistedNonContactRingsOnWhileTheSettingIsOff() {
        // Ann is listed but is not the caller, and the non-contact setting is off by default.
        new BlockListDb(app).insert("Ann", "0201234", "0201234");

        ring("+44209999");

        assertEquals(0, CountingTelecomManager.ended);
        // A call that is allowed through is neither ended nor logged.
        assertEquals(0, new CallLogDb(app).queryCallLog().getCount());
    }

    @Test
    public void settingOnBlocksNonContactsWhileContactsRingOn() {
        // Each contact number uses a different format: spaces and dashes, parentheses, a '+' with
        // a dot, and a 0044 prefix.
        FakePhone.contacts(new String[]{"4", "Al", "5"}, new String[]{"1", "Dan", "020 555-0101"},
                new String[]{"2", "Eve", "(020) 7946-0023"}, new String[]{"3", "Fay", "+44 (20) 7946.0099"},
                new String[]{"5", "Gil", "0044 20 7946 0055"});
        // The setting is turned on through its real switch, so the preference the service reads is
        // the one the screen writes.
        CallSettingActivity settings = Robolectric.buildActivity(CallSettingActivity.class).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.blockNonContactsSwitch)).performClick();

        // Each ring uses a different form of a contact's number, e.g. "+44205550101" for Dan's
        // "020 555-0101" and "00442079460023" for Eve's "(020) 7946-0023"; all must ring on.
        ring("+44205550101");
        ring("02079460023");
        ring("02079460099");
        ring("00442079460023");
        ring("+442079460055");
        assertEquals(0, CountingTelecomManager.ended);
        // The service's contact cursor has been closed after the contacts were loaded.
        assertTrue(service.get().contactCursor.isClosed());

        // A number that matches no contact is ended and logged.
        ring("0207777");
        assertEquals(1, CountingTelecomManager.ended);
        Cursor log = new CallLogDb(app).queryCallLog();
        assertTrue(log.moveToFirst());
        // With no contact name, the logged name is the number itself.
        assertEquals("0207777", log.getString(log.getColumnIndex("name")));
    }
}
