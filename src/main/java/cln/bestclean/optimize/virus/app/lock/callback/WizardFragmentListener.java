package cln.bestclean.optimize.virus.app.lock.callback;

import android.support.v4.app.Fragment;

/**
 * The pager wizard, asked to save once its last page is done.
 */
public interface WizardFragmentListener {
    void onSaveRequested(Fragment step);
}
