package cln.bestclean.optimize.virus.app.lock.b;

/**
 * Receives what a keypad reports: a drawn pattern or a typed PIN.
 */
public interface PasswordInputListener {
    void validatePassword(String password);
}
