/*
 * Lets a theme replace the base pattern view's dot and path drawing. drawDot draws the stored
 * drawable for the dot's selected state and falls back to the base drawing when that drawable is
 * unset. Both path setters pass the current colour and width to setPathPaint together.
 */
package cln.bestclean.optimize.virus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import cln.bestclean.optimize.virus.app.lock.view.LockPatternView;

/**
 * The pattern pad with a theme's dot images, line colour and line width.
 */
public class ThemeLockPatternView extends LockPatternView {
    private Drawable normalDrawable;
    private Drawable selectedDrawable;
    private int pathColor;
    /**
     * Stored in pixels and 0 until setPathSize runs, so calling setPathColor first passes a width
     * of 0 to setPathPaint.
     */
    private float pathWidth;

    public ThemeLockPatternView(Context context) {
        super(context);
    }

    public void setNormalDrawable(Drawable drawable) {
        normalDrawable = drawable;
        invalidate();
    }

    public void setSelectedDrawable(Drawable drawable) {
        selectedDrawable = drawable;
        invalidate();
    }

    public void setPathColor(int color) {
        pathColor = color;
        // Both stored values are sent each time, so changing only the colour keeps the width
        // already set.
        setPathPaint(pathColor, pathWidth);
    }

    /** Line width in dp. */
    public void setPathSize(int size) {
        pathWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
        setPathPaint(pathColor, pathWidth);
    }

    @Override
    protected void drawDot(Canvas canvas, float cx, float cy, float radius, boolean selected, boolean wrong) {
        // The wrong flag is only passed on to the base drawing; the themed branch chooses by
        // selected alone.
        Drawable d = selected ? selectedDrawable : normalDrawable;
        if (d == null) {
            super.drawDot(canvas, cx, cy, radius, selected, wrong);
            return;
        }
        // Fits the drawable to the dot's square of side 2 × radius, truncated to ints; a centre of
        // (100, 50) with radius 20 gives bounds 80, 30, 120, 70.
        d.setBounds((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
        d.draw(canvas);
    }
}
