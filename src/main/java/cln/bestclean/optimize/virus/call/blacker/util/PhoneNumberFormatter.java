/*
 * Groups static helpers. format reduces a number to digits and plus signs for comparison, and
 * executeTask runs tasks in parallel. The contact helpers all go through one PhoneLookup query
 * that returns a chosen column from the first row.
 */
package cln.bestclean.optimize.virus.call.blacker.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

/**
 * Phone number helpers of the call blocker: number clean-up, contact look-ups and photos. The
 * look-ups run off the main thread and give null when nothing is found.
 */
public class PhoneNumberFormatter {

    /** Keeps the digits and "+", as the phone reports an incoming number: "(020) 7946.0018" gives "02079460018". */
    public static String format(String number) {
        return number == null ? null : number.replaceAll("[^0-9+]", "");
    }

    @SafeVarargs
    public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
        // THREAD_POOL_EXECUTOR lets tasks run side by side, whereas plain execute() runs them one
        // after another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /** The display name of the contact that has this number. */
    public static String queryContact(Context context, String number) {
        return lookup(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
    }

    public static String getContactId(Context context, String number) {
        // The id comes back as a string; contactExists only tests it for null.
        return lookup(context, number, ContactsContract.PhoneLookup._ID);
    }

    public static boolean contactExists(Context context, String number) {
        return getContactId(context, number) != null;
    }

    public static Bitmap getContactPhoto(Context context, long contactId) {
        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        // Null when the contact has no photo. decodeStream also gives null for data it cannot
        // decode.
        InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contact);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                // The stream is closed whether decoding succeeds or throws; a failing close is
                // ignored.
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String lookup(Context context, String number, String column) {
        // Uri.encode keeps characters such as "+", spaces and "#" from breaking the path segment
        // that PhoneLookup matches against stored numbers.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
