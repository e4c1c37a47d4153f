/*
 * Stand-in for the cross-promotion download service, which cannot be had here. It downloads
 * nothing: start(Context) opens the store page of the promoted app through AppRater.
 */
package cln.bestclean.optimize.virus.recommend;

import android.content.Context;

import cln.bestclean.optimize.virus.startup.AppRater;

/**
 * Holds no state; start works with any Context because AppRater adds FLAG_ACTIVITY_NEW_TASK for
 * non-Activity ones.
 */
public class AsyncDownloadService {
    private static final String PROMOTED_PACKAGE = "com.apptool.flashlight27";

    public static void start(Context context) {
        // Tries a market app first, then the store's web page, with the referrer source AntiVirus.
        AppRater.openAppPage(context, PROMOTED_PACKAGE, "AntiVirus");
    }
}
