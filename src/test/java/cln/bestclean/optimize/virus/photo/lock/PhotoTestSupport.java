/*
 * Prepares Robolectric for the photo vault tests: setUp points external storage at a test folder
 * marked mounted, installs TestMediaProvider under the media authority and clears static state in
 * PreferenceHelper, FloatWindowHelper and AntiVirusApplication that would otherwise carry over
 * between tests. photo writes a real JPEG and inserts its row; the provider's insert and delete
 * send a change notice on the external images uri, which code watching the media store receives.
 * mediaRows counts rows for a path, and waitFor pumps the main looper while background work
 * finishes. setUp must run before photo, since photo builds its path from the external storage
 * directory.
 */
package cln.bestclean.optimize.virus.photo.lock;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cln.bestclean.optimize.virus.AntiVirusApplication;
import cln.bestclean.optimize.virus.photo.lock.floatwindoiw.FloatWindowHelper;
import cln.bestclean.optimize.virus.photo.lock.util.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the photo vault tests: mounted external storage and a small media store. */
final class PhotoTestSupport {
    private PhotoTestSupport() {
    }

    /** A media store for the "media" authority: one images table, change notices on the table uri. */
    public static class TestMediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // Passing null opens an in-memory database, so each provider instance starts with an
            // empty images table.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT,"
                    + " description TEXT, mime_type TEXT, date_added INTEGER, datetaken INTEGER, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The uri is ignored, so every query reads the single images table whatever row or id
            // the uri names.
            return db.query("images", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("images", null, values);
            getContext().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
            // The returned uri is the given one with the new row id appended, e.g. the external
            // images uri plus "/3".
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int n = db.delete("images", selection, args);
            getContext().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
            return n;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Update sends no change notice, so changing a row such as its date taken wakes no
            // observer.
            return db.update("images", values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    static void setUp(File storage) throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(TestMediaProvider.class, MediaStore.AUTHORITY);
        // Nulling these fields lets each test start with no cached preference object and no float
        // window left from an earlier test.
        clearStatic(PreferenceHelper.class, "prefs");
        clearStatic(PreferenceHelper.class, "instance");
        clearStatic(FloatWindowHelper.class, "smallWindow");
        clearStatic(FloatWindowHelper.class, "bigWindow");
        AntiVirusApplication.isGalleryDialogSuppressed = false;
    }

    private static void clearStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        // setAccessible reaches private fields; a renamed field makes set-up fail with
        // NoSuchFieldException.
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Writes a small JPEG under external storage and registers it in the media store. */
    static File photo(String relativePath) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        // Missing parent folders such as DCIM/Camera are created first.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // An 8x8 ARGB bitmap compressed at quality 90 gives a small file that still decodes as a
        // real image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED and DATE_MODIFIED are stored in seconds and DATE_TAKEN in milliseconds; e.g.
        // now of 5,432 ms stores 5 and 5,432.
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, now / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** Number of media store rows whose path is the given file. */
    static int mediaRows(File file) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        // The count is read before the cursor is closed.
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Runs main-looper work until the condition holds (background threads post back to it). */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Five hundred rounds with a 10 ms sleep allow about five seconds, plus looper work,
        // before the test fails.
        for (int i = 0; i < 500; i++) {
            // Idling each round runs callbacks that background threads posted to the main thread,
            // which is where results land.
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }
}
