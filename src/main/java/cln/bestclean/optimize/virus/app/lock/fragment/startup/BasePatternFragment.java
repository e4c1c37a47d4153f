package cln.bestclean.optimize.virus.app.lock.fragment.startup;

/**
 * A step that sets the lock's secret.
 */
public abstract class BasePatternFragment extends StartupStep {
    /** The confirmed secret, as the keypad reports it. */
    public abstract String getPassword();
}
