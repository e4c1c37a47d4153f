/*
 * Static helpers for lock changes made outside LockCore. update does nothing. handleBackKey closes
 * the lock: it finishes the Activity when given one, and from any other Context asks
 * DetectorService to hide the overlay without animation.
 */
package cln.bestclean.optimize.virus.app.lock.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cln.bestclean.optimize.virus.app.lock.service.DetectorService;

/**
 * Lock state changes made from screens outside LockCore.
 */
public class LockStateHelper {
    /**
     * Called on each resume of the wizard. LockCore reads the stored settings on every check, so
     * there is nothing cached to refresh.
     */
    public static void update(Context context) {
    }

    /**
     * After Back on the lock screen (which has sent the user home): a lock screen activity is
     * closed, the overlay is hidden at once.
     */
    public static void handleBackKey(Context context) {
        // An Activity context is the lock screen activity itself; other contexts reach the overlay
        // through the service.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        } else {
            context.startService(new Intent(context, DetectorService.class)
                    .putExtra("show_lock_screen", false)
                    .putExtra("hide_lock_screen_no_animation", true));
        }
    }
}
