/*
 * Runs the first-time app-lock setup as two fragment steps in one container: a pattern step, then
 * a security-email step. Each step reports completion through onStepCompleted, which records the
 * finished fragment. The first completion swaps in the email step, and the second calls
 * saveSettings and then finishWizard. saveSettings reads the password and the email from the two
 * recorded fragments, so the steps must complete in that order before anything is written. On
 * success the application's lock flag is cleared, the next screen opens, and this activity closes
 * two seconds later.
 */
package cln.bestclean.optimize.virus.app.lock.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import cln.bestclean.optimize.virus.AntiVirusApplication;
import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.startup.EventLogger;
import cln.bestclean.optimize.virus.app.lock.listener.StartupStepListener;
import cln.bestclean.optimize.virus.app.lock.core.LockSettings;
import cln.bestclean.optimize.virus.app.lock.fragment.startup.PatternFragment;
import cln.bestclean.optimize.virus.app.lock.fragment.startup.SecurityEmailFragment;
import cln.bestclean.optimize.virus.app.lock.fragment.startup.BasePatternFragment;
import cln.bestclean.optimize.virus.app.lock.fragment.startup.StartupStep;
import cln.bestclean.optimize.virus.base.UnLockActivity;
import cln.bestclean.optimize.virus.photo.lock.activity.PhotoVaultActivity;

/**
 * 锁屏界面设置 密码、密保、User的Email...
 */
public class StartUpWizardActivity extends UnLockActivity implements StartupStepListener {

    private Toolbar toolbar;

    private BasePatternFragment lockStepFragment;
    private SecurityEmailFragment securityEmailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start_up_wizard);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title depends on the "ma_suwa" extra. When the extra is absent it defaults to 1,
        // which takes the main-title branch; only the value 12 selects the private title.
        int type = getIntent().getIntExtra("ma_suwa", 1);
        if (type == 12) {
            toolbar.setTitle(R.string.applock_private_title_apps);
        } else {
            toolbar.setTitle(R.string.applock_main_title_apps);
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        EventLogger.getInstance(this).logEvent("lock页面", "点击进入");

        // 默认选择密码输入
        PatternFragment patternFragment = new PatternFragment();
        patternFragment.setStepTitle(R.string.applock_wizard_step_1);
        FragmentManager fm = getSupportFragmentManager();

        // This first replace is not added to the back stack, so pressing back on the pattern step
        // leaves the activity instead of showing an empty container.
        fm.beginTransaction().replace(R.id.container, patternFragment).commit();
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The up arrow finishes the whole wizard rather than popping back to the pattern step. Any
        // other item returns false so it is left unhandled here.
        if (item.getItemId() == android.R.id.home) {
            result = true;
            finish();
        }
        return result;
    }

    @Override
    public void onStepCompleted(StartupStep step) {
        // The completing fragment itself is stored, so saveSettings can later ask it for the
        // password or email it collected.
        if (step instanceof BasePatternFragment) {
            lockStepFragment = (BasePatternFragment) step;
            // 下一步设置安全问题
            SecurityEmailFragment fragment = new SecurityEmailFragment();
            fragment.setStepTitle(R.string.applock_wizard_step_2);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // This step goes on the back stack, so back from the email step returns to the pattern
            // step. commitAllowingStateLoss lets the swap go through even after the activity's
            // state has been saved.
            ft.replace(R.id.container, fragment).addToBackStack(null).commitAllowingStateLoss();
            toolbar.setTitle(fragment.getStepTitle());
            setSupportActionBar(toolbar);
        } else if (step instanceof SecurityEmailFragment) {
            // This branch is reached only after the pattern step has completed. If saving fails, a
            // toast is shown and the wizard stays on the email step so the user can retry.
            securityEmailFragment = (SecurityEmailFragment) step;
            // 完成保存
            boolean saveResult = saveSettings();
            if (saveResult) {
                finishWizard();
            } else {
                Toast.makeText(this, R.string.applock_errror_save_password, Toast.LENGTH_SHORT)
                        .show();
            }

        }
    }

    private void finishWizard() {

        ((AntiVirusApplication) getApplication()).setLockRequired(false);
        // The next screen is the photo vault only when the launching intent's "from" extra equals
        // "imagelock"; any other value, or none, opens the app list.
        Intent intent = new Intent(StartUpWizardActivity.this, "imagelock".equals(getIntent().getStringExtra("from"))
                ? PhotoVaultActivity.class : AppListActivity.class);
        startActivity(intent);

        Handler handler = new Handler();
        // The finish is posted to run 2000 ms later on this thread's looper, so this activity
        // stays alive briefly behind the newly started screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StartUpWizardActivity.this.finish();
            }
        }, 2000);


    }

    /**
     * Returns false only when no lock step has been recorded, and in that case nothing is written.
     * Keypad type 1 is stored for a pattern and 0 for a PIN. The email is stored only when
     * non-null.
     */
    private boolean saveSettings() {
        boolean success = true;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        if (lockStepFragment != null) {
            String pass = lockStepFragment.getPassword();
            if (lockStepFragment instanceof PatternFragment) {
                LockSettings.getInstance(this).savePattern(pass);
                editor.putInt("default_keypad_type", 1);
            } else {
                LockSettings.getInstance(this).savePin(pass);
                editor.putInt("default_keypad_type", 0);
            }

            if (securityEmailFragment != null) {
                String email = securityEmailFragment.getSecurityEmail();
                if (email != null) {
                    editor.putString("security_email", email);
                }
            }


            editor.putString("relock_timeout", String.valueOf(1));
            // commit writes synchronously, so the preferences are already stored when the "theme"
            // broadcast below reaches its local receivers.
            editor.commit();
            Intent intent = new Intent();
            intent.setAction("theme");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            success = false;
        }

        return success;
    }

    @Override
    public void onFragmentReady(Fragment fragment) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
