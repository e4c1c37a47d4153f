/*
 * Shared Robolectric harness for the call-blocker tests: fake contacts and call-log content
 * providers backed by static row lists, plus helpers that open the main screen, tap its floating
 * menu and drain the main looper. A test calls setUp first, then registers rows with contacts or
 * callLog before opening any screen. Each registration installs a new provider under the real
 * authority, and the screens query it when they load. settle is called after every UI step so that
 * posted work has landed before the asserts. Both providers ignore writes through
 * ReadOnlyProvider, so the code under test can only read the rows a test gives it.
 */
package cln.bestclean.optimize.virus.call.blacker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.call.blacker.activity.CallMainActivity;

/** Test stand-ins for the phone's contacts and call log, and the steps the tests share. */
public final class FakePhone {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private FakePhone() {
    }

    /** Runs background tasks in place, so photo look-ups and contact loads finish before asserts. */
    public static void setUp() {
        // Runnable::run makes every AsyncTask execute on the calling thread; tests that must hold
        // loads back override the executor again after this call, replacing it with a queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Runs every main-looper task due within the next 500 ms of the paused clock, so short delayed
     * posts fire as well; work scheduled later than that stays queued.
     */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    public static CallMainActivity openBlocker() {
        // setup() drives create, start and resume, and visible() attaches the window so the
        // screen's views are shown; settle then delivers whatever resume posted.
        CallMainActivity activity = Robolectric.buildActivity(CallMainActivity.class).setup().visible().get();
        settle();
        return activity;
    }

    /** Taps the floating menu button with this label. */
    public static void tapFab(CallMainActivity activity, int label) {
        // Buttons are matched by their label text against the string resource, not by view id;
        // children that are not FloatingActionButton are skipped, and the test fails if no label
        // matches.
        FloatingActionMenu menu = (FloatingActionMenu) activity.findViewById(R.id.menu_red);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton
                    && activity.getString(label).equals(((FloatingActionButton) child).getLabelText())) {
                child.performClick();
                // Settles after the click so the dialog or intent it produces is ready for the
                // caller.
                settle();
                return;
            }
        }
        fail("no button " + activity.getString(label));
    }

    /** Contacts: rows of {id, name, number}; the contact with id "1" has a 10x10 photo. */
    public static void contacts(String[]... rows) {
        // Rows are static, so each call replaces whatever an earlier registration set; the
        // provider bound next reads them at query time.
        Contacts.rows = Arrays.asList(rows);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** Call log: rows of {cached name, number, date, type}, newest first as the phone gives them. */
    public static void callLog(String[]... rows) {
        Calls.rows = Arrays.asList(rows);
        Robolectric.setupContentProvider(Calls.class, CallLog.AUTHORITY);
    }

    /**
     * Answers three URI shapes, chosen by the first path segment: phone_lookup, contacts for the
     * photo, and anything else as phone data rows.
     */
    public static class Contacts extends ReadOnlyProvider {
        static List<String[]> rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> path = uri.getPathSegments();
            // Segment 1 is the looked-up number; each row's number is stripped to digits and '+'
            // and must equal it exactly, e.g. "020 555-0101" becomes "0205550101", so
            // "+44205550101" would not match it. The query needs a projection, because the single
            // column is named after projection[0] and holds the id when that column is "_id" and
            // the name otherwise.
            if (path.get(0).equals("phone_lookup")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{projection[0]});
                for (String[] row : rows) {
                    if (row[2].replaceAll("[^0-9+]", "").equals(path.get(1))) {
                        cursor.addRow(new Object[]{projection[0].equals("_id") ? row[0] : row[1]});
                    }
                }
                return cursor;
            }
            // Segment 1 is the contact id; only id "1" gets photo bytes, and any other id gets an
            // empty cursor, meaning no photo.
            if (path.get(0).equals("contacts")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.Photo.PHOTO});
                if (path.get(1).equals("1")) {
                    cursor.addRow(new Object[]{photo()});
                }
                return cursor;
            }
            // Fallback for phone data queries; row arrays must be in _id, display_name, data1
            // order. A URI with a third segment, such as data/phones/7, returns only the row with
            // id "7"; shorter paths return every row.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name", "data1"});
            for (String[] row : rows) {
                if (path.size() < 3 || path.get(2).equals(row[0])) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        /**
         * Reads the classpath resource into bytes; any failure, including a missing resource that
         * leaves in null, becomes an AssertionError so the test fails at once.
         */
        private static byte[] photo() {
            try (InputStream in = FakePhone.class.getResourceAsStream("/callblock_photo.png")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[512];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Ignores the URI, projection, selection and sort, so rows come back exactly in registration
     * order; any filtering or de-duplication must be done by the code under test.
     */
    public static class Calls extends ReadOnlyProvider {
        static List<String[]> rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{
                    CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE});
            for (String[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    /**
     * onCreate returns true so the provider counts as loaded; getType gives null, and writes
     * return null or 0, meaning nothing changed.
     */
    abstract static class ReadOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
