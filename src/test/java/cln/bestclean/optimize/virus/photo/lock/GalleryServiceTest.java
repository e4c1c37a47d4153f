/*
 * Exercises GalleryService under Robolectric: a created service must react to a new media-store
 * image by showing a small and a big float window, and a periodic check must post a high-memory
 * notification. setUp gives every test a temporary external storage, a fresh media store and 10%
 * memory use, so nothing fires until a test changes it. newPhotoReported drives the shared path of
 * creating the service, adding a photo and running the main looper, then hands the photo to the
 * open and hide tests. Timed checks are advanced with idleFor on the main looper instead of real
 * waiting.
 */
package cln.bestclean.optimize.virus.photo.lock;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.activity.MainActivity;
import cln.bestclean.optimize.virus.clean.memory.activity.CleanMemoryActivity;
import cln.bestclean.optimize.virus.photo.lock.activity.PhotoVaultActivity;
import cln.bestclean.optimize.virus.photo.lock.floatwindoiw.FloatWindowHelper;
import cln.bestclean.optimize.virus.photo.lock.util.MediaFiles;
import cln.bestclean.optimize.virus.photo.lock.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static cln.bestclean.optimize.virus.photo.lock.PhotoTestSupport.mediaRows;
import static cln.bestclean.optimize.virus.photo.lock.PhotoTestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryServiceTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        PhotoTestSupport.setUp(storage.getRoot());
        app = RuntimeEnvironment.getApplication();
        // At 10% the check posts nothing, as highMemoryNotificationOpensMemoryCleaner asserts
        // right after create, so each test starts without a memory notice.
        useMemory(10);
    }

    /** Sets the available memory so that GalleryService computes the given percent in use. */
    private void useMemory(int percent) throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
        // The first line of /proc/meminfo has all non-digits stripped to leave the total in kB.
        long totalKb = Long.parseLong(reader.readLine().replaceAll("\\D+", ""));
        reader.close();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Multiplying before dividing keeps long precision, and the extra 1 MiB puts usage
        // slightly above the percent rather than on it; e.g. total 4,000,000 kB and 90% gives
        // 4,096,000,000 * 10 / 100 - 1,048,576 = 408,551,424 bytes available.
        info.availMem = totalKb * 1024 * (100 - percent) / 100 - 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private View floatButton(int id) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Robolectric's window manager shadow lists every view added as a window; the first one
        // holding the id wins, and a missing button fails the test with an AssertionError instead
        // of returning null.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(id) != null) {
                return v.findViewById(id);
            }
        }
        throw new AssertionError("no float window with that button");
    }

    private File newPhotoReported() throws Exception {
        Robolectric.buildService(GalleryService.class).create();
        // The first idle lets the service finish work posted during create; photo() then inserts a
        // row whose change notice the service reacts to, and the second idle runs what that posted
        // before the windows and the new_photo_found flag are checked.
        shadowOf(getMainLooper()).idle();
        File photo = photo("DCIM/Camera/new.jpg");
        shadowOf(getMainLooper()).idle();
        assertTrue(FloatWindowHelper.isSmallWindowShowing());
        assertTrue(FloatWindowHelper.isBigWindowShowing());
        assertTrue(PreferenceHelper.getInstance(app).getBoolean("new_photo_found", false));
        return photo;
    }

    @Test
    public void newPhotoFloatWindowOpensVaultOnRecentTab() throws Exception {
        newPhotoReported();
        // both windows are as wide as their layouts: the card (280dp), so no button label breaks
        // inside a word, and the bubble (56dp), whatever the photo's size
        float density = app.getResources().getDisplayMetrics().density;
        // The 0.5 pixel tolerance absorbs rounding of dp to whole pixels, e.g. 280 dp at density
        // 1.5 is 420 px.
        assertEquals(280 * density, floatButton(R.id.imagelock_float_close).getRootView().getWidth(), 0.5);
        assertEquals(56 * density, floatButton(R.id.imagelock_float_image).getWidth(), 0.5);

        floatButton(R.id.imagelock_float_open).performClick();
        assertFalse(FloatWindowHelper.isSmallWindowShowing());
        assertFalse(FloatWindowHelper.isBigWindowShowing());
        Intent open = shadowOf(app).getNextStartedActivity();
        // Other activities may have been started first, so intents are popped until the vault one
        // appears; running out leaves null and the assert below fails.
        while (open != null && !PhotoVaultActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(open);
        assertEquals("from_new_photo", open.getStringExtra("from"));

        ActivityController<PhotoVaultActivity> vault = Robolectric.buildActivity(PhotoVaultActivity.class).setup().visible();
        // The intent is delivered through newIntent to a vault that is already showing, and page 1
        // is the Recent tab.
        vault.newIntent(open);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ((ViewPager) vault.get().findViewById(R.id.id_viewpager)).getCurrentItem());
    }

    @Test
    public void newPhotoFloatWindowHidesThePhoto() throws Exception {
        File photo = newPhotoReported();

        floatButton(R.id.imagelock_float_hide).performClick();
        assertFalse(FloatWindowHelper.isBigWindowShowing());
        // Hiding moves the file away and removes its media row, leaving exactly one file in the
        // hidden listing.
        assertFalse(photo.exists());
        assertEquals(0, mediaRows(photo));
        assertEquals(1, MediaFiles.listHiddenFiles(app).size());
    }

    @Test
    public void destroyedServiceRunsNoMoreChecks() throws Exception {
        Robolectric.buildService(GalleryService.class).create().destroy();
        // Services started during create are forgotten so that only a start after destroy would
        // count.
        shadowOf(app).clearStartedServices();
        // the 40 second check would start the notice service again
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void highMemoryNotificationOpensMemoryCleaner() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildService(GalleryService.class).create();
        shadowOf(getMainLooper()).idle();
        // Notification id 100 is the high-memory notice; at 10% use it is absent right after
        // create.
        assertNull(shadowOf(nm).getNotification(100));

        useMemory(90);
        // Sixty-one seconds at 90% use covers at least one run of the minute check.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        Notification notification = shadowOf(nm).getNotification(100);
        assertNotNull(notification);
        assertEquals(R.layout.rom_notification_layout, notification.contentView.getLayoutId());

        // Sending the content intent acts as a tap on the notification.
        notification.contentIntent.send();
        shadowOf(getMainLooper()).idle();
        // started activities come back newest first
        Intent clean = shadowOf(app).getNextStartedActivity();
        assertEquals(CleanMemoryActivity.class.getName(), clean.getComponent().getClassName());
        assertTrue(clean.getBooleanExtra("from_dialog", false));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // at most hourly: the next check a minute later stays silent
        nm.cancelAll();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(shadowOf(nm).getNotification(100));
    }
}
