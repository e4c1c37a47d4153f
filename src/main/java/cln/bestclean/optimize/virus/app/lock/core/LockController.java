/*
 * Callbacks a foreground monitor drives: it reports each app and activity in front, clears all
 * unlocks, and releases resources last.
 */
package cln.bestclean.optimize.virus.app.lock.core;

/**
 * What DetectorService's foreground monitor reports to.
 */
public interface LockController {
    void onForegroundChanged(String packageName, String activityName);

    void resetLock();

    void release();
}
