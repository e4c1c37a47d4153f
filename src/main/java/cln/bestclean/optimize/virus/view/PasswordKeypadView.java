/*
 * Builds a PIN entry control in code: a row of indicator dots sits above a grid of four rows and
 * three columns, and the bottom row holds an empty cell, the 0 key and a delete image. Digit
 * clicks append the key's tag to a shared input buffer, and every change redraws the indicators
 * through showIndicators, which subclasses override to change the look. When the buffer reaches
 * PIN_LENGTH, the registered listener receives the whole PIN. The caller then answers through
 * onPasswordCorrect or onPasswordWrong, and both empty the buffer. Set the listener before typing
 * starts: a PIN completed without one is never reported, and later digits are dropped until the
 * input is cleared.
 */
package cln.bestclean.optimize.virus.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.app.lock.a.NumberKeypad;
import cln.bestclean.optimize.virus.app.lock.b.PasswordInputListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A PIN pad: a row of PIN_LENGTH indicators above the keys 1-9, 0 and delete. The PIN is reported
 * once PIN_LENGTH digits are typed. Keys carry their digit as tag, delete the tag "delete".
 */
public class PasswordKeypadView extends LinearLayout implements NumberKeypad {
    /**
     * This sets both how many indicators are built and the length at which onDigit reports, so
     * changing it changes both.
     */
    public static final int PIN_LENGTH = 4;

    /**
     * Keys are added in grid order, so index 0 is the top-left key and index 9 is the
     * bottom-middle key. setDigits writes text and tags by this same index.
     */
    protected final List<TextView> keys = new ArrayList<TextView>();
    protected final List<ImageView> indicators = new ArrayList<ImageView>();
    protected final ImageView deleteView;
    private final LinearLayout keyLayout;
    /**
     * Holds only typed digits. It never grows past PIN_LENGTH, because onDigit refuses to append
     * once the buffer is full.
     */
    private final StringBuilder input = new StringBuilder();
    private PasswordInputListener listener;
    /**
     * False until setTactileFeedbackEnabled(true), so no haptic feedback is given by default.
     */
    private boolean tactile;
    /**
     * Shared by the key text and by the outline and fill of normal indicators; setTextColor
     * updates both together.
     */
    private int indicatorColor;

    public PasswordKeypadView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Read before the keys are built, because each key takes this colour as its text colour.
        indicatorColor = getResources().getColor(R.color.normal_color);
        int pad = dp(8);

        LinearLayout indicatorRow = new LinearLayout(context);
        indicatorRow.setGravity(Gravity.CENTER);
        indicatorRow.setPadding(pad, pad * 2, pad, pad * 2);
        for (int i = 0; i < PIN_LENGTH; i++) {
            ImageView dot = new ImageView(context);
            LayoutParams lp = new LayoutParams(dp(14), dp(14));
            lp.setMargins(pad, 0, pad, 0);
            indicatorRow.addView(dot, lp);
            indicators.add(dot);
        }
        addView(indicatorRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        keyLayout = new LinearLayout(context);
        keyLayout.setOrientation(VERTICAL);
        // One listener serves every digit key and reads the digit from the view's tag. Because
        // setDigits rewrites the tags, shuffling needs no new listeners.
        OnClickListener digitClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDigit((String) v.getTag());
            }
        };
        deleteView = new ImageView(context);
        deleteView.setImageResource(R.drawable.applock_delete);
        deleteView.setScaleType(ImageView.ScaleType.CENTER);
        deleteView.setTag("delete");
        deleteView.setContentDescription(context.getString(R.string.applock_delete));
        // Delete on an empty buffer still gives feedback but changes nothing.
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                feedback(v);
                if (input.length() > 0) {
                    input.deleteCharAt(input.length() - 1);
                    showIndicators(false);
                }
            }
        });
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 3; col++) {
                View cell;
                // In the bottom row, column 0 gets a plain empty View so the columns keep their
                // spacing, and column 1 becomes the tenth key.
                if (row == 3 && col == 0) {
                    cell = new View(context);
                } else if (row == 3 && col == 2) {
                    cell = deleteView;
                } else {
                    TextView key = new TextView(context);
                    key.setGravity(Gravity.CENTER);
                    key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                    key.setTextColor(indicatorColor);
                    key.setOnClickListener(digitClick);
                    keys.add(key);
                    cell = key;
                }
                // A width of 0 with weight 1 splits each row into three equal columns. This needs
                // a definite row width, which onMeasure supplies.
                line.addView(cell, new LayoutParams(0, dp(64), 1));
            }
            keyLayout.addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(keyLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // setDigits indexes a ten-entry list by key position, so it runs only after all ten keys
        // exist.
        setDigits(false);
        showIndicators(false);
    }

    /** Always as wide as offered, so the key columns share the width. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only AT_MOST is rewritten, to EXACTLY with the same size. EXACTLY and UNSPECIFIED specs
        // pass through unchanged.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int dp(int v) {
        // Scales by the display density and truncates; for example, at density 2.0, dp(14) gives
        // 28 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /** Key order 1-9 then 0, or shuffled. */
    private void setDigits(boolean random) {
        List<String> digits = new ArrayList<String>();
        for (int i = 1; i <= 9; i++) {
            digits.add(String.valueOf(i));
        }
        digits.add("0");
        // A new order is drawn on every call. Only the text and tags move; the views stay where
        // they are.
        if (random) {
            Collections.shuffle(digits);
        }
        for (int i = 0; i < keys.size(); i++) {
            keys.get(i).setText(digits.get(i));
            keys.get(i).setTag(digits.get(i));
        }
    }

    private void onDigit(String digit) {
        feedback(this);
        // Once the buffer is full, extra digits still give feedback but are dropped until
        // clearInput or onPasswordWrong empties the buffer.
        if (input.length() >= PIN_LENGTH) {
            return;
        }
        input.append(digit);
        showIndicators(false);
        // Fires once per fill, on the digit that makes the length exactly PIN_LENGTH; typing 1, 2,
        // 3, 4 calls validatePassword("1234").
        if (input.length() == PIN_LENGTH && listener != null) {
            listener.validatePassword(input.toString());
        }
    }

    private void feedback(View v) {
        if (tactile) {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    /** Filled for each typed digit; all in the wrong colour after a wrong PIN. */
    protected void showIndicators(boolean wrong) {
        for (int i = 0; i < indicators.size(); i++) {
            // Each indicator gets a new oval on every call, so a colour change never touches a
            // drawable held by another indicator.
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            int color = wrong ? getResources().getColor(R.color.applock_wrong_color) : indicatorColor;
            d.setStroke(dp(2), color);
            // With wrong set, every indicator is filled whatever the input length. Otherwise, an
            // input of length 2 fills indicators 0 and 1 and leaves 2 and 3 as outlines.
            if (wrong || i < input.length()) {
                d.setColor(color);
            }
            indicators.get(i).setImageDrawable(d);
        }
    }

    /** What has been typed since the last clear. */
    public int getInputLength() {
        return input.length();
    }

    public void clearInput() {
        input.setLength(0);
        showIndicators(false);
    }

    public void setLLBack(int color) {
        // Colours only the key grid; the indicator row keeps the view's own background.
        keyLayout.setBackgroundColor(color);
    }

    public void setTextColor(int color) {
        indicatorColor = color;
        for (TextView key : keys) {
            key.setTextColor(color);
        }
        showIndicators(false);
    }

    public void setDeleteImageViewColor(int color) {
        deleteView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setOnValidatePasswordListener(PasswordInputListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTactileFeedbackEnabled(boolean enabled) {
        tactile = enabled;
    }

    @Override
    public void setRandomKeyboard(boolean random) {
        setDigits(random);
    }

    @Override
    public void onPasswordCorrect() {
        clearInput();
    }

    /** The indicators turn the wrong colour, and the input clears. */
    @Override
    public void onPasswordWrong() {
        // The buffer is emptied before the wrong-colour redraw, so the next digit starts a new
        // PIN. A digit typed within 600 ms redraws normal indicators at once, and the delayed call
        // then redraws from whatever has been typed.
        input.setLength(0);
        showIndicators(true);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showIndicators(false);
            }
        }, 600);
    }
}
