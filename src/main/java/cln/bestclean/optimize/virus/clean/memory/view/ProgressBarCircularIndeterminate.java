/*
 * Draws a 270-degree arc and, while running and visible, turns it by changing the start angle on
 * each frame; onDraw schedules the next draw, and setRun switches that loop on or off.
 */
package cln.bestclean.optimize.virus.clean.memory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An indeterminate circular spinner: an arc that turns while running (setRun(true)) and stands
 * still otherwise.
 */
public class ProgressBarCircularIndeterminate extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean run = true;
    private float angle;

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(30, 136, 229));
    }

    public void setRun(boolean run) {
        this.run = run;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the full stroke width keeps the stroke, which is centred on the oval's
        // edge, inside the view bounds.
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, angle, 270, false, paint);
        if (run && getVisibility() == VISIBLE) {
            // At 8 degrees per frame a full turn takes 45 frames, about 0.75 s at 60 frames per
            // second; the modulo keeps the angle in 0..359.
            angle = (angle + 8) % 360;
            postInvalidateOnAnimation();
        }
    }
}
