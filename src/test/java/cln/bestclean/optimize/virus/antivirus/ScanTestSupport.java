/*
 * Shared helpers for the antivirus tests. A JUnit rule runs a ReportServer for each test and
 * exports its base URL through the virus.api.base system property. Other helpers write cache files
 * and register them as installed apps in Robolectric's package manager, and a polling wait
 * completes the set. Tests call installApp before building a scanning activity, then call waitFor
 * to let background hashing and HTTP threads finish while main-looper tasks are drained.
 */
package cln.bestclean.optimize.virus.antivirus;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import reportserver.ReportServer;

/** Starts the report server stand-in with the shipped seed, installs test apps, waits for the jobs. */
public class ScanTestSupport {

    /** Content whose md5 the seed knows as infected; an empty file is known clean. */
    public static final String KNOWN_BAD = "known-bad-sample";

    /** The report server for one test, with the app pointed at it. */
    public static class ServerRule extends ExternalResource {
        public ReportServer server;

        @Override
        protected void before() throws IOException {
            // The seed path is relative, so it resolves against the working directory and tests
            // must run from the module directory.
            server = ReportServer.start(new File("stubs/reportserver/reports.seed"));
            // before() runs ahead of each test method, so the property is already set when the
            // test's activities start scanning.
            System.setProperty("virus.api.base", server.baseUrl());
        }

        @Override
        protected void after() {
            // If stop throws, the property is still cleared, so the next test does not inherit
            // this server's URL.
            try {
                server.stop();
            } catch (IOException ignored) {
            }
            System.clearProperty("virus.api.base");
        }
    }

    public static File writeFile(String name, String content) throws IOException {
        // FileOutputStream truncates, so writing the same name again replaces the content, and an
        // empty string yields a zero-length file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /** Installs a user app whose APK is a file with the given content. */
    public static void installApp(String packageName, String apkContent) throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = packageName;
        // The APK is only this text file, so its content decides the md5 a scan looks up and
        // therefore the verdict.
        info.applicationInfo.sourceDir = writeFile(packageName + ".apk", apkContent).getPath();
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        // Registers an icon so that code loading the app's icon gets a drawable.
        pm.setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
    }

    /** Runs the main looper and lets background threads work until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before the deadline, so a condition that is already true
        // returns at once and one last check always runs before the timeout.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The paused main looper runs posted tasks only when idled, so results that background
            // threads post become visible here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short sleep hands time to worker threads between polls; about 500 polls fit in
            // the 10000 ms budget.
            Thread.sleep(20);
        }
    }
}
