/*
 * Watches for media changes and, when the gallery dialog is enabled and not suppressed, looks up
 * the newest image in external storage and posts its file path to the supplied handler as message
 * 1234. The same handler delivers the onChange calls and receives the message. The time of the
 * last processed change is kept per observer to throttle bursts of change events.
 */
package cln.bestclean.optimize.virus.photo.lock.observer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import cln.bestclean.optimize.virus.AntiVirusApplication;
import cln.bestclean.optimize.virus.photo.lock.util.PreferenceHelper;

public class MediaObserver extends ContentObserver {

    private Handler handler;
    private Context context;
    private long lastNotifyTime;

    public MediaObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (PreferenceHelper.getInstance(context).getBoolean("show_gallery_dialog", true)) {
            if (!AntiVirusApplication.isGalleryDialogSuppressed) {
                // Changes that arrive within 2000 ms of the last processed one are ignored; the
                // timestamp is refreshed after every query, even when no message is sent.
                if (System.currentTimeMillis() - lastNotifyTime > 2000) {
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver mContentResolver = context.getContentResolver();
                    Cursor mCursor = mContentResolver.query(uri, null, null, null, "date_added desc");//descending

                    if (null != mCursor && mCursor.getColumnCount() != 0 && mCursor.getCount() > 0) {
                        mCursor.moveToFirst();
                        // DATE_ADDED is stored in seconds, so the millisecond clock is divided by
                        // 1000 before comparing; an image added 100 s ago gives a difference of
                        // 100, below the 5000 limit.
                        long stamp = System.currentTimeMillis() / 1000;
                        //notify only for a recently added photo; 1234 is the new-photo message code
                        if (Math.abs(stamp - mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))) < 5000) {
                            handler.obtainMessage(1234, mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA))).sendToTarget();
                        }
                    }
                    if (null != mCursor) {
                        mCursor.close();
                    }
                    lastNotifyTime = System.currentTimeMillis();
                }
            }
        }
    }
}
