package cln.bestclean.optimize.virus.app.lock.callback;

/**
 * Told of the security email the user typed to prove who they are.
 */
public interface EmailVerifyListener {
    void onEmailVerified(String securityEmail);
}
