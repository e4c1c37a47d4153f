/*
 * Startup step showing the security email field. The done button reports completion to the
 * activity without checking the text; the activity reads the result afterwards through
 * getSecurityEmail.
 */
package cln.bestclean.optimize.virus.app.lock.fragment.startup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cln.bestclean.optimize.virus.R;

/**
 * Asks for the email that later proves the owner when the password is forgotten.
 */
public class SecurityEmailFragment extends StartupStep {
    private EditText emailView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_security_email, container, false);
        emailView = (EditText) view.findViewById(R.id.security_email);
        view.findViewById(R.id.security_email_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener().onStepCompleted(SecurityEmailFragment.this);
            }
        });
        return view;
    }

    /** The typed address, or null when none was typed. */
    public String getSecurityEmail() {
        // Null before the view exists or for blank input. Surrounding spaces are trimmed, so "  "
        // gives null and " x " gives "x".
        String email = emailView == null ? "" : emailView.getText().toString().trim();
        return email.isEmpty() ? null : email;
    }
}
