/*
 * Uses Robolectric's application to check that a boolean stored through PrefsHelper with a
 * lifetime in minutes reads back while that lifetime lasts, and reads as the caller's default once
 * it is stored with zero minutes.
 */
package cln.bestclean.optimize.virus.startup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {

    @Test
    public void valueHoldsForItsMinutesThenReadsAsDefault() {
        PrefsHelper prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
        // Before any put, the key reads as the passed default, false, so the true read later can
        // only come from putBoolean.
        assertFalse(prefs.getBoolean("clean_memory_finish", false));
        prefs.putBoolean("clean_memory_finish", true, 10);
        // The read goes through a second getInstance call rather than the held prefs, so the
        // stored value must be visible there too.
        assertTrue(PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).getBoolean("clean_memory_finish", false));
        // A period of no minutes is over at once.
        prefs.putBoolean("clean_memory_finish", true, 0);
        assertFalse(prefs.getBoolean("clean_memory_finish", false));
    }
}
