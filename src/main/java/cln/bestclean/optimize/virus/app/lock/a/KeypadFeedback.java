package cln.bestclean.optimize.virus.app.lock.a;

/**
 * What a keypad shows after its input was checked.
 */
public interface KeypadFeedback {
    void onPasswordCorrect();

    void onPasswordWrong();
}
