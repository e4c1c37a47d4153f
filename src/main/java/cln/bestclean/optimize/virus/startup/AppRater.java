/*
 * Stateless static wrappers over platform services. Store links follow a fallback chain:
 * openAppPage(pkg) tries the app's launch intent, then openAppPage(pkg, source) tries a market app
 * and finally the web store page. Every activity start goes through start(), which adds
 * FLAG_ACTIVITY_NEW_TASK for non-Activity contexts and turns ActivityNotFoundException into false.
 */
package cln.bestclean.optimize.virus.startup;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import cln.bestclean.optimize.virus.R;

/**
 * Static helpers: store pages, network state, memory and storage figures, version, feedback.
 */
public class AppRater {

    /** Opens the app's page in a market app; false when no market app can open it. */
    public static boolean openMarket(Context context, String pkg, String source) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + pkg + "&referrer=utm_source%3D" + source));
        // Returns false without trying when no installed app handles market: links, which sends
        // openAppPage on to the browser.
        return startIfResolved(context, intent);
    }

    public static void openMarketInBrowser(Context context, String pkg, String source) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + pkg + "&referrer=utm_source%3D" + source));
        // The result is ignored, so if no browser can open the page, nothing happens.
        start(context, intent);
    }

    /** Opens an installed app. */
    public static void openAppPage(Context context, String pkg) {
        // Null when the package is not installed or has no launcher activity; in that case, or if
        // starting fails, the store page opens with source AntiVirus.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null || !start(context, intent)) {
            openAppPage(context, pkg, "AntiVirus");
        }
    }

    /** Opens the store page of an app, in the market app or else in the browser. */
    public static void openAppPage(Context context, String pkg, String source) {
        if (!openMarket(context, pkg, source)) {
            openMarketInBrowser(context, pkg, source);
        }
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String pkg, String source) {
        // Gives the same answer as the two-argument form.
        return isAppInstalled(context, pkg);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showVersion(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty version still produces the toast.
            version = "";
        }
        Toast.makeText(context, context.getString(R.string.version_toast, version), Toast.LENGTH_SHORT).show();
    }

    public static void sendFeedback(Context context) {
        // A mailto: URI with no address limits the choice to mail apps, and the user fills in the
        // recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject));
        start(context, intent);
    }

    public static long getAvailableMemory(Context context) {
        return getMemoryInfo(context).availMem;
    }

    public static long getTotalMemory(Context context) {
        return getMemoryInfo(context).totalMem;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getExternalAvailableSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The result is free blocks times block size, both long so large volumes don't overflow:
        // 1,000,000 blocks of 4096 bytes give 4,096,000,000.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static long getExternalTotalSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Totals count every block, whereas the available figures count only blocks free to apps.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getInternalAvailableSize() {
        // Same arithmetic on the data partition, for internal storage.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static long getInternalTotalSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        // Filled in place by ActivityManager; availMem and totalMem are in bytes.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    private static boolean startIfResolved(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null && start(context, intent);
    }

    private static boolean start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context needs a new task, while Activity
        // contexts keep the caller's task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
