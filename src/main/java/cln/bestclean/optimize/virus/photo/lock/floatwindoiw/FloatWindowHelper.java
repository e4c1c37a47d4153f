/*
 * Adds and removes two overlay views through WindowManager and keeps them in static fields that
 * double as the showing flags. show() stores the photo path as each window's tag, loads the
 * thumbnail with Glide and raises the preference flag. The click handlers read the path back from
 * that tag at click time, and every exit from the big card calls removeWindows, which detaches
 * both windows.
 */
package cln.bestclean.optimize.virus.photo.lock.floatwindoiw;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.photo.lock.activity.PhotoVaultActivity;
import cln.bestclean.optimize.virus.photo.lock.util.MediaFiles;
import cln.bestclean.optimize.virus.photo.lock.util.PreferenceHelper;

import com.bumptech.glide.Glide;

import java.util.Collections;

/**
 * The two overlay windows offered for a newly taken photo: a small bubble with its thumbnail, and
 * a big card that hides the photo or opens the vault. A tap on the bubble brings the card back.
 * Showing a photo also sets "new_photo_found", which the home screen's badge reads.
 */
public class FloatWindowHelper {
    /**
     * Set on creation and cleared on removal, so these fields are the only record of what is
     * attached.
     */
    private static View smallWindow;
    private static View bigWindow;

    public static boolean isSmallWindowShowing() {
        return smallWindow != null;
    }

    public static boolean isBigWindowShowing() {
        return bigWindow != null;
    }

    /**
     * Precondition for both create methods: no window of that kind is showing, because the field
     * keeps only the newest view and removeWindows can remove only that one.
     */
    public static void createSmallWindow(final Context context, String path) {
        // The throwaway parent with attachToRoot false makes the inflater keep the layout's own
        // width and height in getLayoutParams, which layoutParams() reads; inflated with no
        // parent, those params would be null.
        smallWindow = LayoutInflater.from(context).inflate(R.layout.imagelock_float_small, new FrameLayout(context), false);
        smallWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isBigWindowShowing()) {
                    // The tag holds the path last passed to show, so the card opens on the newest
                    // photo; the guard prevents a second card.
                    createBigWindow(context, (String) v.getTag(R.id.imagelock_childe_adapter_image_view_id));
                }
            }
        });
        WindowManager.LayoutParams params = layoutParams(smallWindow);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowManager(context).addView(smallWindow, params);
        updateSmallWindow(context, path);
    }

    public static void updateSmallWindow(Context context, String path) {
        show(context, smallWindow, path);
    }

    public static void createBigWindow(final Context context, String path) {
        bigWindow = LayoutInflater.from(context).inflate(R.layout.imagelock_float_big, new FrameLayout(context), false);
        bigWindow.findViewById(R.id.imagelock_float_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeWindows(context);
            }
        });
        bigWindow.findViewById(R.id.imagelock_float_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path comes from the card's tag at click time, so it is the photo last shown,
                // not necessarily the one the card was created with.
                MediaFiles.hideFiles(context, Collections.singletonList((String) bigWindow.getTag(R.id.imagelock_childe_adapter_image_view_id)));
                removeWindows(context);
            }
        });
        bigWindow.findViewById(R.id.imagelock_float_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PhotoVaultActivity.class);
                intent.putExtra("from", "from_new_photo");
                // The context may not be an Activity, and starting an activity from a non-Activity
                // context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                removeWindows(context);
            }
        });
        WindowManager.LayoutParams params = layoutParams(bigWindow);
        params.gravity = Gravity.CENTER;
        windowManager(context).addView(bigWindow, params);
        updateBigWindow(context, path);
    }

    public static void updateBigWindow(Context context, String path) {
        show(context, bigWindow, path);
    }

    private static void show(Context context, View window, String path) {
        // A null window means it was never created or has been removed, so updates do nothing at
        // that point.
        if (window == null) {
            return;
        }
        window.setTag(R.id.imagelock_childe_adapter_image_view_id, path);
        ImageView image = (ImageView) window.findViewById(R.id.imagelock_float_image);
        // The application context keeps the load from being bound to an activity's lifecycle; if
        // loading fails, the lock_white drawable is shown instead.
        Glide.with(context.getApplicationContext()).load(path).error(R.drawable.lock_white).dontAnimate().into(image);
        PreferenceHelper.getInstance(context).putBoolean("new_photo_found", true);
    }

    private static void removeWindows(Context context) {
        WindowManager wm = windowManager(context);
        if (bigWindow != null) {
            // Each field is cleared right after its removal, so the showing checks turn false and
            // a later create starts fresh.
            wm.removeView(bigWindow);
            bigWindow = null;
        }
        if (smallWindow != null) {
            wm.removeView(smallWindow);
            smallWindow = null;
        }
    }

    private static WindowManager windowManager(Context context) {
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /** A window of the size that the view's layout gives it. */
    private static WindowManager.LayoutParams layoutParams(View window) {
        // From API 26 apps must use TYPE_APPLICATION_OVERLAY, and TYPE_PHONE serves older
        // releases; both need the draw-over-other-apps permission.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input to the app underneath, and TRANSLUCENT allows the
        // layout's transparent parts to show through.
        return new WindowManager.LayoutParams(window.getLayoutParams().width, window.getLayoutParams().height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    }
}
