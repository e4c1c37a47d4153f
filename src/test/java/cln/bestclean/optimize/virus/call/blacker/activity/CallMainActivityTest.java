/*
 * Drives CallMainActivity end to end against FakePhone's providers and the real BlockListDb and
 * CallLogDb, which tests seed directly before opening the screen. The tests cover the title and
 * tabs, the three ways to add a number, deletion from both tabs, photo loading in recycled rows
 * and the settings screen. Every UI action is followed by settle so that dialogs, toasts and async
 * loads finish before the asserts. The list, assertRow and assertReusedRowShowsOnlyItsPhoto
 * helpers are package-visible statics that CallLogActivityTest reuses.
 */
package cln.bestclean.optimize.virus.call.blacker.activity;

import static cln.bestclean.optimize.virus.call.blacker.FakePhone.openBlocker;
import static cln.bestclean.optimize.virus.call.blacker.FakePhone.settle;
import static cln.bestclean.optimize.virus.call.blacker.FakePhone.tapFab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.call.blacker.FakePhone;
import cln.bestclean.optimize.virus.call.blacker.data.BlockListDb;
import cln.bestclean.optimize.virus.call.blacker.data.BlockManager;
import cln.bestclean.optimize.virus.call.blacker.data.CallLogDb;
import cln.bestclean.optimize.virus.call.blacker.service.CallDetectService;

/** The call blocker's main screen: its tabs, the three ways to add a number, deleting, settings. */
@RunWith(RobolectricTestRunner.class)
public class CallMainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        // The application context opens the databases and preferences and records started
        // services.
        app = RuntimeEnvironment.getApplication();
        FakePhone.setUp();
    }

    @Test
    public void screenShowsTitleTabsAndStartsTheBlocker() {
        CallMainActivity activity = openBlocker();

        assertEquals(activity.getString(R.string.call_blacker),
                ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Block List", tabs.getTabAt(0).getText().toString());
        assertEquals("Block Log", tabs.getTabAt(1).getText().toString());
        // Opening the screen also starts CallDetectService; getNextStartedService pops that
        // recorded intent.
        assertEquals(CallDetectService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void numberTypedByHandIsListedOnceAndAnEmptyOneIsRefused() {
        CallMainActivity activity = openBlocker();

        // Spaces, parentheses and dashes are dropped while digits and '+' are kept, so "+44 (20)
        // 12-34" is stored and shown as "+44201234".
        typeNumber(activity, "Ann", "+44 (20) 12-34");
        assertRow(list(activity, R.id.contactListView), 0, "Ann", "+44201234");

        // "0201234" is refused as a duplicate of the stored "+44201234", so the screen treats the
        // leading 0 and the +44 prefix as the same number.
        typeNumber(activity, "Ann at home", "0201234");
        assertEquals(activity.getString(R.string.callblacker_data_already_exist), ShadowToast.getTextOfLatestToast());
        // Clearing the toast record means the next assert can only pass on a new toast, not on the
        // one already shown.
        ShadowToast.reset();
        typeNumber(activity, "", "0201234");
        assertEquals(activity.getString(R.string.callblacker_data_already_exist), ShadowToast.getTextOfLatestToast());

        // An empty number gets its own message, and the count confirms that none of the refused
        // entries was added.
        typeNumber(activity, "Bob", "");
        assertEquals(activity.getString(R.string.callblacker_enter_proper_number), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(activity, R.id.contactListView).getAdapter().getCount());
    }

    @Test
    public void pickedContactIsFormattedNormalisedAndListed() {
        // Contact id 7 is the phone row the picker result points at; FakePhone filters data
        // queries by that third path segment.
        FakePhone.contacts(new String[]{"7", "Carol", "+44 (20) 7946-0018"});
        CallMainActivity activity = openBlocker();

        FakePhone.tapFab(activity, R.string.callblacker_from_contacts);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Simulates the picker returning Phone.CONTENT_URI with id 7, which the screen then
        // queries for the name and number.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 7)));
        settle();

        assertRow(list(activity, R.id.contactListView), 0, "Carol", "+442079460018");
        // A lookup with the national form "02079460018" still finds Carol, who was stored as
        // "+442079460018".
        assertEquals("Carol", new BlockListDb(app).findName("-", "02079460018"));
    }

    @Test
    public void blockListRowShowsContactPhotoAndIsRemovedOnConfirm() {
        FakePhone.contacts(new String[]{"1", "Ann", "0201111"});
        new BlockListDb(app).insert("Ann", "0201111", "0201111");
        new BlockListDb(app).insert("Bob", "0202222", "0202222");
        CallMainActivity activity = openBlocker();
        ListView list = list(activity, R.id.contactListView);

        View row = assertRow(list, 0, "Ann", "0201111");
        // With no photo loaded yet, the row shows the name's first letter.
        assertEquals("A", ((TextView) row.findViewById(R.id.txt_img)).getText().toString());
        // Lets the queued photo load deliver; the 10-pixel width identifies FakePhone's contact
        // photo.
        settle();
        ImageView photo = (ImageView) row.findViewById(R.id.head_img);
        assertEquals(10, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        list.performItemClick(row, 0, 0);
        // The row click only opens a confirmation dialog; nothing is deleted until its positive
        // button is pressed.
        confirm();

        assertEquals(1, list.getAdapter().getCount());
        assertRow(list, 0, "Bob", "0202222");
        // The deletion reaches the database, not just the adapter.
        assertEquals(1, new BlockListDb(app).queryContacts().getCount());
    }

    @Test
    public void blockLogShowsNewestFirstAndDeletesOnConfirm() {
        CallLogDb log = new CallLogDb(app);
        // Records are inserted oldest first; the list must show Bob, the later insert, at the top.
        log.insertRecord("Ann", "0201111", "09:00 01/02");
        log.insertRecord("Bob", "0202222", "10:00 01/02");
        CallMainActivity activity = openBlocker();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Switching to the Block Log tab creates its list, so callloglistView can only be found
        // after this.
        settle();
        ListView list = list(activity, R.id.callloglistView);

        View row = assertRow(list, 0, "Bob", "0202222");
        assertEquals("10:00 01/02", ((TextView) row.findViewById(R.id.txtDate)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.txtAttempt)).getText().toString());
        list.performItemClick(row, 0, 0);
        confirm();

        assertEquals(1, list.getAdapter().getCount());
        assertRow(list, 0, "Ann", "0201111");

        log.insertRecord("Cy", "0203333", "11:00 01/02");
        log.insertRecord("Di", "0204444", "12:00 01/02");
        // This broadcast makes the open tab reload from CallLogDb, giving Di, Cy, Ann, so Ann
        // moves to position 2.
        activity.sendBroadcast(new Intent("update.record.action"));
        settle();
        View oldest = assertRow(list, 2, "Ann", "0201111");
        // getCreatedFromResId gives the resource the background was loaded from, here the row at
        // position 2.
        assertEquals(R.drawable.thirdcolor,
                shadowOf(oldest.findViewById(R.id.txtImage).getBackground()).getCreatedFromResId());
    }

    @Test
    public void reusedRowsShowOnlyTheirOwnNumbersPhoto() {
        // Gives both lists a row 0 with Ann's photo and a row 1, Bob, with none.
        FakePhone.contacts(new String[]{"1", "Ann", "0201111"});
        new BlockListDb(app).insert("Ann", "0201111", "0201111");
        new BlockListDb(app).insert("Bob", "0202222", "0202222");
        new CallLogDb(app).insertRecord("Bob", "0202222", "10:00 01/02");
        new CallLogDb(app).insertRecord("Ann", "0201111", "11:00 01/02");
        List<Runnable> loads = new ArrayList<>();
        // Queues photo loads from the moment the screen opens, so both tabs' rows can be replayed
        // in a chosen order.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        CallMainActivity activity = openBlocker();

        assertReusedRowShowsOnlyItsPhoto(list(activity, R.id.contactListView), 0, 1, loads);
        assertReusedRowShowsOnlyItsPhoto(list(activity, R.id.callloglistView), 0, 1, loads);
    }

    @Test
    public void settingsMenuOpensTheNonContactSetting() {
        CallMainActivity activity = openBlocker();
        shadowOf(activity).clickMenuItem(R.id.action_setting);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallSettingActivity.class.getName(), next.getComponent().getClassName());

        CallSettingActivity settings = Robolectric.buildActivity(CallSettingActivity.class, next).setup().get();
        SwitchCompat blockNonContacts = (SwitchCompat) settings.findViewById(R.id.blockNonContactsSwitch);
        // The setting starts off; clicking the switch must persist true under BlockManager's
        // preference name and key, read here with mode 0, private.
        assertFalse(blockNonContacts.isChecked());
        blockNonContacts.performClick();

        assertTrue(app.getSharedPreferences(BlockManager.PREFS_NAME, 0)
                .getBoolean(BlockManager.KEY_BLOCK_NON_CONTACTS, false));
    }

    private static void typeNumber(CallMainActivity activity, String name, String number) {
        // The add-number dialog opens from the floating menu and is the latest dialog once tapFab
        // has settled.
        tapFab(activity, R.string.callblacker_add_number);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextName)).setText(name);
        ((EditText) dialog.findViewById(R.id.editTextNumber)).setText(number);
        // Settles so the insert, the list refresh and any toast finish before the caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /**
     * Photo loads are held in loads and run when the test says. A row showing the photo of the
     * number at withPhoto is reused for other's number: it must not keep that photo while the new
     * one loads, and once it is back on withPhoto, other's late load must not replace it.
     */
    static void assertReusedRowShowsOnlyItsPhoto(ListView list, int withPhoto, int other,
                                                 List<Runnable> loads) {
        // Needs the row image to always hold a BitmapDrawable, placeholder included, because
        // photoWidth casts it; a null or other drawable fails with an exception, not an assert.
        Adapter adapter = list.getAdapter();
        // Drops loads queued earlier, so index 0 below is the load of the fresh row.
        loads.clear();
        View row = adapter.getView(withPhoto, null, list);
        // Throws if binding queued no load; running it and settling delivers the photo to the row.
        loads.remove(0).run();
        settle();
        assertEquals(10, photoWidth(row));
        // Rebinding the same view to other must reset the image at once, because other's load has
        // not run yet.
        adapter.getView(other, row, list);
        assertNotEquals(10, photoWidth(row));
        adapter.getView(withPhoto, row, list);
        // Runs the late load for other along with the new one for withPhoto; afterwards the row
        // must still show the 10-pixel photo.
        for (Runnable load : loads) {
            load.run();
        }
        settle();
        assertEquals(10, photoWidth(row));
    }

    private static int photoWidth(View row) {
        ImageView photo = (ImageView) row.findViewById(R.id.head_img);
        return ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth();
    }

    /** Checks the name and number of a list row and gives the row. */
    static View assertRow(ListView list, int position, String name, String number) {
        // Always builds a fresh row with no convertView, so this checks what the adapter binds at
        // that position, not the views currently on screen.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        assertEquals(number, ((TextView) row.findViewById(R.id.txtNumber)).getText().toString());
        return row;
    }
}
