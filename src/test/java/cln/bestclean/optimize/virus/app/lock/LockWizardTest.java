/*
 * Robolectric tests for the password wizards: first-use StartUpWizardActivity taking a pattern,
 * its confirmation and a security email; ThreeStepWizardActivity pages, pattern then PIN, used for
 * both change and reset; and ResetPasswordActivity, which lets a reset go ahead only for the
 * stored email. The static helpers idle, draw, type and find are shared with LockFlowTest. draw
 * and type both end with idle, so each gesture's handlers have run before a test reads messages or
 * settings. Results are checked against string resources, LockSettings and the default shared
 * preferences.
 */
package cln.bestclean.optimize.virus.app.lock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cln.bestclean.optimize.virus.AntiVirusApplication;
import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.app.lock.activity.AppListActivity;
import cln.bestclean.optimize.virus.app.lock.activity.ResetPasswordActivity;
import cln.bestclean.optimize.virus.app.lock.activity.StartUpWizardActivity;
import cln.bestclean.optimize.virus.app.lock.activity.ThreeStepWizardActivity;
import cln.bestclean.optimize.virus.app.lock.core.LockSettings;
import cln.bestclean.optimize.virus.app.lock.fragment.WizardPasswordStepFragment;
import cln.bestclean.optimize.virus.app.lock.view.LockPatternView;
import cln.bestclean.optimize.virus.photo.lock.activity.PhotoVaultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Setting, changing and resetting the lock password through the wizards. */
@RunWith(RobolectricTestRunner.class)
public class LockWizardTest {

    static void idle() {
        // Advances the main looper by 50 ms of fake time, so tasks posted with delays up to 50 ms
        // run too, not only those already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Draws the dots (0-8, row by row) on the pattern pad as one stroke. */
    static void draw(LockPatternView pad, int... dots) {
        // A pad not yet laid out (width 0) is given 300x300, making each cell 100 px. For example,
        // dot 5 is column 5 % 3 = 2 and row 5 / 3 = 1, so it is touched at (250, 150).
        if (pad.getWidth() == 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
            pad.measure(spec, spec);
            pad.layout(0, 0, 300, 300);
        }
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        // Every event shares one down time, so the pad sees a single gesture.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(pad, t, action, (dots[i] % 3 + 0.5f) * cell, (dots[i] / 3 + 0.5f) * cell);
        }
        // The stroke ends with ACTION_UP on the last dot; an empty dots array would throw here.
        int last = dots[dots.length - 1];
        touch(pad, t, MotionEvent.ACTION_UP, (last % 3 + 0.5f) * cell, (last / 3 + 0.5f) * cell);
        idle();
    }

    private static void touch(View v, long t, int action, float x, float y) {
        // Events are obtained from the pool and recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void type(View root, String pin) {
        for (char c : pin.toCharArray()) {
            // Each digit button is found by a tag equal to its character; a character with no
            // matching tag gives null and throws.
            root.findViewWithTag(String.valueOf(c)).performClick();
        }
        idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private StartUpWizardActivity startWizard(String from) {
        Application app = RuntimeEnvironment.getApplication();
        StartUpWizardActivity a = Robolectric.buildActivity(StartUpWizardActivity.class,
                new Intent(app, StartUpWizardActivity.class).putExtra("from", from)).setup().get();
        idle();
        return a;
    }

    @Test
    public void firstUseSetsPatternAndEmailThenOpensAppList() {
        StartUpWizardActivity a = startWizard("applock");
        LockPatternView pad = find(a.findViewById(R.id.container), LockPatternView.class);

        // Three dots are refused with the at-least-4 message. Four dots ask for confirmation. A
        // different confirming stroke shows try-again and saves nothing. The last stroke repeats
        // the first four-dot pattern.
        draw(pad, 0, 1, 2);
        assertEquals(a.getString(R.string.applock_error_at_least_4), text(a, R.id.pattern_message));
        draw(pad, 0, 1, 2, 5);
        assertEquals(a.getString(R.string.applock_confirm_pattern), text(a, R.id.pattern_message));
        draw(pad, 0, 1, 2, 4);
        assertEquals(a.getString(R.string.applock_try_again), text(a, R.id.pattern_message));
        assertFalse(LockSettings.getInstance(a).isPasswordSet());
        draw(pad, 0, 1, 2, 5);

        ((EditText) a.findViewById(R.id.security_email)).setText("me@example.com");
        a.findViewById(R.id.security_email_done).performClick();

        LockSettings settings = LockSettings.getInstance(a);
        assertTrue(settings.isPasswordSet());
        // The saved pattern is the drawn dot indices in order.
        assertEquals("0125", settings.getPatternPassword());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        assertEquals("me@example.com", prefs.getString("security_email", null));
        // Finishing first use with a pattern stores keypad type 1.
        assertEquals(1, prefs.getInt("default_keypad_type", -1));
        assertEquals(AppListActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstUseFromPrivatePhotosOpensPhotoVault() {
        StartUpWizardActivity a = startWizard("imagelock");
        LockPatternView pad = find(a.findViewById(R.id.container), LockPatternView.class);
        draw(pad, 6, 7, 8, 5);
        draw(pad, 6, 7, 8, 5);
        // In the photo flow the email step is passed with the field left empty and still leads to
        // PhotoVaultActivity.
        a.findViewById(R.id.security_email_done).performClick();
        assertEquals(PhotoVaultActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private ThreeStepWizardActivity startPager(Intent intent) {
        ThreeStepWizardActivity a = Robolectric.buildActivity(ThreeStepWizardActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private static WizardPasswordStepFragment page(ThreeStepWizardActivity a, int position) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.wizard_pager);
        // The returned fragment's getView is used directly, so this relies on getItem giving back
        // the page the pager shows.
        return (WizardPasswordStepFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** Pattern twice, then PIN twice (a differing confirmation is refused). */
    private void enterNewPassword(ThreeStepWizardActivity a) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.wizard_pager);
        LockPatternView pad = find(page(a, 0).getView(), LockPatternView.class);
        draw(pad, 3, 4, 5, 8);
        draw(pad, 3, 4, 5, 8);
        // A confirmed pattern moves the pager to the PIN page at position 1.
        assertEquals(1, pager.getCurrentItem());
        View pinPage = page(a, 1).getView();
        type(pinPage, "2468");
        // A mismatched confirmation shows the wrong-PIN message and keeps the wizard open. The
        // next "2468" alone then finishes it, so the first PIN is kept across the mismatch.
        type(pinPage, "1357");
        assertEquals(a.getString(R.string.applock_error_wrong_pin), ((TextView) pinPage.findViewById(R.id.wizard_message)).getText().toString());
        assertFalse(a.isFinishing());
        type(pinPage, "2468");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        LockSettings settings = LockSettings.getInstance(a);
        // "3458" is dots 3, 4, 5, 8.
        assertEquals("3458", settings.getPatternPassword());
        assertEquals("2468", settings.getNumberPassword());
    }

    @Test
    public void changePasswordSavesNewPatternAndPin() {
        Application app = RuntimeEnvironment.getApplication();
        // An existing pattern is stored so the change starts from a set password.
        LockSettings.getInstance(app).savePattern("0125");
        ((AntiVirusApplication) app).setLockRequired(false);
        enterNewPassword(startPager(new Intent(app, ThreeStepWizardActivity.class).putExtra(
                app.getString(R.string.applock_wizard_type),
                app.getResources().getInteger(R.integer.applock_change_password_wizard))));
    }

    @Test
    public void changeWizardKeepsTheConfirmedPatternWhenRotated() {
        Application app = RuntimeEnvironment.getApplication();
        ((AntiVirusApplication) app).setLockRequired(false);
        ActivityController<ThreeStepWizardActivity> wizard = Robolectric.buildActivity(ThreeStepWizardActivity.class,
                new Intent(app, ThreeStepWizardActivity.class).putExtra(app.getString(R.string.applock_wizard_type),
                        app.getResources().getInteger(R.integer.applock_change_password_wizard))).setup();
        LockPatternView pad = find(page(wizard.get(), 0).getView(), LockPatternView.class);
        draw(pad, 3, 4, 5, 8);
        draw(pad, 3, 4, 5, 8);
        // Recreating the activity after the pattern is confirmed must not lose it; the PIN entered
        // afterwards completes the change and saves "3458".
        wizard.recreate();
        // the restored PIN page still shows the PIN keypad
        View pinPage = page(wizard.get(), 1).getView();
        type(pinPage, "2468");
        type(pinPage, "2468");
        assertEquals("3458", LockSettings.getInstance(app).getPatternPassword());
    }

    @Test
    public void forgotPasswordNeedsTheStoredEmail() {
        Application app = RuntimeEnvironment.getApplication();
        LockSettings.getInstance(app).savePattern("0125");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("security_email", "me@example.com").commit();
        ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        EditText email = (EditText) r.findViewById(R.id.security_email);

        // An email that differs from the stored one sets an error on the field and starts nothing.
        email.setText("someone@example.com");
        r.findViewById(R.id.security_email_done).performClick();
        assertNotNull(email.getError());
        assertNull(shadowOf(r).getNextStartedActivity());

        email.setText("me@example.com");
        r.findViewById(R.id.security_email_done).performClick();
        Intent reset = shadowOf(r).getNextStartedActivity();
        assertEquals(ThreeStepWizardActivity.class.getName(), reset.getComponent().getClassName());
        // A matching email clears the lock-required flag before the reset wizard opens.
        assertFalse(((AntiVirusApplication) app).isLockRequired());
        ThreeStepWizardActivity wizard = startPager(reset);
        draw(find(page(wizard, 0).getView(), LockPatternView.class), 0, 1, 2, 5);
        // Back pressed after one pattern stroke does not finish the wizard, and the full entry of
        // pattern and PIN still succeeds afterwards.
        wizard.onBackPressed();
        assertFalse(wizard.isFinishing());
        enterNewPassword(wizard);
    }
}
