/*
 * The wizard's last page. It inflates the shared security email layout and shows its 1-based step
 * number. On the done button it hands itself to the activity's
 * WizardFragmentListener.onSaveRequested. The page never reads the email field itself.
 */
package cln.bestclean.optimize.virus.app.lock.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.app.lock.callback.WizardFragmentListener;

/**
 * The pager wizard's last page: the security email (R.id.security_email, read by the activity)
 * and a button that asks the activity to save.
 */
public class WizardSecurityQuestionStepFragment extends Fragment {
    /**
     * Not saved across recreation, unlike the password page, so a recreated page shows step 1
     * unless set again.
     */
    private int pagePosition;

    public void setPagePosition(int pagePosition) {
        this.pagePosition = pagePosition;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_security_email, container, false);
        TextView steps = (TextView) view.findViewById(R.id.wizard_steps);
        steps.setText(getString(R.string.applock_wizard_steps, pagePosition + 1));
        steps.setVisibility(View.VISIBLE);
        // The cast fails if the host activity does not implement WizardFragmentListener.
        view.findViewById(R.id.security_email_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WizardFragmentListener) getActivity()).onSaveRequested(WizardSecurityQuestionStepFragment.this);
            }
        });
        return view;
    }
}
