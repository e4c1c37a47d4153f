/*
 * Shows a full-screen lock over another app until the user enters the stored pattern or numeric
 * password. Building the view inflates the layout and places one keypad in the container, either
 * pattern or numeric, themed from a JSON string in default shared preferences or plain.
 * applyKeypad is the single path that swaps keypads, and it writes the chosen type back to
 * "default_keypad_type". Keypads report input through validatePassword, which compares it with
 * LockSettings, plays the exit animation, sends a local success broadcast and saves the keypad
 * type. While attached, the view listens for system-dialog-close broadcasts to hide itself and for
 * local settings broadcasts to update the live keypad; becoming GONE rebuilds the keypad from
 * preferences.
 */
package cln.bestclean.optimize.virus.app.lock.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cln.bestclean.optimize.virus.AntiVirusApplication;
import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.app.lock.activity.ResetPasswordActivity;
import cln.bestclean.optimize.virus.app.lock.a.KeypadFeedback;
import cln.bestclean.optimize.virus.app.lock.a.NumberKeypad;
import cln.bestclean.optimize.virus.app.lock.a.PatternKeypad;
import cln.bestclean.optimize.virus.app.lock.b.PasswordInputListener;
import cln.bestclean.optimize.virus.app.lock.core.DeviceChecker;
import cln.bestclean.optimize.virus.app.lock.core.LockSettings;
import cln.bestclean.optimize.virus.app.lock.core.LockStateHelper;
import cln.bestclean.optimize.virus.app.lock.core.LockManager;
import cln.bestclean.optimize.virus.app.lock.c.ThemeDrawables;
import cln.bestclean.optimize.virus.app.lock.entity.NumberEntity;
import cln.bestclean.optimize.virus.app.lock.entity.PatternEntity;
import cln.bestclean.optimize.virus.app.lock.service.DetectorService;
import cln.bestclean.optimize.virus.view.PasswordKeypadView;
import cln.bestclean.optimize.virus.view.ThemeLockPatternView;
import cln.bestclean.optimize.virus.view.ThemePasswordKeypadView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class LockScreenView extends RelativeLayout implements PasswordInputListener {
    /**
     * Set to true on every correct password and shared by all instances; nothing in this class
     * sets it back to false.
     */
    public static boolean unlocked = false;
    /**
     * Package of the app being guarded, set by setLockTarget and sent as an extra in the success
     * broadcast.
     */
    private String lockPackage;
    private String lockActivity;
    /**
     * The keypad currently in the container. applyKeypad replaces it, and SettingsReceiver and
     * refreshToggleLabel read its type.
     */
    private View keypadView;
    /**
     * Null whenever the receiver is not registered; the register and unregister methods rely on
     * this to avoid double registration.
     */
    private HomeWatcherReceiver homeWatcher = null;
    /**
     * Both animations are built once at the end of initLayout, so animateOut always takes its
     * layout-animation branch after construction.
     */
    AnimationSet fadeAnimation = null;
    LayoutAnimationController layoutAnimation = null;
    /**
     * Registered with LocalBroadcastManager on attach and cleared on detach; null means not
     * registered.
     */
    private SettingsReceiver settingsReceiver;
    /**
     * Popup menu holding the forget-password and change-keypad entries; it starts GONE and is
     * toggled by the "more" button.
     */
    private LinearLayout menuLayout;

    /**
     * Only the one-argument constructor exists, so the view is built in code; XML inflation would
     * need the two-argument form.
     */
    public LockScreenView(Context context) {
        super(context);
        initLayout();
    }

    /**
     * Returns true without calling super, so every key event is consumed here and none reaches the
     * keypad or other children.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acting only on ACTION_UP makes one press of Back trigger a single exit, not one for the
        // down and one for the up event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

            // back按钮返回到Home界面
            Context context = getContext();
            ((AntiVirusApplication) getContext().getApplicationContext()).onLockScreenExit();
            // The HOME intent sends the user to the launcher instead of revealing the locked app
            // underneath.
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity.
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            // Runs after the launcher intent has been sent.
            LockStateHelper.handleBackKey(getContext());
            if (!(((LinearLayout) findViewById(R.id.container)).getChildAt(0) instanceof PatternKeypad)) {
            }
        }

        // Consumed in every case, including keys other than Back.
        return true;
    }

    /**
     * 淡出动画后隐藏锁屏
     */
    public void animateOut(View view) {
        // The fade's end listener resets alpha and sets the view GONE, so hiding finishes about
        // 600 ms after this call: 100 ms delay plus the 500 ms fade.
        if (layoutAnimation != null) {
            setLayoutAnimation(layoutAnimation);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLayoutAnimation();
                }
            }, 100);
        } else {
            // Without an animation the view is hidden after the same 100 ms delay, with no fade.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Alpha is reset before hiding so the next time the view is shown it is fully
                    // opaque.
                    LockScreenView.this.setAlpha(1.0f);
                    LockScreenView.this.setVisibility(GONE);
                }
            }, 100);
        }
    }

    /**
     * Static, so it holds no hidden reference to an outer instance; the owner passed in must be a
     * LockScreenView because onReceive casts it.
     */
    static public class HomeWatcherReceiver extends BroadcastReceiver {
        private View owner;

        HomeWatcherReceiver(View view) {
            owner = view;
            // Read once when the receiver is built. A change in DeviceChecker is only seen after
            // unregister clears the field and a new receiver is created.
            recentsLocked = DeviceChecker.isRecentsLocked();
        }

        private boolean recentsLocked;

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // The filter only admits ACTION_CLOSE_SYSTEM_DIALOGS, so the other branch never runs
            // in practice.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // The platform puts a "reason" extra on this broadcast. Home key and voice
                // interaction hide the lock; recents hides it only when recents are not locked;
                // lock, assist and global actions leave it shown.
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    ((LockScreenView) owner).animateOut(owner);
                } else if ("recentapps".equals(reason)) {
                    // When recents are locked the lock stays over the recents screen instead of
                    // fading out.
                    if (!recentsLocked) {
                        ((LockScreenView) owner).animateOut(owner);
                    }
                } else if ("lock".equals(reason)) {
                } else if ("assist".equals(reason)) {
                } else if ("voiceinteraction".equals(reason)) {
                    ((LockScreenView) owner).animateOut(owner);
                } else if ("globalactions".equals(reason)) {
                }
            } else {
            }

        }
    }

    /**
     * Called from both onAttachedToWindow and onVisibilityChanged(VISIBLE); the null check makes
     * the second call a no-op.
     */
    private void registerHomeWatcher(Context context) {
        if (homeWatcher == null) {
            homeWatcher = new HomeWatcherReceiver(this);
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(homeWatcher, filter);
        }
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver it does not know.
     * The exception is logged and the field is cleared anyway, so a later register starts fresh.
     */
    private void unregisterHomeWatcher(Context context) {
        if (homeWatcher != null) {
            try {
                context.unregisterReceiver(homeWatcher);
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
            homeWatcher = null;
        }
    }

    /**
     * Both receivers are registered on attach so the lock reacts to Home and settings changes as
     * soon as it is in a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerHomeWatcher(getContext());
        registerSettingsReceiver();
    }

    /**
     * Receivers are removed before super so no broadcast reaches a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        unregisterHomeWatcher(getContext());
        unregisterSettingsReceiver();
        super.onDetachedFromWindow();

    }


    /**
     * lockActivity is only stored here; lockPackage is read again when the password is accepted.
     */
    public void setLockTarget(String lockPackage, String lockActivity) {
        this.lockPackage = lockPackage;
        this.lockActivity = lockActivity;
    }


    /**
     * This is also called when an ancestor changes visibility, with that ancestor's new value in
     * visibility.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // INVISIBLE falls through both branches and only reaches super.
        if (visibility == View.VISIBLE) {
            // The home watcher is registered again because going GONE removed it.
            registerHomeWatcher(getContext());
        } else if (visibility == View.GONE) {
            // Hiding drops the home watcher and rebuilds the keypad. The new keypad is a fresh
            // view, so any half-entered pattern or digits are gone the next time the lock appears.
            unregisterHomeWatcher(getContext());
            LinearLayout container = ((LinearLayout) findViewById(R.id.container));
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

            // A missing value defaults to 1, the pattern keypad; only 0 selects numeric.
            if (defaultSharedPreferences.getInt("default_keypad_type", 1) == 0) {
                String num = defaultSharedPreferences.getString("num_theme", null);
                // A null theme string makes applyKeypad build the plain keypad.
                applyKeypad(getContext(), container, num, 0);
            } else {

                String pattern = defaultSharedPreferences.getString("pattern_theme", null);
                applyKeypad(getContext(), container, pattern, 1);
            }

        }
        // super runs after the rebuild, whichever branch was taken.
        super.onVisibilityChanged(changedView, visibility);
    }


    /**
     * Inflates the layout and builds the first keypad from preferences. It then hides the menu,
     * sets up the "more" button and tap-outside-to-close, and prepares the 500 ms fade that
     * animateOut uses.
     */
    private void initLayout() {
        final Context context = getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The two-argument inflate attaches the layout to this view, so the findViewById calls
        // below search it.
        inflater.inflate(R.layout.lock_screen_layout, this);


        final LinearLayout container = (LinearLayout) findViewById(R.id.container);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Same default as elsewhere: an unset type means pattern.
        int type = pref.getInt("default_keypad_type", 1);
        String themeName;
        if (type == 0) {
            themeName = pref.getString("num_theme", null);
        } else {
            themeName = pref.getString("pattern_theme", null);
        }
        // applyKeypad also writes the type back to preferences, so a first launch stores 1.
        applyKeypad(context, container, themeName, type);

        menuLayout = (LinearLayout) findViewById(R.id.menu);
        // The menu is hidden at start; the "more" click listener shows it with a scale animation.
        menuLayout.setVisibility(GONE);


        String email = pref.getString("security_email", null);
        String patternPassword = LockSettings.getInstance(context).getPatternPassword();
        String numberPassword = LockSettings.getInstance(context).getNumberPassword();
        // "More" is shown when a security email exists or both passwords are set. For example, no
        // email and only a pattern password hides it; an email with no numeric password shows it.
        if (TextUtils.isEmpty(email) && (TextUtils.isEmpty(numberPassword) || TextUtils.isEmpty(patternPassword))) {
            findViewById(R.id.more).setVisibility(GONE);
            System.out.println("不显示----------------");
        } else {
            System.out.println("显示----------------");
            findViewById(R.id.more).setVisibility(VISIBLE);
        }
        // The listener reads preferences and passwords again on every click, so the menu reflects
        // values changed after construction.
        findViewById(R.id.more).
                setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Kept final because the inner change-keypad listener reads it
                                // later.
                                final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(v.getContext());
                                //重新设置密码
                                String securityAnswer = pref.getString("security_answer", null);
                                //邮件重置
                                String security_email = pref.getString("security_email", null);
                                String patternPassword = LockSettings.getInstance(context).getPatternPassword();
                                String numberPassword = LockSettings.getInstance(context).getNumberPassword();

                                // isShown also checks ancestors, so the menu counts as open only
                                // while this view is on screen too.
                                if (menuLayout.isShown()) {
                                    // Shrinks the menu to zero over 200 ms. It is only set GONE at
                                    // the end so it stays visible while it shrinks.
                                    PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("scaleY", 1, 0);
                                    PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleX", 1, 0);

                                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(menuLayout, holder1, holder2);
                                    animator.setDuration(200);
                                    animator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            menuLayout.setVisibility(View.GONE);
                                        }
                                    });
                                    animator.start();


                                } else {
                                    // Grows the menu from zero. It is made VISIBLE at the start so
                                    // the growth is seen; isShown is then true for the next click.
                                    PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
                                    PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
                                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(menuLayout, holder1, holder2);
                                    animator.setDuration(200);
                                    animator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            super.onAnimationStart(animation);
                                            menuLayout.setVisibility(View.VISIBLE);
                                        }
                                    });

                                    animator.start();
                                }

                                // "Forget password" is offered when either a security answer or a
                                // security email is set; it is hidden only when both are null or
                                // empty.
                                if (securityAnswer == null || securityAnswer.isEmpty()) {
                                    if (security_email == null || security_email.isEmpty()) {
                                        findViewById(R.id.forget_password).setVisibility(GONE);
                                    } else {
                                        findViewById(R.id.forget_password).setVisibility(VISIBLE);
                                    }
                                } else {
                                    findViewById(R.id.forget_password).setVisibility(VISIBLE);
                                }
                                // Switching keypads makes sense only when both passwords exist,
                                // because validatePassword compares against the password of the
                                // keypad on screen.
                                if (numberPassword != null && !numberPassword.isEmpty()
                                        && patternPassword != null && !patternPassword.isEmpty()) {
                                    findViewById(R.id.change_keypad).setVisibility(VISIBLE);
                                } else {
                                    findViewById(R.id.change_keypad).setVisibility(GONE);
                                }

                                //根据keypadType设置对应的title
                                if ((((LinearLayout) findViewById(R.id.container)).getChildAt(0) instanceof PatternKeypad)) {
                                    ((TextView) findViewById(R.id.change_keypad)).setText(R.string.applock_numeric_keypad);
                                } else {
                                    ((TextView) findViewById(R.id.change_keypad)).setText(R.string.applock_gesture_keypad);
                                }

                                // setOnClickListener replaces the previous listener, so clicking
                                // "more" repeatedly does not stack handlers.
                                findViewById(R.id.forget_password).

                                        setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // FLAG_ACTIVITY_NEW_TASK is needed because context
                                                // is the view's context, not necessarily an
                                                // Activity.
                                                Intent intent = new Intent(context, ResetPasswordActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(intent);
                                                // The menu and the lock are both hidden; going GONE
                                                // also rebuilds the keypad through
                                                // onVisibilityChanged.
                                                findViewById(R.id.menu).setVisibility(GONE);
                                                setVisibility(View.GONE);
                                            }
                                        });

                                // The label set just above and the keypad this handler builds are
                                // opposites, so the menu always offers the type not shown.
                                findViewById(R.id.change_keypad).

                                        setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The stored type, not the child view, decides the
                                                // switch. applyKeypad then stores the new type, so a
                                                // second click flips back. For example, stored 0
                                                // builds the pattern keypad with pattern_theme and
                                                // stores 1.
                                                LinearLayout container = (LinearLayout) findViewById(R.id.container);
                                                //如果默认是数字键盘
                                                if (pref.getInt("default_keypad_type", 1) == 0) {
                                                    String pattern = pref.getString("pattern_theme", null);
                                                    applyKeypad(context, container, pattern, 1);
                                                } else {
                                                    String num = pref.getString("num_theme", null);
                                                    applyKeypad(context, container, num, 0);

                                                }
                                                // The menu is hidden directly here, without the
                                                // shrink animation.
                                                findViewById(R.id.menu).setVisibility(GONE);
                                            }
                                        });
                            }
                        }

                );
        // Taps on the lock background close an open menu. Taps on child views such as the keypad
        // are handled by those views and do not reach here.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuLayout.isShown()) {
                    PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("scaleY", 1, 0);
                    PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleX", 1, 0);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(menuLayout, holder1, holder2);
                    animator.setDuration(200);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            menuLayout.setVisibility(GONE);
                        }
                    });
                    // Nothing happens when the menu is already closed.
                    animator.start();
                }
            }
        });

        // Passing true makes the set's interpolator apply to all its animations; only the fade is
        // added.
        fadeAnimation = new AnimationSet(true);
        fadeAnimation.addAnimation(new AlphaAnimation(1.0f, 0.0f));

        // The 500 ms set here applies to the fade, so every animateOut call fades over half a
        // second after its 100 ms delay.
        fadeAnimation.setDuration(500);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Alpha is reset before GONE so the next show is opaque.
                LockScreenView.this.setAlpha(1.0f);
                LockScreenView.this.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // animateOut installs this controller and starts it; the fade is applied to the view's
        // children.
        layoutAnimation = new LayoutAnimationController(fadeAnimation);
    }

    /**
     * type 1 builds a pattern keypad; any other value builds a numeric one. The container always
     * ends with exactly one child, the new keypad, which validatePassword and the menu read with
     * getChildAt(0).
     */
    private void applyKeypad(final Context context, final LinearLayout container, String themeName, final int type) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        // Old keypads are removed first so the container never holds two and child 0 is always the
        // current one.
        container.removeAllViews();
        if (type == 1) {
            if (themeName != null) {
                keypadView = createThemedPatternView(container, context);
                // If the theme cannot be applied, the stored pattern theme is cleared and a plain
                // pattern view replaces the themed one, so later builds skip the broken theme.
                if (!applyPatternTheme((ThemeLockPatternView) keypadView, themeName)) {
                    // Only staged on the editor; the apply() call below commits it together with
                    // the type.
                    edit.putString("pattern_theme", null);
                    keypadView = null;
                    keypadView = createPatternView(container, context);
                }
            } else {
                keypadView = createPatternView(container, context);
            }
            // Records the type just built, so the next lock and the change-keypad toggle start
            // from it.
            edit.putInt("default_keypad_type", 1).apply();
            // Both pattern views built above are expected to implement PatternKeypad; this cast
            // and the listener setup depend on it.
            PatternKeypad patternKeypad = (PatternKeypad) keypadView;
            configurePatternView(context, patternKeypad);
        } else {
            if (themeName != null) {
                keypadView = createThemedNumberKeypad(container, context);
                // Same fallback for numeric: the broken num_theme is cleared and a plain keypad is
                // built.
                if (!applyNumberTheme((ThemePasswordKeypadView) keypadView, themeName)) {
                    edit.putString("num_theme", null);
                    keypadView = null;
                    keypadView = createNumberKeypad(container, context);
                }
            } else {
                keypadView = createNumberKeypad(container, context);
            }
            // Commits type 0 along with any cleared num_theme.
            edit.putInt("default_keypad_type", 0).apply();
            // Both numeric views built above are expected to implement NumberKeypad.
            NumberKeypad numberKeypad = (NumberKeypad) keypadView;
            configureNumberKeypad(context, numberKeypad);
        }
        container.addView(keypadView);
        // Keeps the change-keypad label in step with the keypad just built, even when the menu is
        // never opened.
        refreshToggleLabel();
    }

    @NonNull
    private TextView refreshToggleLabel() {
        TextView changeKeypad = (TextView) findViewById(R.id.change_keypad);
        if (keypadView instanceof PatternKeypad) {
            changeKeypad.setText(R.string.applock_numeric_keypad);
        } else {
            changeKeypad.setText(R.string.applock_gesture_keypad);
        }
        return changeKeypad;
    }

    /**
     * The padding is cleared here; the background is left to applyNumberTheme, which sets it only
     * on success.
     */
    private View createThemedNumberKeypad(LinearLayout container, Context context) {
        ThemePasswordKeypadView numberKeypad = new ThemePasswordKeypadView(context);
        container.setPadding(0, 0, 0, 0);
        return numberKeypad;
    }

    /**
     * Wires this view as the password listener and copies the vibration and random-keyboard
     * preferences onto the new keypad.
     */
    private KeypadFeedback configureNumberKeypad(Context context, NumberKeypad numberKeypad) {
        numberKeypad.setOnValidatePasswordListener(this);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        numberKeypad.setTactileFeedbackEnabled(pref.getBoolean("vibration_feedback", false));
        boolean randomKeyboard = pref.getBoolean("random_keyboard", false);
        // setRandomKeyboard is called only for true, so a new keypad keeps its own default order
        // when the setting is off.
        if (randomKeyboard) {
            numberKeypad.setRandomKeyboard(randomKeyboard);
        }
        return numberKeypad;
    }

    @NonNull
    private View createPatternView(LinearLayout container, Context context) {
        findViewById(R.id.background).setBackgroundDrawable(getResources().getDrawable(R.drawable.lock_background));
        LockPatternView patternView = new LockPatternView(context);
        patternView.setNormalColorResourceId(R.color.normal_color);
        patternView.setHightlightColorResourceId(R.color.normal_color);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The side padding centers a 280 dp column. For example, at density 2.0, 280 dp is 560 px;
        // on a 1080 px wide screen each side gets (1080 - 560) / 2 = 260 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, dm);
        padding = (dm.widthPixels - padding) / 2;
        container.setPadding(padding, 0, padding, 0);
        return patternView;
    }

    /**
     * Copies the pattern-visibility and vibration preferences onto the new pattern keypad.
     */
    private PatternKeypad configurePatternView(Context context, PatternKeypad patternKeypad) {
        patternKeypad.setOnValidatePasswordListener(this);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Stealth mode is the inverse of "pattern_visible". The default true leaves the drawn path
        // visible.
        patternKeypad.setInStealthMode(!pref.getBoolean("pattern_visible", true));
        patternKeypad.setTactileFeedbackEnabled(pref.getBoolean("vibration_feedback", false));
        return patternKeypad;
    }

    @NonNull
    private View createNumberKeypad(LinearLayout container, Context context) {
        findViewById(R.id.background).setBackgroundDrawable(getResources().getDrawable(R.drawable.lock_background));
        PasswordKeypadView keypad = new PasswordKeypadView(context);
        keypad.setLLBack(getResources().getColor(android.R.color.transparent));
        keypad.setTextColor(getResources().getColor(R.color.normal_color));
        keypad.setDeleteImageViewColor(getResources().getColor(R.color.normal_color));
        // The horizontal padding a pattern view may have left is cleared so the numeric keypad
        // spans the full width.
        container.setPadding(0, 0, 0, 0);
        return keypad;
    }

    /**
     * Chooses the stored password by the type of the keypad on screen, not by the stored type. A
     * null stored password never equals the input, so it counts as wrong.
     */
    @Override
    public void validatePassword(String password) {
        View keypad = ((LinearLayout) findViewById(R.id.container)).getChildAt(0);
        Context context = getContext();
        LockSettings settings = LockSettings.getInstance(context);
        String key = keypad instanceof PatternKeypad ? settings.getPatternPassword() : settings.getNumberPassword();
        KeypadFeedback keypadFeedback = null;
        if (keypad instanceof KeypadFeedback) {
            keypadFeedback = (KeypadFeedback) keypad;
        }


        if (password.equals(key)) {
            unlocked = true;
            // On success the whole view scales to 2x around its center while fading out over 500
            // ms; the end listener hides it and restores alpha.
            AnimationSet switchAppAnim = new AnimationSet(true);
            switchAppAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            switchAppAnim.addAnimation(scaleAnimation);
            switchAppAnim.addAnimation(new AlphaAnimation(1.0f, 0.0f));
            switchAppAnim.setDuration(500);
            switchAppAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The isShown check skips setVisibility when the view was already hidden, for
                    // example by the Home key during the animation.
                    if (isShown()) setVisibility(GONE);
                    setAlpha(1.0f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            LayoutAnimationController layoutAnimation = new LayoutAnimationController(switchAppAnim);
            setLayoutAnimation(layoutAnimation);
            startLayoutAnimation();
            // The local broadcast carries the package that was unlocked, so in-process listeners
            // can let that app through.
            Intent intent = new Intent().setAction("com.androapplite.applock.applicationpassedtest").putExtra("com.androapplite.applock.extra.package.name", lockPackage);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            //将用户选中的解锁界面保存起来
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = pref.edit();
            // The keypad just used becomes the default for the next lock, even if the user
            // switched away from the stored type.
            if (keypad instanceof PatternKeypad) {
                edit.putInt("default_keypad_type", 1);
            } else {
                edit.putInt("default_keypad_type", 0);
            }
            edit.apply();

            // 从notification进入时,停止锁服务并显示解锁的notification
            String flag = (String) getTag(R.id.applock_show_lock_view_from);
            // The tag marks a lock shown from a notification. In that case the detector service is
            // stopped and not kept alive, and the tag is cleared so later unlocks skip this
            // branch.
            if (flag != null && flag.equals("notification")) {
                System.out.println("停止了服务,并且显示解锁的notification--------》");
                DetectorService.keepAlive = false;
                LockSettings.getInstance(context).setDetectorAllowed(false);
                context.stopService(new Intent(context, DetectorService.class));
                LockManager.showPermissionNotification(context);
                setTag(R.id.applock_show_lock_view_from, null);
            }
            // The keypad gets its success feedback last, after the animation has started and the
            // broadcast has been sent.
            keypadFeedback.onPasswordCorrect();

        } else {
            // Only the keypad's wrong-password feedback runs; the lock stays and nothing is
            // stored.
            keypadFeedback.onPasswordWrong();
        }
    }

    /**
     * The incoming configuration is changed in place to portrait before super sees it, so this
     * view always handles configuration changes as portrait.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        // 始终按竖屏处理配置变化
        newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Same centered 280 dp column as the plain pattern view. The background is left to
     * applyPatternTheme, which sets it only on success.
     */
    private ThemeLockPatternView createThemedPatternView(LinearLayout container, Context context) {
        ThemeLockPatternView themeLockPatternView = new ThemeLockPatternView(context);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, dm);
        padding = (dm.widthPixels - padding) / 2;
        container.setPadding(padding, 0, padding, 0);
        return themeLockPatternView;
    }

    /**
     * Returns true only when the JSON parses and all three images load; in that case the
     * background, node images, line color and line size are applied. A null theme returns false.
     */
    private boolean applyPatternTheme(ThemeLockPatternView themeLockPatternView, String theme) {
        if (theme != null) {
            try {

                Context context = getContext();
                // A JSON syntax error or a wrong top-level shape throws one of the two caught
                // exceptions and ends in false.
                PatternEntity themeEntity = new Gson().fromJson(theme, new TypeToken<PatternEntity>() {
                }.getType());
                Drawable backgroundDrawable = ThemeDrawables.loadDrawable(context, themeEntity.getThemeId(), themeEntity.getBgImagePath());
                Drawable defaultDrawable = ThemeDrawables.loadDrawable(context, themeEntity.getThemeId(), themeEntity.getNumberInfo().getDefaultbgfilePath());
                Drawable selectedDrawable = ThemeDrawables.loadDrawable(context, themeEntity.getThemeId(), themeEntity.getNumberInfo().getSelectedbgfilePath());

                // All three images must load. Otherwise the loaded ones have their callbacks
                // cleared so the discarded drawables hold no view reference, and the method
                // returns false.
                if (backgroundDrawable != null && defaultDrawable != null && selectedDrawable != null) {
                    findViewById(R.id.background).setBackgroundDrawable(backgroundDrawable);
                    themeLockPatternView.setNormalDrawable(defaultDrawable);
                    themeLockPatternView.setSelectedDrawable(selectedDrawable);
                    // r, b and g are read in that order but passed to Color.argb as alpha, r, g,
                    // b. For example, alpha 255, r 255, g 0, b 0 gives opaque red.
                    int r = themeEntity.getDrawlineColor().getR();
                    int b = themeEntity.getDrawlineColor().getB();
                    int g = themeEntity.getDrawlineColor().getG();


                    themeLockPatternView.setPathColor(Color.argb(themeEntity.getDrawlineColor().getAlpha(), r, g, b));
                    themeLockPatternView.setPathSize(themeEntity.getDrawLineSize());

                    return true;
                } else {
                    if (backgroundDrawable != null) {
                        backgroundDrawable.setCallback(null);
                    }
                    if (defaultDrawable != null) {
                        defaultDrawable.setCallback(null);
                    }
                    if (selectedDrawable != null) {
                        selectedDrawable.setCallback(null);
                    }
                    return false;
                }
            } catch (IllegalStateException | JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns true only when the background, both delete-key images and every indicator and number
     * image pair load. Any missing image returns false, and applyKeypad then falls back to the
     * plain keypad, whose builder resets the background.
     */
    private boolean applyNumberTheme(ThemePasswordKeypadView passwordKeypadView, String theme) {
        try {
            if (theme != null) {
                Context context = getContext();
                NumberEntity themeEntity = new Gson().fromJson(theme, new TypeToken<NumberEntity>() {
                }.getType());
                Drawable backgroundDrawable = ThemeDrawables.loadDrawable(context, themeEntity.getThemeId(), themeEntity.getBgImagePath());
                Drawable canceNormalImgPathDrawable = ThemeDrawables.loadDrawable(context, themeEntity.getThemeId(), themeEntity.getNumberInfo().getCancelNormalfilePath());
                Drawable cancelPressImgPathDrawable = ThemeDrawables.loadDrawable(context, themeEntity.getThemeId(), themeEntity.getNumberInfo().getCancelPressfilePath());
                // The background and delete image are applied before the loops. If a later pair
                // fails, the themed keypad is discarded by the fallback.
                if (backgroundDrawable != null && canceNormalImgPathDrawable != null && cancelPressImgPathDrawable != null) {
                    findViewById(R.id.background).setBackgroundDrawable(backgroundDrawable);
                    passwordKeypadView.setDeleteImage(ThemeDrawables.createPair(canceNormalImgPathDrawable, cancelPressImgPathDrawable));
                    List<ThemeDrawables.DrawablePair> indicatorDrawablePairs = new ArrayList<>();
                    List<NumberEntity.NumberInfoBean.IndicatorInfosBean> indicatorInfos = themeEntity.getNumberInfo().getIndicatorInfos();
                    // Each indicator needs both its default and selected image; one missing image
                    // aborts the whole theme after clearing that pair's callbacks.
                    for (NumberEntity.NumberInfoBean.IndicatorInfosBean indicatorInfosBean : indicatorInfos) {
                        Drawable defaultDrawable = ThemeDrawables.loadDrawable(context, themeEntity.getThemeId(), indicatorInfosBean.getDefaultbgfilePath());
                        Drawable selectedDrawable = ThemeDrawables.loadDrawable(context, themeEntity.getThemeId(), indicatorInfosBean.getSelectedbgfilePath());
                        if (defaultDrawable != null && selectedDrawable != null) {
                            indicatorDrawablePairs.add(ThemeDrawables.createPair(defaultDrawable, selectedDrawable));
                        } else {
                            if (defaultDrawable != null) {
                                defaultDrawable.setCallback(null);
                            }
                            if (selectedDrawable != null) {
                                selectedDrawable.setCallback(null);
                            }
                            return false;
                        }
                    }
                    // Set only after every indicator pair has loaded, so the keypad never gets a
                    // partial list.
                    passwordKeypadView.setPasswordImages(indicatorDrawablePairs);

                    List<ThemeDrawables.DrawablePair> keyDrawablePairs = new ArrayList<>();
                    List<NumberEntity.NumberInfoBean.NumberInfosBean> numberInfos = themeEntity.getNumberInfo().getNumberInfos();
                    // Number keys follow the same all-or-nothing rule as the indicators.
                    for (NumberEntity.NumberInfoBean.NumberInfosBean numberInfosBean : numberInfos) {
                        Drawable defaultDrawable = ThemeDrawables.loadDrawable(context, themeEntity.getThemeId(), numberInfosBean.getDefaultbgfilePath());
                        Drawable selectedDrawable = ThemeDrawables.loadDrawable(context, themeEntity.getThemeId(), numberInfosBean.getSelectedbgfilePath());
                        if (defaultDrawable != null && selectedDrawable != null) {
                            keyDrawablePairs.add(ThemeDrawables.createPair(defaultDrawable, selectedDrawable));
                        } else {
                            if (defaultDrawable != null) {
                                defaultDrawable.setCallback(null);
                            }
                            if (selectedDrawable != null) {
                                selectedDrawable.setCallback(null);
                            }
                            return false;
                        }
                    }
                    // Set only after every number pair has loaded.
                    passwordKeypadView.setNumberImages(keyDrawablePairs);
                    return true;
                } else {
                    // Same cleanup as the pattern theme: the drawables that did load are detached
                    // before returning false.
                    if (backgroundDrawable != null) {
                        backgroundDrawable.setCallback(null);
                    }
                    if (canceNormalImgPathDrawable != null) {
                        canceNormalImgPathDrawable.setCallback(null);
                    }
                    if (cancelPressImgPathDrawable != null) {
                        cancelPressImgPathDrawable.setCallback(null);
                    }
                    return false;
                }
            }
        } catch (IllegalStateException | JsonSyntaxException e) {
            // Parse errors are logged and fall through to false, so the caller uses the plain
            // keypad.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Applies setting changes to the keypad in place. Only "theme" rebuilds it. The rebuild keeps
     * the stored keypad type and takes only that type's theme string; without one it is plain.
     */
    class SettingsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The first three actions change only the live keypad and write no preferences; a new
            // keypad reads its settings from preferences when built. Each one is ignored when the
            // current keypad is not of the matching kind.
            if (action.equals("pattern_visible")) {
                boolean visible = intent.getBooleanExtra("pattern_visible", false);
                if (keypadView instanceof PatternKeypad) {
                    ((PatternKeypad) keypadView).setInStealthMode(!visible);
                }
            } else if (action.equals("vibration_feedback")) {
                boolean enable = intent.getBooleanExtra("vibration_feedback", false);
                // Only the pattern and plain numeric kinds are handled here.
                if (keypadView instanceof PatternKeypad) {
                    ((PatternKeypad) keypadView).setTactileFeedbackEnabled(enable);
                } else if (keypadView instanceof PasswordKeypadView) {
                    ((PasswordKeypadView) keypadView).setTactileFeedbackEnabled(enable);
                }
            } else if (action.equals("random_keyboard")) {
                boolean randomKeyboard = intent.getBooleanExtra("random_keyboard", false);
                if (keypadView instanceof NumberKeypad) {
                    ((NumberKeypad) keypadView).setRandomKeyboard(randomKeyboard);
                }
            } else if (action.equals("theme")) {
                // The theme strings come from the intent extras. Only the one matching the stored
                // type is used, and an empty string counts as no theme.
                String num = intent.getStringExtra("num_theme");
                String pattern = intent.getStringExtra("pattern_theme");
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                int type = sp.getInt("default_keypad_type", 1);
                LinearLayout container = (LinearLayout) findViewById(R.id.container);
                // For example, stored type 0 with an empty "num_theme" extra rebuilds a plain
                // numeric keypad, whatever "pattern_theme" holds.
                if (type != 0 && pattern != null && !pattern.isEmpty()) {
                    applyKeypad(context, container, pattern, type);
                } else if (type == 0 && num != null && !num.isEmpty()) {
                    applyKeypad(context, container, num, type);
                } else {
                    applyKeypad(context, container, null, type);
                }
                refreshToggleLabel();
            }
        }
    }

    /**
     * Four actions are registered on LocalBroadcastManager, so only senders in this process can
     * reach the receiver; the null check keeps it to one registration.
     */
    private void registerSettingsReceiver() {
        if (settingsReceiver == null) {
            settingsReceiver = new SettingsReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("pattern_visible");
            intentFilter.addAction("vibration_feedback");
            intentFilter.addAction("random_keyboard");
            intentFilter.addAction("theme");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(settingsReceiver, intentFilter);
        }
    }

    /**
     * The field is cleared so a later attach registers a new receiver.
     */
    private void unregisterSettingsReceiver() {
        if (settingsReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(settingsReceiver);
            settingsReceiver = null;
        }
    }
}
