package cln.bestclean.optimize.virus.antivirus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cln.bestclean.optimize.virus.activity.InstallAppScanActivity;

/**
 * On a newly installed app (not an update of one already there) opens InstallAppScanActivity with
 * the broadcast's "package:<name>" data, which that screen reads to scan the app.
 */
public class PackageAddedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        Intent scan = new Intent(context, InstallAppScanActivity.class);
        scan.setData(intent.getData());
        scan.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(scan);
    }
}
