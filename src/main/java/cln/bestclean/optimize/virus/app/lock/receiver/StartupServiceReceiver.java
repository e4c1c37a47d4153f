/*
 * Reacts to boot and to screen on/off broadcasts by driving DetectorService, and may show a
 * memory-cleaning dialog when the screen turns on. On boot it restarts detection only if locking
 * is enabled. Locking is switched off when detection is not allowed, and the notification is
 * shown, swapped for a permission notice or cancelled. DetectorService registers an instance of
 * this class at runtime for the screen actions, so screen on resumes foreground polling and screen
 * off stops it. Dialog pacing is kept in PreferenceHelper as a last-shown time and a show count.
 */
package cln.bestclean.optimize.virus.app.lock.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cln.bestclean.optimize.virus.app.lock.core.LockCore;
import cln.bestclean.optimize.virus.app.lock.core.LockManager;
import cln.bestclean.optimize.virus.app.lock.core.LockSettings;
import cln.bestclean.optimize.virus.app.lock.service.DetectorService;
import cln.bestclean.optimize.virus.clean.memory.activity.CleanMemoryDialogActivity;
import cln.bestclean.optimize.virus.photo.lock.util.PreferenceHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Receiver listening for boot completed and screen on/off to (re)start the detector service
 */
public class StartupServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Detector", "Auto Start" + LockSettings.getInstance(context).isLockEnabled());

        String act = intent.getAction();
        System.out.println("StartupServiceReceiver " + act);
        LockSettings settings = LockSettings.getInstance(context);

        // The action is compared as the receiver of equals, so an intent with no action would
        // throw here.
        if (act.equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (settings.isLockEnabled()) {
                if (settings.isDetectorAllowed()) {
                    try {
                        context.startService(new Intent(context, DetectorService.class));
                    } catch (SecurityException se) {
                        se.printStackTrace();
                    }
                } else {
                    settings.setLockEnabled(false);
                }

                // Disabling notifications also clears the detector-allowed flag, so the next boot
                // will switch locking off at the branch above.
                if (settings.isNotificationEnabled()) {
                    if (settings.isDetectorAllowed())
                        LockManager.showNotification(context);
                    else
                        LockManager.showPermissionNotification(context);
                } else {
                    settings.setDetectorAllowed(false);
                    LockManager.cancelNotification(context);
                }

            }
        } else if (act.equals(Intent.ACTION_SCREEN_ON)) {
            // A shared static flag on LockCore is raised before the service is started, so the
            // monitor it launches sees the screen as on.
            LockCore.screenOn = true;
            context.startService(new Intent(context, DetectorService.class));

            long lastTimeShowCleanMemoryDialog = PreferenceHelper.getInstance(context).getLong("LAST_CLEAN_MEMORY_DIALOG_SHOW_TIME", 0);
            long countShowCleanMemoryDialog = PreferenceHelper.getInstance(context).getLong("CLEAN_MEMORY_DIALOG_SHOW_COUNT", 0);
            // The dialog is shown at most once an hour while the count is at most 2. Each show
            // adds 2: from 0 the count becomes 2, still passes, and one hour later it becomes 4,
            // which blocks this branch.
            if ((System.currentTimeMillis() - lastTimeShowCleanMemoryDialog) > 1 * 60 * 60 * 1000 && countShowCleanMemoryDialog <= 2) {
                int memoryPercent = getMemoryUsagePercent(context);
                if (memoryPercent > 70) {
                    PreferenceHelper.getInstance(context).putLong("LAST_CLEAN_MEMORY_DIALOG_SHOW_TIME", System.currentTimeMillis());
                    PreferenceHelper.getInstance(context).putLong("CLEAN_MEMORY_DIALOG_SHOW_COUNT", countShowCleanMemoryDialog + 2);
                    Intent intent1 = new Intent(context, CleanMemoryDialogActivity.class);
                    intent1.putExtra("memory_value", memoryPercent);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A broadcast receiver has no activity task, so the new-task flag is required
                    // to start the dialog.
                    context.startActivity(intent1);
                }

            } else {
                // Once a day has passed since the last show, the count resets to 0 and, if memory
                // is above 70 percent, the dialog shows again and the count restarts at 2.
                if ((System.currentTimeMillis() - lastTimeShowCleanMemoryDialog) > 24 * 60 * 60 * 1000) {
                    PreferenceHelper.getInstance(context).putLong("CLEAN_MEMORY_DIALOG_SHOW_COUNT", 0);


                    int memoryPercent = getMemoryUsagePercent(context);
                    if (memoryPercent > 70) {
                        PreferenceHelper.getInstance(context).putLong("LAST_CLEAN_MEMORY_DIALOG_SHOW_TIME", System.currentTimeMillis());
                        PreferenceHelper.getInstance(context).putLong("CLEAN_MEMORY_DIALOG_SHOW_COUNT", 2);
                        Intent intent1 = new Intent(context, CleanMemoryDialogActivity.class);
                        intent1.putExtra("memory_value", memoryPercent);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    }

                }


            }


        } else if (act.equals(Intent.ACTION_SCREEN_OFF)) {
            // Screen off does not stop the service; it sends stop_thread so the service ends its
            // polling thread and may reset the lock.
            Intent intent1 = new Intent(context, DetectorService.class);
            intent1.putExtra("stop_thread", true);
            context.startService(intent1);

        }
    }

    /**
     * Returns the percent of RAM in use, or 0 if /proc/meminfo cannot be read.
     */
    public int getMemoryUsagePercent(Context context) {
        int percent = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 2048);
            String load = reader.readLine();
            // Only the first line of /proc/meminfo is read and is expected to hold the MemTotal
            // entry.
            load = load.substring(load.indexOf("MemTotal:"));
            reader.close();

            // All non-digits are stripped, leaving the kilobyte figure; for example, "MemTotal:
            // 3906252 kB" gives 3906252.
            long totalMem = Integer.parseInt(load.replaceAll("\\D+", ""));

            // availMem from ActivityManager is in bytes, so dividing by 1024 puts it in kilobytes
            // like totalMem.
            long availMem = getAvailableMemory(context) / 1024;

            // Used share of the total in percent; for example, total 4000000 kB and available
            // 1000000 kB give 100 × 0.75 = 75.
            percent = (int) (100 * ((totalMem - availMem) / (float) totalMem));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return percent;
    }

    private long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        manager.getMemoryInfo(memory);
        return memory.availMem;
    }

}
