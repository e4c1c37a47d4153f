package cln.bestclean.optimize.virus.app.lock.a;

import cln.bestclean.optimize.virus.app.lock.b.PasswordInputListener;

/**
 * A keypad on which a pattern is drawn.
 */
public interface PatternKeypad extends KeypadFeedback {
    void setOnValidatePasswordListener(PasswordInputListener listener);

    void setInStealthMode(boolean stealth);

    void setTactileFeedbackEnabled(boolean enabled);
}
