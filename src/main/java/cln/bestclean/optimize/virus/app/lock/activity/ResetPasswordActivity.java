package cln.bestclean.optimize.virus.app.lock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cln.bestclean.optimize.virus.AntiVirusApplication;
import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.app.lock.callback.EmailVerifyListener;
import cln.bestclean.optimize.virus.base.UnLockActivity;

/**
 * Forgot password: the stored security email, typed exactly, opens the reset wizard for a new
 * pattern and PIN. Any other text is refused.
 */
public class ResetPasswordActivity extends UnLockActivity implements EmailVerifyListener {
    private EditText emailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_security_email);
        ((TextView) findViewById(R.id.security_email_message)).setText(R.string.applock_reset_email_message);
        emailView = (EditText) findViewById(R.id.security_email);
        findViewById(R.id.security_email_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmailVerified(emailView.getText().toString().trim());
            }
        });
    }

    @Override
    public void onEmailVerified(String securityEmail) {
        String stored = PreferenceManager.getDefaultSharedPreferences(this).getString("security_email", "");
        if (stored.isEmpty() || !stored.equals(securityEmail)) {
            emailView.setError(getString(R.string.applock_error_wrong_email));
            return;
        }
        // The owner is proven: the wizard (a private screen) must not ask for the old password.
        ((AntiVirusApplication) getApplication()).setLockRequired(false);
        startActivity(new Intent(this, ThreeStepWizardActivity.class).putExtra(
                getString(R.string.applock_wizard_type),
                getResources().getInteger(R.integer.applock_reset_password_wizard)));
        finish();
    }
}
