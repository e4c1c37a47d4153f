package cln.bestclean.optimize.virus.app.lock.callback;

/**
 * The pager wizard, told of each pattern or PIN entered on its current page.
 */
public interface PasswordInputListener {
    void onPasswordEntered(String password);
}
