/*
 * A square 3x3 pattern pad drawn on a Canvas. Touches add the dot under each reported point,
 * historical samples included, to an ordered list without repeats. On release, that list goes to
 * the listener as a digit string. The listener answers with onPasswordCorrect or onPasswordWrong.
 * The wrong state colours the path until a posted runnable clears it a second later. Stealth hides
 * the path and selected dots, except while a wrong pattern is shown.
 */
package cln.bestclean.optimize.virus.app.lock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.app.lock.a.PatternKeypad;
import cln.bestclean.optimize.virus.app.lock.b.PasswordInputListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern pad. Dots are numbered 0-8 row by row; a drawn pattern is reported on release as
 * the string of its dot numbers, e.g. "0124". The wizards check the minimum length (4 dots).
 */
public class LockPatternView extends View implements PatternKeypad {
    /**
     * How long a wrong pattern stays visible before clearRunnable clears it.
     */
    private static final long WRONG_DISPLAY_MS = 1000;

    /**
     * Dots in the order touched, each at most once; the reported string is built from this list.
     */
    private final List<Integer> pattern = new ArrayList<Integer>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor;
    private int highlightColor;
    private int wrongColor;
    private boolean wrong;
    private boolean stealth;
    private boolean tactile;
    /**
     * -1 means no finger down; onDraw then ends the path at the last dot instead of at the finger.
     */
    private float touchX = -1;
    private float touchY = -1;
    private PasswordInputListener listener;

    /**
     * Posted by onPasswordWrong and removed in clearPattern, so a new touch is never cleared by an
     * older timer.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public LockPatternView(Context context) {
        super(context);
        normalColor = getResources().getColor(R.color.normal_color);
        highlightColor = getResources().getColor(R.color.applock_pattern_highlight);
        wrongColor = getResources().getColor(R.color.applock_wrong_color);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        // A 6 dp stroke, converted to pixels for this screen's density.
        pathPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics()));
    }

    public void setNormalColorResourceId(int colorRes) {
        normalColor = getResources().getColor(colorRes);
        invalidate();
    }

    public void setHightlightColorResourceId(int colorRes) {
        highlightColor = getResources().getColor(colorRes);
        invalidate();
    }

    /**
     * The colour set here is also highlightColor, so it changes selected dots as well as the path.
     */
    protected void setPathPaint(int color, float width) {
        highlightColor = color;
        pathPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    public void setOnValidatePasswordListener(PasswordInputListener listener) {
        this.listener = listener;
    }

    @Override
    public void setInStealthMode(boolean stealth) {
        this.stealth = stealth;
        invalidate();
    }

    @Override
    public void setTactileFeedbackEnabled(boolean enabled) {
        tactile = enabled;
    }

    @Override
    public void onPasswordCorrect() {
        clearPattern();
    }

    /** The pattern stays shown in the wrong colour for a second, then clears. */
    @Override
    public void onPasswordWrong() {
        wrong = true;
        invalidate();
        // Removing first means repeated wrong answers restart the one-second delay instead of
        // stacking clears.
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, WRONG_DISPLAY_MS);
    }

    public void clearPattern() {
        removeCallbacks(clearRunnable);
        pattern.clear();
        wrong = false;
        touchX = touchY = -1;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 280 dp stands in for an axis with no size given. The view is then squared to the smaller
        // side: 1080 wide and 1500 high gives 1080x1080.
        int fallback = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280,
                getResources().getDisplayMetrics());
        int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? fallback : MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? fallback : MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        // Cells are a third of the smaller side: a 900 px view gives 300 px cells.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    /**
     * Column is dot % 3 and row is dot / 3: with 300 px cells, dot 5 centres at (750, 450).
     */
    private float centerX(int dot) {
        return (dot % 3 + 0.5f) * cellSize();
    }

    private float centerY(int dot) {
        return (dot / 3 + 0.5f) * cellSize();
    }

    /** The dot under the point, within a third of a cell of its centre, or -1. */
    private int dotAt(float x, float y) {
        float cell = cellSize();
        for (int dot = 0; dot < 9; dot++) {
            float dx = x - centerX(dot);
            float dy = y - centerY(dot);
            // Squared distances avoid a square root; cell*cell/9 is (cell/3) squared. With 300 px
            // cells, a point within 100 px of a centre hits, twice the drawn radius of 50.
            if (dx * dx + dy * dy <= cell * cell / 9f) {
                return dot;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so a disabled pad takes no gesture.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch starts a new pattern and drops any wrong pattern still shown,
                // including its pending clear.
                clearPattern();
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Batched historical points are tested too, so a fast swipe across a dot between
                // move events still adds it.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addDot(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addDot(event.getX(), event.getY());
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The release point can add a final dot before the pattern is reported.
                addDot(event.getX(), event.getY());
                touchX = touchY = -1;
                invalidate();
                // A touch that hit no dot reports nothing. Passing dots 0, 1, 2 and then 4 reports
                // "0124".
                if (!pattern.isEmpty() && listener != null) {
                    StringBuilder sb = new StringBuilder();
                    for (int dot : pattern) {
                        sb.append(dot);
                    }
                    listener.validatePassword(sb.toString());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture clears the pad without reporting.
                clearPattern();
                return true;
            default:
                return false;
        }
    }

    private void addDot(float x, float y) {
        int dot = dotAt(x, y);
        // A dot already in the pattern is ignored, so a pattern has at most 9 digits.
        if (dot >= 0 && !pattern.contains(dot)) {
            pattern.add(dot);
            if (tactile) {
                // Haptic feedback fires once per newly added dot, only when tactile feedback is
                // on.
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Selected dots are drawn at cell/6, unselected ones at half that.
        float radius = cellSize() / 6f;
        // Stealth hides the path and selection while drawing; a wrong result is shown even in
        // stealth.
        boolean showPath = !stealth || wrong;
        if (showPath && !pattern.isEmpty()) {
            pathPaint.setColor(wrong ? wrongColor : highlightColor);
            Path path = new Path();
            for (int i = 0; i < pattern.size(); i++) {
                int dot = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(dot), centerY(dot));
                } else {
                    path.lineTo(centerX(dot), centerY(dot));
                }
            }
            // While the finger is down, the path runs on from the last dot to the finger.
            if (touchX >= 0) {
                path.lineTo(touchX, touchY);
            }
            canvas.drawPath(path, pathPaint);
        }
        for (int dot = 0; dot < 9; dot++) {
            boolean selected = showPath && pattern.contains(dot);
            drawDot(canvas, centerX(dot), centerY(dot), radius, selected, wrong);
        }
    }

    /** Draws one dot; a themed pad draws images instead. */
    protected void drawDot(Canvas canvas, float cx, float cy, float radius, boolean selected, boolean wrong) {
        dotPaint.setColor(selected ? (wrong ? wrongColor : highlightColor) : normalColor);
        canvas.drawCircle(cx, cy, selected ? radius : radius / 2, dotPaint);
    }
}
