/*
 * Base of the startup wizard steps. It keeps a toolbar title id and reports each created view to
 * the host through StartupStepListener. The host activity must implement that interface, because
 * listener() casts getActivity().
 */
package cln.bestclean.optimize.virus.app.lock.fragment.startup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cln.bestclean.optimize.virus.app.lock.listener.StartupStepListener;

/**
 * One step of the startup wizard, with the title the toolbar shows for it.
 */
public abstract class StartupStep extends Fragment {
    /**
     * A string resource id; 0 until setStepTitle is called.
     */
    private int stepTitle;

    public void setStepTitle(int stepTitle) {
        this.stepTitle = stepTitle;
    }

    public int getStepTitle() {
        return stepTitle;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listener().onFragmentReady(this);
    }

    protected StartupStepListener listener() {
        return (StartupStepListener) getActivity();
    }
}
