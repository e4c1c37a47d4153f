/*
 * Drives a paged lock-setup wizard whose page set is chosen from the launching intent: startup
 * (pattern, PIN, security email) or change/reset (pattern and PIN only). The pages call back into
 * onPasswordEntered, onEmailVerified and onSaveRequested. The activity branches on the adapter's
 * class and the current page index. Each secret is entered twice: the first entry is held in
 * firstInput (pattern) or secondInput (PIN), and later entries on that page must equal it; a match
 * either advances or saves. onBackPressed walks these stages in reverse, clearing a held entry
 * before moving back a page. Both fields survive recreation through the instance-state bundle.
 */
package cln.bestclean.optimize.virus.app.lock.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.app.lock.callback.PasswordInputListener;
import cln.bestclean.optimize.virus.app.lock.callback.EmailVerifyListener;
import cln.bestclean.optimize.virus.app.lock.callback.WizardFragmentListener;
import cln.bestclean.optimize.virus.app.lock.core.LockSettings;
import cln.bestclean.optimize.virus.app.lock.core.LockStateHelper;
import cln.bestclean.optimize.virus.app.lock.fragment.WizardPasswordStepFragment;
import cln.bestclean.optimize.virus.app.lock.fragment.WizardSecurityQuestionStepFragment;
import cln.bestclean.optimize.virus.base.LockActivity;

import java.util.ArrayList;
import java.util.List;

public class ThreeStepWizardActivity extends LockActivity implements
        PasswordInputListener, EmailVerifyListener, WizardFragmentListener {

    /**
     * Holds the pattern from the first accepted entry on page 0. While it is non-null, every entry
     * on that page is treated as a confirmation. Only onBackPressed on page 0 resets it to null.
     */
    private String firstInput;
    /**
     * Holds the PIN from the first entry on page 1. While it is non-null, entries on page 1 are
     * confirmations. It is cleared only by back on page 1.
     */
    private String secondInput;

    /**
     * Startup page order is fixed: page 0 is a pattern keypad (type 1), page 1 is a PIN keypad
     * (type 0), and page 2 is the security step. Each page is given its own index.
     * onPasswordEntered and onBackPressed assume exactly this order.
     */
    public static class StartupWizardPagerAdapter extends FragmentListPagerAdapter {

        StartupWizardPagerAdapter(FragmentManager fm) {
            super(fm);

            WizardPasswordStepFragment patternConfirm = new WizardPasswordStepFragment();
            patternConfirm.setPagePosition(0);
            patternConfirm.setMessage(R.string.applock_first_pattern);
            patternConfirm.setKeypadType(1);
            WizardPasswordStepFragment pinConfirm = new WizardPasswordStepFragment();
            pinConfirm.setMessage(R.string.applock_new_pin);
            pinConfirm.setPagePosition(1);
            pinConfirm.setKeypadType(0);
            WizardSecurityQuestionStepFragment security = new WizardSecurityQuestionStepFragment();
            security.setPagePosition(2);
            fragments.add(patternConfirm);
            fragments.add(pinConfirm);
            fragments.add(security);
        }

        @Override
        public int getCount() {
            // This matches the base class except that it skips the null check on the list, which
            // the field initializer already makes non-null.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int pos) {
            return (Fragment) fragments.get(pos);
        }
    }

    /**
     * There are only two pages here, with the step indicators hidden. In this wizard, confirming
     * the PIN on page 1 saves directly, because there is no security page to move to.
     */
    public static class ChangePasswordWizardPagerAdapter extends FragmentListPagerAdapter {

        ChangePasswordWizardPagerAdapter(FragmentManager fm) {
            super(fm);

            WizardPasswordStepFragment patternConfirm = new WizardPasswordStepFragment();
            patternConfirm.setMessage(R.string.applock_first_pattern);
            patternConfirm.setKeypadType(1);
            patternConfirm.setStepsVisibility(View.GONE);
            WizardPasswordStepFragment pinConfirm = new WizardPasswordStepFragment();
            pinConfirm.setMessage(R.string.applock_new_pin);
            pinConfirm.setKeypadType(0);
            pinConfirm.setStepsVisibility(View.GONE);
            fragments.add(patternConfirm);
            fragments.add(pinConfirm);
        }
    }

    /**
     * This uses the same two-page layout as the change wizard. The two differ only in which
     * activity branches run, such as the extra finishWizard calls.
     */
    public static class ResetPasswordWizardPagerAdapter extends FragmentListPagerAdapter {

        ResetPasswordWizardPagerAdapter(FragmentManager fm) {
            super(fm);

            WizardPasswordStepFragment patternConfirm = new WizardPasswordStepFragment();
            patternConfirm.setMessage(R.string.applock_first_pattern);
            patternConfirm.setKeypadType(1);
            patternConfirm.setStepsVisibility(View.GONE);
            WizardPasswordStepFragment pinConfirm = new WizardPasswordStepFragment();
            pinConfirm.setMessage(R.string.applock_new_pin);
            pinConfirm.setKeypadType(0);
            pinConfirm.setStepsVisibility(View.GONE);
            fragments.add(patternConfirm);
            fragments.add(pinConfirm);
        }
    }

    /**
     * Fragments are built once in the subclass constructor, and getItem returns those same
     * instances (or the ones restored in their place). This lets the activity cast getItem results
     * and call them directly.
     */
    static abstract class FragmentListPagerAdapter extends FragmentPagerAdapter {
        /**
         * The lower-bounded wildcard lets Fragment instances be added and set, but reads come back
         * typed as Object, hence the casts in getItem.
         */
        protected List<? super Fragment> fragments = new ArrayList<Fragment>();

        FragmentListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return this.fragments != null ? this.fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int pos) {
            return this.fragments != null ? (Fragment) this.fragments.get(pos) : null;
        }

        /** A page that the fragment manager restored after a rotation takes its instance's place. */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Replacing the list entry makes later getItem calls return the fragment that is
            // actually attached, so setMessage and clearInput reach the visible page after a
            // restore.
            this.fragments.set(position, fragment);
            return fragment;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_step_wizard);
        // The inputs are restored before the adapter is built, so a recreated wizard continues at
        // the same confirmation stage.
        if (savedInstanceState != null) {
            firstInput = savedInstanceState.getString("firstInput");
            secondInput = savedInstanceState.getString("secondInput");
        }
        ViewPager pager = (ViewPager) findViewById(R.id.wizard_pager);
        Intent intent = getIntent();
        FragmentListPagerAdapter pagerAdapter = null;
        if (intent == null) {
            pagerAdapter = new StartupWizardPagerAdapter(getSupportFragmentManager());
        } else {
            // Both the extra's key and its default come from resources. A missing extra therefore
            // yields the startup wizard, the same as a null intent.
            int type = intent.getIntExtra(
                    getResources().getString(R.string.applock_wizard_type),
                    getResources().getInteger(R.integer.applock_startup_wizard));
            if (type == getResources().getInteger(R.integer.applock_startup_wizard)) {
                pagerAdapter = new StartupWizardPagerAdapter(getSupportFragmentManager());
            } else if (type == getResources().getInteger(R.integer.applock_change_password_wizard)) {
                pagerAdapter = new ChangePasswordWizardPagerAdapter(getSupportFragmentManager());
            } else if (type == getResources().getInteger(R.integer.applock_reset_password_wizard)) {
                pagerAdapter = new ResetPasswordWizardPagerAdapter(getSupportFragmentManager());
            }
        }
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                ViewPager pager = (ViewPager) findViewById(R.id.wizard_pager);
                FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) pager.getAdapter();
                if (pagerAdapter instanceof StartupWizardPagerAdapter) {

                } else if (pagerAdapter instanceof ChangePasswordWizardPagerAdapter) {

                } else if (pagerAdapter instanceof ResetPasswordWizardPagerAdapter) {

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onPasswordEntered(String password) {
        ViewPager pager = (ViewPager) findViewById(R.id.wizard_pager);
        int currentItem = pager.getCurrentItem();
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) pager.getAdapter();

        if (pagerAdapter instanceof StartupWizardPagerAdapter) {
            if (currentItem == 0) {
                WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) pagerAdapter
                        .getItem(0);

                // An entry shorter than the integer resource applock_max_password_length is
                // rejected before firstInput is touched, so a short first attempt does not need to
                // be confirmed.
                if (password.length() < this.getResources().getInteger(R.integer.applock_max_password_length)) {
                    fragment.showWrongInput();
                    fragment.setMessage(R.string.applock_error_at_least_4);
                } else {
                    if (firstInput == null) {
                        firstInput = password;
                        fragment.clearInput();
                        fragment.setMessage(R.string.applock_confirm_pattern);
                    } else {
                        if (!firstInput.equals(password)) {
                            fragment.showWrongInput();
                            fragment.setMessage(R.string.applock_try_again);
                        } else {
                            // In the startup wizard a matched pattern moves to the PIN page. A
                            // matched PIN (below) moves to the security page, and saving waits for
                            // that page to call onSaveRequested.
                            pager.setCurrentItem(currentItem + 1);
                        }
                    }

                }
            } else if (currentItem == 1) {
                WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) pagerAdapter
                        .getItem(1);
                if (secondInput == null) {
                    secondInput = password;
                    fragment.clearInput();
                    fragment.setMessage(R.string.applock_confirm_pin);
                } else {
                    if (!secondInput.equals(password)) {
                        fragment.showWrongInput();
                        fragment.setMessage(R.string.applock_error_wrong_pin);
                    } else {
                        pager.setCurrentItem(currentItem + 1);
                    }
                }
            }

        } else if (pagerAdapter instanceof ChangePasswordWizardPagerAdapter) {
            if (currentItem == 0) {
                WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) pagerAdapter
                        .getItem(0);

                if (password.length() < this.getResources().getInteger(R.integer.applock_max_password_length)) {
                    fragment.showWrongInput();
                    fragment.setMessage(R.string.applock_error_at_least_4);
                } else {
                    if (firstInput == null) {
                        firstInput = password;
                        fragment.clearInput();
                        fragment.setMessage(R.string.applock_confirm_pattern);
                    } else {
                        if (!firstInput.equals(password)) {
                            fragment.showWrongInput();
                            fragment.setMessage(R.string.applock_try_again);
                        } else {
                            pager.setCurrentItem(currentItem + 1);
                        }
                    }

                }
            } else if (currentItem == 1) {
                WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) pagerAdapter
                        .getItem(1);
                if (secondInput == null) {
                    secondInput = password;
                    fragment.clearInput();
                    fragment.setMessage(R.string.applock_confirm_pin);
                } else {
                    if (!secondInput.equals(password)) {
                        fragment.showWrongInput();
                        fragment.setMessage(R.string.applock_error_wrong_pin);
                    } else {
                        // In the change wizard, a confirmed PIN saves at once. The PIN fragment is
                        // passed as the step, but the change branch of onSaveRequested does not
                        // read it.
                        onSaveRequested(fragment);
                    }
                }
            }

        } else if (pagerAdapter instanceof ResetPasswordWizardPagerAdapter) {
            if (currentItem == 0) {
                WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) pagerAdapter
                        .getItem(0);

                if (password.length() < this.getResources().getInteger(R.integer.applock_max_password_length)) {
                    fragment.showWrongInput();
                    fragment.setMessage(R.string.applock_error_at_least_4);
                } else {
                    if (firstInput == null) {
                        firstInput = password;
                        fragment.clearInput();
                        fragment.setMessage(R.string.applock_confirm_pattern);
                    } else {
                        if (!firstInput.equals(password)) {
                            fragment.showWrongInput();
                            fragment.setMessage(R.string.applock_try_again);
                        } else {
                            pager.setCurrentItem(currentItem + 1);
                        }
                    }

                }
            } else if (currentItem == 1) {
                WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) pagerAdapter
                        .getItem(1);
                if (secondInput == null) {
                    secondInput = password;
                    fragment.clearInput();
                    fragment.setMessage(R.string.applock_confirm_pin);
                } else {
                    if (!secondInput.equals(password)) {
                        fragment.showWrongInput();
                        fragment.setMessage(R.string.applock_error_wrong_pin);
                    } else {
                        // The reset wizard also saves as soon as the PIN is confirmed, just like
                        // the change wizard.
                        onSaveRequested(fragment);
                    }
                }
            }

        }

    }

    @Override
    public void onBackPressed() {
        ViewPager pager = (ViewPager) findViewById(R.id.wizard_pager);
        int currentItem = pager.getCurrentItem();

        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) pager.getAdapter();
        Fragment item = pagerAdapter.getItem(currentItem);


        if (pagerAdapter instanceof StartupWizardPagerAdapter) {
            if (currentItem == 2) {
                // secondInput is kept when returning from the security page. The PIN page
                // therefore shows its confirm prompt, and the next PIN is compared with the stored
                // one.
                WizardPasswordStepFragment pinFragment = (WizardPasswordStepFragment) pagerAdapter.getItem(1);
                pinFragment.setMessage(R.string.applock_confirm_pin);
                pinFragment.clearInput();
                pager.setCurrentItem(1);
            } else if (currentItem == 1) {
                if (secondInput != null) {
                    secondInput = null;
                    WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) item;
                    fragment.setMessage(R.string.applock_first_pin);
                    fragment.clearInput();
                } else {
                    // Moving back from the PIN page keeps firstInput. The pattern page shows its
                    // confirm prompt, so the next pattern must match the first one rather than
                    // start over.
                    WizardPasswordStepFragment patternFragment = (WizardPasswordStepFragment) pagerAdapter.getItem(0);
                    patternFragment.setMessage(R.string.applock_confirm_pattern);
                    patternFragment.clearInput();
                    pager.setCurrentItem(0);
                }
            } else if (currentItem == 0) {
                if (firstInput != null) {
                    firstInput = null;
                    WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) item;
                    fragment.setMessage(R.string.applock_first_pattern);
                    fragment.clearInput();
                } else {
                    super.onBackPressed();
                }
            }
        } else if (pagerAdapter instanceof ChangePasswordWizardPagerAdapter) {
            if (currentItem == 1) {
                if (secondInput != null) {
                    secondInput = null;
                    WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) item;
                    fragment.setMessage(R.string.applock_first_pin);
                    fragment.clearInput();
                } else {
                    WizardPasswordStepFragment patternFragment = (WizardPasswordStepFragment) pagerAdapter.getItem(0);
                    patternFragment.setMessage(R.string.applock_confirm_pattern);
                    patternFragment.clearInput();
                    pager.setCurrentItem(0);
                }
            } else if (currentItem == 0) {
                if (firstInput != null) {
                    firstInput = null;
                    WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) item;
                    fragment.setMessage(R.string.applock_first_pattern);
                    fragment.clearInput();
                } else {
                    super.onBackPressed();

                }
            }
        } else if (pagerAdapter instanceof ResetPasswordWizardPagerAdapter) {
            if (currentItem == 1) {
                if (secondInput != null) {
                    secondInput = null;
                    WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) item;
                    fragment.setMessage(R.string.applock_first_pin);
                    fragment.clearInput();
                } else {
                    WizardPasswordStepFragment patternFragment = (WizardPasswordStepFragment) pagerAdapter.getItem(0);
                    patternFragment.setMessage(R.string.applock_confirm_pattern);
                    patternFragment.clearInput();
                    pager.setCurrentItem(0);
                }
            } else if (currentItem == 0) {
                if (firstInput != null) {
                    firstInput = null;
                    WizardPasswordStepFragment fragment = (WizardPasswordStepFragment) item;
                    fragment.setMessage(R.string.applock_first_pattern);
                    fragment.clearInput();
                } else {
                    super.onBackPressed();
                    // The reset wizard additionally calls finishWizard after the default back
                    // handling.
                    finishWizard();
                }
            } else if (currentItem == 1) {
                pager.setCurrentItem(0);
            } else if (currentItem == 0) {
                super.onBackPressed();
                finishWizard();
            }
        }

    }

    private void finishWizard() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        LockStateHelper.update(this);

        ViewPager pager = (ViewPager) findViewById(R.id.wizard_pager);
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) pager.getAdapter();
        if (pagerAdapter instanceof StartupWizardPagerAdapter) {

        } else if (pagerAdapter instanceof ChangePasswordWizardPagerAdapter) {

        } else if (pagerAdapter instanceof ResetPasswordWizardPagerAdapter) {

        }
    }

    @Override
    public void onSaveRequested(Fragment step) {
        ViewPager pager = (ViewPager) findViewById(R.id.wizard_pager);
        int currentItem = pager.getCurrentItem();
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) pager.getAdapter();
        if (pagerAdapter instanceof StartupWizardPagerAdapter) {
            String email = ((EditText) step.getView().findViewById(R.id.security_email)).getText().toString().trim();
            LockSettings.getInstance(this).savePin(secondInput);
            LockSettings.getInstance(this).savePattern(firstInput);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("security_email", email);
            // apply writes asynchronously. The in-memory preferences reflect the new email
            // immediately, but the disk write may finish later.
            editor.apply();
            setResult(RESULT_OK);
            this.finish();
            // Code after finish() still runs, because finish only schedules the activity's
            // teardown. The refresh broadcast is therefore sent, with the action
            // "AppListActivity.need_refresh", built from the class's simple name.
            Intent intent = new Intent();
            intent.setAction(AppListActivity.class.getSimpleName() + ".need_refresh");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (pagerAdapter instanceof ChangePasswordWizardPagerAdapter) {
            LockSettings.getInstance(this).savePin(secondInput);
            LockSettings.getInstance(this).savePattern(firstInput);
            setResult(RESULT_OK);
            this.finish();
        } else if (pagerAdapter instanceof ResetPasswordWizardPagerAdapter) {
            LockSettings.getInstance(this).savePin(secondInput);
            LockSettings.getInstance(this).savePattern(firstInput);
            setResult(RESULT_OK);
            this.finish();
            finishWizard();
        }
    }

    @Override
    public void onEmailVerified(String securityEmail) {

        ViewPager pager = (ViewPager) findViewById(R.id.wizard_pager);
        int currentItem = pager.getCurrentItem();
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) pager.getAdapter();
        String email = PreferenceManager.getDefaultSharedPreferences(ThreeStepWizardActivity.this).getString("security_email", "");
        if (securityEmail.equals(email)) {
            pager.setCurrentItem(2);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("firstInput", firstInput);
        outState.putString("secondInput", secondInput);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
