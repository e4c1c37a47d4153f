/*
 * One wizard page showing a step number, a message, and either a LockPatternView or a
 * PasswordKeypadView. The keypad reports to this page through validatePassword. The page forwards
 * the string to the host activity, which must implement callback.PasswordInputListener; the
 * activity then calls back showWrongInput or clearInput. Setter values live in fields and are
 * saved in onSaveInstanceState, so a recreated fragment rebuilds the same page.
 */
package cln.bestclean.optimize.virus.app.lock.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.app.lock.a.KeypadFeedback;
import cln.bestclean.optimize.virus.app.lock.b.PasswordInputListener;
import cln.bestclean.optimize.virus.app.lock.view.LockPatternView;
import cln.bestclean.optimize.virus.view.PasswordKeypadView;

/**
 * A pager wizard page with one keypad (type 1 pattern, 0 PIN, as "default_keypad_type"). What
 * the keypad reports goes to the activity's callback.PasswordInputListener. The setters may be
 * called before the view exists; a page restored after a rotation keeps what they set.
 */
public class WizardPasswordStepFragment extends Fragment implements PasswordInputListener {
    private int pagePosition;
    private int message;
    /**
     * Pattern is the default when setKeypadType is never called.
     */
    private int keypadType = 1;
    private int stepsVisibility = View.VISIBLE;
    private TextView messageView;
    private View keypad;

    public void setPagePosition(int pagePosition) {
        this.pagePosition = pagePosition;
    }

    public void setMessage(int message) {
        this.message = message;
        // Only this setter updates a view already shown; the others take effect at the next
        // onCreateView.
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setKeypadType(int keypadType) {
        this.keypadType = keypadType;
    }

    public void setStepsVisibility(int visibility) {
        this.stepsVisibility = visibility;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what onSaveInstanceState stored; without it a recreated page would show step 1,
        // no message and the pattern pad.
        if (savedInstanceState != null) {
            pagePosition = savedInstanceState.getInt("pagePosition");
            message = savedInstanceState.getInt("message");
            keypadType = savedInstanceState.getInt("keypadType");
            stepsVisibility = savedInstanceState.getInt("stepsVisibility");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pagePosition", pagePosition);
        outState.putInt("message", message);
        outState.putInt("keypadType", keypadType);
        outState.putInt("stepsVisibility", stepsVisibility);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_password_step, container, false);
        TextView steps = (TextView) view.findViewById(R.id.wizard_steps);
        // Shown step numbers are 1-based: position 0 shows 1.
        steps.setText(getString(R.string.applock_wizard_steps, pagePosition + 1));
        steps.setVisibility(stepsVisibility);
        messageView = (TextView) view.findViewById(R.id.wizard_message);
        // 0 means no message was set, so setText is skipped for it.
        if (message != 0) {
            messageView.setText(message);
        }
        // Any type other than 1 gives the PIN pad.
        if (keypadType == 1) {
            LockPatternView patternView = new LockPatternView(getActivity());
            patternView.setOnValidatePasswordListener(this);
            keypad = patternView;
        } else {
            PasswordKeypadView keypadView = new PasswordKeypadView(getActivity());
            keypadView.setOnValidatePasswordListener(this);
            keypad = keypadView;
        }
        ((LinearLayout) view.findViewById(R.id.wizard_keypad)).addView(keypad);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the views means showWrongInput and clearInput do nothing until the next
        // onCreateView.
        messageView = null;
        keypad = null;
    }

    /**
     * Two interfaces share the name PasswordInputListener: the page implements the b one for its
     * keypad and calls the callback one on the activity. A host without it fails the cast with
     * ClassCastException.
     */
    @Override
    public void validatePassword(String password) {
        ((cln.bestclean.optimize.virus.app.lock.callback.PasswordInputListener) getActivity()).onPasswordEntered(password);
    }

    public void showWrongInput() {
        if (keypad != null) {
            ((KeypadFeedback) keypad).onPasswordWrong();
        }
    }

    public void clearInput() {
        // Each pad has its own clear method, hence the type test; with no view, neither branch
        // runs.
        if (keypad instanceof LockPatternView) {
            ((LockPatternView) keypad).clearPattern();
        } else if (keypad instanceof PasswordKeypadView) {
            ((PasswordKeypadView) keypad).clearInput();
        }
    }
}
