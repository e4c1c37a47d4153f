/*
 * Host contract for startup steps: onFragmentReady when a step's view is created, onStepCompleted
 * when its input is done.
 */
package cln.bestclean.optimize.virus.app.lock.listener;

import android.support.v4.app.Fragment;

import cln.bestclean.optimize.virus.app.lock.fragment.startup.StartupStep;

/**
 * The startup wizard, as its steps see it.
 */
public interface StartupStepListener {
    void onStepCompleted(StartupStep step);

    void onFragmentReady(Fragment fragment);
}
