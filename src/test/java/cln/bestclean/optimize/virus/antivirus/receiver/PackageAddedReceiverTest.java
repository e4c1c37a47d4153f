/*
 * Checks the path from a package-added broadcast to the verdict popup in InstallAppScanActivity,
 * using a ReportServer for each test. installed() first confirms that the manifest registers
 * PackageAddedReceiver for ACTION_PACKAGE_ADDED with package data. It then calls onReceive
 * directly, builds the activity from the intent the receiver launched, and waits until result_text
 * is visible. The two tests install a known-bad APK and a clean APK first, then check the texts,
 * the buttons, and the uninstall or report launch that each case leads to.
 */
package cln.bestclean.optimize.virus.antivirus.receiver;

import static cln.bestclean.optimize.virus.antivirus.ScanTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.activity.InstallAppScanActivity;
import cln.bestclean.optimize.virus.activity.MainActivity;
import cln.bestclean.optimize.virus.antivirus.activity.MD5ResultActivity;
import cln.bestclean.optimize.virus.antivirus.entity.MD5Entity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageAddedReceiverTest {

    @Rule
    public final ServerRule serverRule = new ServerRule();

    /** The system's package-added broadcast, through the manifest's receiver, to the scan popup. */
    private InstallAppScanActivity installed(String packageName) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package: URI is the data the manifest filter must match, and the same form comes
        // back later in the uninstall request.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        // Robolectric's broadcasts skip manifest filters with data; resolve the receiver the way the system does.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
        // Exactly one match proves that the filter and its data scheme are declared, which calling
        // onReceive alone would not show.
        assertEquals(1, receivers.size());
        assertEquals(PackageAddedReceiver.class.getName(), receivers.get(0).activityInfo.name);
        // Called directly because the receiver was resolved by hand above.
        new PackageAddedReceiver().onReceive(app, added);
        // The launch is recorded on the application's shadow, since the receiver starts the popup
        // from the application context.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InstallAppScanActivity.class.getName(), started.getComponent().getClassName());
        // The captured intent is reused as it is, so any extras the receiver set reach the popup.
        final InstallAppScanActivity activity = Robolectric.buildActivity(InstallAppScanActivity.class, started).setup().get();
        waitFor(() -> activity.findViewById(R.id.result_text).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void infectedNewAppShowsThreatWithIgnoreAndUninstall() throws Exception {
        installApp("com.example.bad", KNOWN_BAD);
        InstallAppScanActivity activity = installed("com.example.bad");
        // The infected case shows app_scan_safe_security and makes btn_layout, holding the action
        // buttons, visible.
        assertEquals(activity.getString(R.string.app_scan_safe_security),
                ((TextView) activity.findViewById(R.id.result_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_layout).getVisibility());
        activity.findViewById(R.id.uninstall_btn).performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // The uninstall request targets the new package through its package: URI, and the popup
        // closes.
        assertEquals("package:com.example.bad", delete.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cleanNewAppShowsSafeAndOkOpensReport() throws Exception {
        installApp("com.example.good", "");
        InstallAppScanActivity activity = installed("com.example.good");
        assertEquals(activity.getString(R.string.app_scan_safe_message),
                ((TextView) activity.findViewById(R.id.result_text)).getText().toString());
        activity.findViewById(R.id.ok_btn).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent report = shadow.getNextStartedActivity(); // the latest first: the report above MainActivity
        assertEquals(MD5ResultActivity.class.getName(), report.getComponent().getClassName());
        // MainActivity was started first, under the report, so leaving the report lands on the
        // main screen.
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        MD5Entity entity = report.getParcelableExtra("entity");
        // The clean verdict carries response code 1 with zero positives, so the report screen
        // receives a found but clean report.
        assertEquals(1, entity.getResponse().getResponse_code());
        assertEquals(0, entity.getResponse().getPositives());
    }
}
