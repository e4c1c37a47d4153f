/*
 * Verifies the two controls of NoScanDialogActivity: OK starts MD5Activity and MainActivity and
 * finishes, while the close icon only finishes.
 */
package cln.bestclean.optimize.virus.antivirus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.activity.MainActivity;
import cln.bestclean.optimize.virus.antivirus.activity.MD5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NoScanDialogActivityTest {

    @Test
    public void okOpensScanAboveMainScreen_closeFinishes() {
        NoScanDialogActivity activity = Robolectric.buildActivity(NoScanDialogActivity.class).setup().get();
        activity.findViewById(R.id.tv_ok).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivity pops the most recent launch first, so MD5Activity coming out
        // before MainActivity means it was started last and sits above the main screen.
        assertEquals(MD5Activity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A fresh instance is needed because the first one is already finishing after OK.
        NoScanDialogActivity other = Robolectric.buildActivity(NoScanDialogActivity.class).setup().get();
        other.findViewById(R.id.iv_close).performClick();
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
