/*
 * Answers two device-quirk questions for the lock overlay; both methods return false
 * unconditionally, with no check of device or platform version.
 */
package cln.bestclean.optimize.virus.app.lock.core;

/**
 * Device quirks of the lock overlay. No device here needs either quirk.
 */
public class DeviceChecker {
    /** True where the overlay must use a toast window instead of a system alert window. */
    public static boolean useToastWindow() {
        return false;
    }

    /** True where the recents key must leave the lock screen up. */
    public static boolean isRecentsLocked() {
        return false;
    }
}
