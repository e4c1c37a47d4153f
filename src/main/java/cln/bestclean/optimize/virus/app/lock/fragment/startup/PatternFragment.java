/*
 * Startup step that records a pattern by asking for it twice. validatePassword keeps the first
 * drawing that is long enough and compares the second with it. On a match it keeps the pattern for
 * getPassword and tells the activity the step is done.
 */
package cln.bestclean.optimize.virus.app.lock.fragment.startup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.app.lock.b.PasswordInputListener;
import cln.bestclean.optimize.virus.app.lock.view.LockPatternView;

/**
 * Draw a pattern of at least applock_max_password_length dots, then draw it again to confirm.
 */
public class PatternFragment extends BasePatternFragment implements PasswordInputListener {
    private String firstPattern;
    private String password;
    private LockPatternView patternView;
    private TextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_startup_pattern, container, false);
        message = (TextView) view.findViewById(R.id.pattern_message);
        patternView = new LockPatternView(getActivity());
        patternView.setOnValidatePasswordListener(this);
        ((LinearLayout) view.findViewById(R.id.pattern_container)).addView(patternView);
        return view;
    }

    @Override
    public void validatePassword(String pattern) {
        // Length counts dots: with the resource at 4, "012" is refused and "0124" accepted. A
        // short drawing also counts against the confirmation, with firstPattern unchanged.
        if (pattern.length() < getResources().getInteger(R.integer.applock_max_password_length)) {
            patternView.onPasswordWrong();
            message.setText(R.string.applock_error_at_least_4);
        } else if (firstPattern == null) {
            firstPattern = pattern;
            patternView.clearPattern();
            message.setText(R.string.applock_confirm_pattern);
        } else if (!firstPattern.equals(pattern)) {
            patternView.onPasswordWrong();
            message.setText(R.string.applock_try_again);
        } else {
            // password stays null until a confirmed match, so getPassword returns null before
            // then.
            password = pattern;
            patternView.onPasswordCorrect();
            listener().onStepCompleted(this);
        }
    }

    @Override
    public String getPassword() {
        return password;
    }
}
