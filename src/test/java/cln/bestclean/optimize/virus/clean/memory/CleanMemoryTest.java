/*
 * Tests the memory cleaner: CleanMemoryActivity scans running processes on a background thread,
 * lists the other non-system apps largest first and kills the checked ones, then opens a result
 * screen. Other tests cover the promoted-app card and the high-memory prompt sent by
 * StartupServiceReceiver on screen-on. PssShadow makes pid N use N MiB, and setUp fixes the device
 * at 4 GiB total with 1 GiB free; runningApp adds installed packages and their processes. Because
 * the scan runs on a real thread, openAndScan polls, while timed steps after the scan are driven
 * by advancing the paused main-looper clock.
 */
package cln.bestclean.optimize.virus.clean.memory;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.activity.MainActivity;
import cln.bestclean.optimize.virus.addsmallfunctioncx.activity.ScanResultActivity;
import cln.bestclean.optimize.virus.addsmallfunctioncx.service.DisplayNoticeService;
import cln.bestclean.optimize.virus.app.lock.receiver.StartupServiceReceiver;
import cln.bestclean.optimize.virus.clean.memory.activity.CleanMemoryActivity;
import cln.bestclean.optimize.virus.clean.memory.activity.CleanMemoryDialogActivity;
import cln.bestclean.optimize.virus.clean.memory.model.ProcessInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CleanMemoryTest.PssShadow.class)
public class CleanMemoryTest {
    /**
     * The package whose store page and launcher activity the promoted card uses.
     */
    private static final String FLASH = "com.apptool.flashlight27";

    /** The device's per-process memory: pid N uses N MiB. */
    @Implements(ActivityManager.class)
    public static class PssShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // dalvikPss is in KiB, so pid × 1024 KiB is pid MiB; e.g. pid 120 gives 122880
                // KiB, which is 120 MiB.
                infos[i].dalvikPss = pids[i] * 1024;
            }
            return infos;
        }
    }

    private Application app;
    private ActivityManager am;
    private final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 4 GiB total with 1 GiB available is 3 GiB used, which the memory meter shows as 75.
        info.totalMem = 4L << 30;
        info.availMem = 1L << 30;
        shadowOf(am).setMemoryInfo(info);
    }

    private void runningApp(String pkg, String label, boolean system, int pid) {
        // A null label installs no package and only registers the process; it is used for the
        // app's own package, which is already installed.
        if (label != null) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = pkg;
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.packageName = pkg;
            pi.applicationInfo.nonLocalizedLabel = label;
            pi.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(app.getPackageManager()).installPackage(pi);
        }
        processes.add(new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[]{pkg}));
        // The whole accumulated list is set again each time, so every earlier process stays
        // visible.
        shadowOf(am).setProcesses(processes);
    }

    private static void idle() {
        // Runs only tasks already due, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the cleaner and waits for its scan thread to hand the list to the screen. */
    private CleanMemoryActivity openAndScan() throws InterruptedException {
        CleanMemoryActivity activity = Robolectric.buildActivity(CleanMemoryActivity.class).setup().get();
        View loading = activity.findViewById(R.id.rl_process_loading);
        // Polls for at most 500 × 10 ms, idling each time so the result posted from the scan
        // thread runs on the main thread.
        for (int i = 0; i < 500 && loading.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(View.GONE, loading.getVisibility());
        return activity;
    }

    private static String text(CleanMemoryActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void cleanListsOtherAppsAndKillsThemThenShowsResultForTenMinutes() throws Exception {
        // Chat and Big Game are listed; Phone is excluded as a system app, and the app's own
        // process is excluded too.
        runningApp("com.example.chat", "Chat", false, 30);
        runningApp("com.example.game", "Big Game", false, 120);
        runningApp("com.android.phone", "Phone", true, 200);
        runningApp(app.getPackageName(), null, false, 50);

        CleanMemoryActivity activity = openAndScan();
        ListView list = (ListView) activity.findViewById(R.id.lv_process);
        assertEquals(2, list.getAdapter().getCount());
        // Listed largest first: 120 MiB before 30 MiB.
        assertEquals("Big Game", ((ProcessInfo) list.getAdapter().getItem(0)).getAppName());
        assertEquals("Chat", ((ProcessInfo) list.getAdapter().getItem(1)).getAppName());
        // The button total is 120 + 30 = 150M.
        assertEquals("Clean (150M)", text(activity, R.id.tv_clean_up));
        // Four seconds let the memory meter reach its final value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("75", text(activity, R.id.tv_memory));

        activity.findViewById(R.id.tv_clean_up).performClick();
        assertEquals(2, CleanMemoryActivity.cleanedProcesses.size());
        // Both processes are killed, releasing 150 MiB in bytes, 150 << 20.
        assertEquals(150L << 20, CleanMemoryActivity.releasedMemory);
        assertEquals(DisplayNoticeService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // After two seconds the meter reads 0, the result screen has started and the cleaner is
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0", text(activity, R.id.tv_memory));
        Intent result = nextActivity();
        assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(21, result.getIntExtra("clean_scan", 0));
        assertTrue(activity.isFinishing());

        // Reopened within ten minutes: straight to the result, no scan.
        CleanMemoryActivity again = Robolectric.buildActivity(CleanMemoryActivity.class).setup().get();
        // Reopened at once, the cleaner skips the scan and goes straight to the result.
        assertEquals(ScanResultActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void uncheckingARowLowersTheTotalAndSparesThatApp() throws Exception {
        runningApp("com.example.chat", "Chat", false, 30);
        runningApp("com.example.game", "Big Game", false, 120);
        CleanMemoryActivity activity = openAndScan();
        ListView list = (ListView) activity.findViewById(R.id.lv_process);

        View chatRow = list.getAdapter().getView(1, null, list);
        // Row 1 is Chat; unchecking it leaves only Big Game's 120M in the total.
        chatRow.findViewById(R.id.cb_process).performClick();
        assertEquals("Clean (120M)", text(activity, R.id.tv_clean_up));

        activity.findViewById(R.id.tv_clean_up).performClick();
        // The shadow records the last package passed to killBackgroundProcesses, so only the game
        // was killed.
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        assertEquals(1, CleanMemoryActivity.cleanedProcesses.size());
        assertEquals(120L << 20, CleanMemoryActivity.releasedMemory);
    }

    @Test
    public void nothingToCleanOpensTheResult() throws Exception {
        CleanMemoryActivity activity = openAndScan();
        // With nothing listed, the button shows no size, and the result opens by itself after 600
        // ms.
        assertEquals("Clean", text(activity, R.id.tv_clean_up));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent result = nextActivity();
        assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(21, result.getIntExtra("clean_scan", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyBackLeavesTheCleanerAndNoResultOpensAfterIt() throws Exception {
        runningApp("com.example.chat", "Chat", false, 30);
        CleanMemoryActivity activity = openAndScan();
        // A key other than back is ignored, and the screen neither closes nor starts anything.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(activity.isFinishing());
        assertNull(nextActivity());

        // Back during the clean's count-down: home, and no result screen after it.
        activity.findViewById(R.id.tv_clean_up).performClick();
        // Back during the count-down goes to MainActivity and finishes the cleaner.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The result screen the count-down would have opened never starts.
        assertNull(nextActivity());
    }

    @Test
    public void promotedAppOpensStorePageUntilInstalledThenOpensTheApp() throws Exception {
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        // Registers an activity that handles VIEW on market URIs, so the device appears to have a
        // store.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);

        CleanMemoryActivity activity = openAndScan();
        assertEquals("Install", text(activity, R.id.tv_flash_install));
        activity.findViewById(R.id.tv_flash_install).performClick();
        Intent page = nextActivity();
        assertEquals("market", page.getData().getScheme());
        // The store page names the promoted package in its id parameter.
        assertEquals(FLASH, page.getData().getQueryParameter("id"));

        ComponentName flash = new ComponentName(FLASH, FLASH + ".Main");
        // A launcher activity under FLASH makes the promoted app count as installed on the next
        // scan.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(flash);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(flash, launcher);
        activity = openAndScan();
        assertEquals("Open", text(activity, R.id.tv_flash_install));
        // Once installed, tapping the whole card launches the app's own launcher component.
        activity.findViewById(R.id.ll_flash_ad).performClick();
        assertEquals(flash, nextActivity().getComponent());
    }

    @Test
    public void highMemoryOnScreenOnOffersTheCleaner() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4L << 30;
        // No free memory out of 4 GiB puts usage near 100%, above the 70% the assert expects.
        info.availMem = 0;
        shadowOf(am).setMemoryInfo(info);
        // A screen-on broadcast to the receiver opens the cleaner's dialog, carrying the usage
        // percent in memory_value.
        new StartupServiceReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        Intent dialogIntent = nextActivity();
        assertEquals(CleanMemoryDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        int percent = dialogIntent.getIntExtra("memory_value", 0);
        assertTrue(percent > 70);

        CleanMemoryDialogActivity dialog = Robolectric.buildActivity(CleanMemoryDialogActivity.class, dialogIntent).setup().get();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_message)).getText().toString().contains(percent + "%"));
        // OK opens the cleaner and closes the dialog.
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(CleanMemoryActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());

        // A second dialog built from the same intent checks that close finishes it without
        // starting anything.
        dialog = Robolectric.buildActivity(CleanMemoryDialogActivity.class, dialogIntent).setup().get();
        dialog.findViewById(R.id.iv_close).performClick();
        assertTrue(dialog.isFinishing());
        assertNull(nextActivity());
    }
}
