/*
 * Lays out one row: the reached bar grows from the left padding, the percent text follows it after
 * a gap, and the grey bar fills what remains, all centred vertically. The bar length excludes the
 * text and two gaps, so the text always fits.
 */
package cln.bestclean.optimize.virus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar of progress 0..100: the reached part in the reached colour, then the percentage
 * text, then the rest of the bar in grey.
 */
public class NumberProgressBar extends View {

    private int progress;
    private int reachedBarColor = Color.rgb(66, 145, 241);
    private int progressTextColor = Color.rgb(66, 145, 241);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
    }

    public void setProgress(int progress) {
        // Clamped so that the reached bar never runs past the track.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setReachedBarColor(int color) {
        reachedBarColor = color;
        invalidate();
    }

    public void setProgressTextColor(int color) {
        progressTextColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Text size plus 8 dp: at density 2 that is 24 + 16 = 40 px, unless the spec forces
        // another height.
        int height = (int) (paint.getTextSize() + 8 * density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = paint.measureText(text);
        float gap = 4 * density;
        // Example: 300 px wide, no padding, density 2 and text 40 px wide give 300 - 40 - 16 = 244
        // px of bar, so 50 percent ends the reached bar at 122.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * gap;
        float reachedEnd = getPaddingLeft() + width * progress / 100f;
        float centerY = getHeight() / 2f;
        float half = 1.5f * density;
        paint.setColor(reachedBarColor);
        canvas.drawRect(getPaddingLeft(), centerY - half, reachedEnd, centerY + half, paint);
        paint.setColor(progressTextColor);
        // Ascent is negative, so subtracting half of ascent plus descent centres the glyphs on
        // centerY.
        canvas.drawText(text, reachedEnd + gap, centerY - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(Color.rgb(204, 204, 204));
        // At 100 percent this rectangle starts at the right padding edge and has no width.
        canvas.drawRect(reachedEnd + textWidth + 2 * gap, centerY - half, getWidth() - getPaddingRight(), centerY + half, paint);
    }
}
