/*
 * Tests the resident notification and the screens it leads to. toggle() drives the control
 * screen's button, takes the service start the button queues, and runs that service so it posts or
 * cancels notification 1100. The tests inflate the notification's remote views to read their
 * images and click their areas. Each click leads to a transition activity, which finishes during
 * setup and forwards to the real target, and the tests check that target and its extra.
 */
package cln.bestclean.optimize.virus.addsmallfunctioncx;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.activity.MainActivity;
import cln.bestclean.optimize.virus.addsmallfunctioncx.activity.ControlResidentNotificationActivity;
import cln.bestclean.optimize.virus.addsmallfunctioncx.activity.ExcessiveActivity;
import cln.bestclean.optimize.virus.addsmallfunctioncx.activity.TransitionBtActivity;
import cln.bestclean.optimize.virus.addsmallfunctioncx.activity.TransitionClActivity;
import cln.bestclean.optimize.virus.addsmallfunctioncx.activity.TransitionMaActivity;
import cln.bestclean.optimize.virus.addsmallfunctioncx.activity.TransitionMdActivity;
import cln.bestclean.optimize.virus.addsmallfunctioncx.notification.NotificationHelper;
import cln.bestclean.optimize.virus.addsmallfunctioncx.service.DisplayNoticeService;
import cln.bestclean.optimize.virus.antivirus.activity.MD5Activity;
import cln.bestclean.optimize.virus.batterysaver.activity.BatteryMainActivity;
import cln.bestclean.optimize.virus.clean.memory.activity.CleanMemoryActivity;
import cln.bestclean.optimize.virus.startup.CleanPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResidentNotificationTest {
    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Taps the toggle screen's button and runs the service it starts; returns the button's label. */
    private String toggle() {
        // A fresh screen is built on each call. The label is read before the click, so it names
        // the action the click performs.
        ControlResidentNotificationActivity activity =
                Robolectric.buildActivity(ControlResidentNotificationActivity.class).setup().get();
        Button button = (Button) activity.findViewById(R.id.bt_control_noti_activity);
        String label = button.getText().toString();
        button.performClick();
        assertTrue(activity.isFinishing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DisplayNoticeService.class.getName(), service.getComponent().getClassName());
        // startCommand passes flags 0 and start id 1; the posting or cancelling happens inside
        // this call.
        Robolectric.buildService(DisplayNoticeService.class, service).create().startCommand(0, 1);
        return label;
    }

    private Intent opened(View view) {
        view.performClick();
        // Clicking a remote-view area queues its activity start in the application's shadow, which
        // this reads.
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent trampoline(Class<? extends android.app.Activity> cls, Intent intent) {
        android.app.Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // A transition activity passes control on: it finishes during setup, and its forward is
        // the next started activity.
        assertTrue(activity.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void toggleCancelsThenPostsTheResidentNotification() {
        // Three days back in milliseconds: 3 × 24 × 3600 = 259200 as an int, and × 1000L makes it
        // a long of 259,200,000.
        CleanPrefs.setLastCleanTimeLong(app, System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        // A sticky battery broadcast at level 30 of scale 100, which the service reads when it
        // builds the notification.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 100));

        // The first toggle turns the notification off, so no notification 1100 exists; the second
        // turns it back on and posts it.
        assertEquals(app.getString(R.string.turn_off), toggle());
        assertNull(shadowOf(manager).getNotification(1100));

        assertEquals(app.getString(R.string.turn_on), toggle());
        Notification notification = shadowOf(manager).getNotification(1100);
        assertNotNull(notification);
        // Inflates the remote views into a throwaway parent so their image views can be inspected.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals(R.drawable.battery_cx_40,
                shadowOf(((ImageView) view.findViewById(R.id.remote_iv3)).getDrawable()).getCreatedFromResId());
        // Three days without a scan are over the two-day mark: the red dot shows.
        assertEquals(R.drawable.red_oval_shape,
                shadowOf(((ImageView) view.findViewById(R.id.remote_iv4)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void residentNotificationAreasOpenHomeCleanScanAndBattery() {
        // Posted directly through the helper, without the control screen or the service.
        NotificationHelper.showResidentNotification(app, 0, 0f, 0, null, 50, true);
        View view = shadowOf(manager).getNotification(1100).contentView.apply(app, new FrameLayout(app));

        // Each area reaches its target through its own transition activity. The forwarded intent
        // carries 11 under an extra name specific to that area.
        Intent home = trampoline(TransitionMaActivity.class, opened(view.findViewById(R.id.rl_remote)));
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(11, home.getIntExtra("long_dispaly_notication_ma", 0));

        Intent clean = trampoline(TransitionClActivity.class, opened(view.findViewById(R.id.remote_iv1)));
        assertEquals(CleanMemoryActivity.class.getName(), clean.getComponent().getClassName());
        assertEquals(11, clean.getIntExtra("long_dispaly_notication_cl", 0));

        Intent scan = trampoline(TransitionMdActivity.class, opened(view.findViewById(R.id.remote_iv2)));
        assertEquals(MD5Activity.class.getName(), scan.getComponent().getClassName());
        assertEquals(11, scan.getIntExtra("long_dispaly_notication_md", 0));

        Intent battery = trampoline(TransitionBtActivity.class, opened(view.findViewById(R.id.remote_iv3)));
        assertEquals(BatteryMainActivity.class.getName(), battery.getComponent().getClassName());
        assertEquals(11, battery.getIntExtra("long_dispaly_notication_bt", 0));
    }

    @Test
    public void twoDayNoticeOpensTheScan() {
        NotificationHelper.showTwoDaysNotification(app);
        // The two-day notice is posted under id 256, separate from the resident notification 1100.
        PendingIntent tap = shadowOf(manager).getNotification(256).contentIntent;
        // Reads the intent the PendingIntent wraps without sending it.
        Intent excessive = shadowOf(tap).getSavedIntent();
        assertEquals(ExcessiveActivity.class.getName(), excessive.getComponent().getClassName());

        Intent scan = trampoline(ExcessiveActivity.class, excessive);
        assertEquals(MD5Activity.class.getName(), scan.getComponent().getClassName());
        // Unlike the resident areas, this forward carries 11 under dispaly_notication.
        assertEquals(11, scan.getIntExtra("dispaly_notication", 0));
    }
}
