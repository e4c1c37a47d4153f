package cln.bestclean.optimize.virus.app.lock.a;

import cln.bestclean.optimize.virus.app.lock.b.PasswordInputListener;

/**
 * A keypad on which a PIN is typed.
 */
public interface NumberKeypad extends KeypadFeedback {
    void setOnValidatePasswordListener(PasswordInputListener listener);

    void setTactileFeedbackEnabled(boolean enabled);

    void setRandomKeyboard(boolean random);
}
