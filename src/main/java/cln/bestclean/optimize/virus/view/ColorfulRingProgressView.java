/*
 * Draws a faint full ring and, over it, an arc of percent × 3.6 degrees starting at the top,
 * painted with a sweep gradient that is rebuilt whenever the size changes.
 */
package cln.bestclean.optimize.virus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise from the top to the given percent (0..100), in a green to yellow to red
 * gradient over a faint full ring.
 */
public class ColorfulRingProgressView extends View {
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float percent;

	public ColorfulRingProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float stroke = 6 * getResources().getDisplayMetrics().density;
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(stroke);
		trackPaint.setColor(Color.argb(60, 255, 255, 255));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(stroke);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setPercent(float percent) {
		// Clamps to 0..100, so 150 becomes 100 and -5 becomes 0.
		this.percent = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float half = trackPaint.getStrokeWidth() / 2;
		float size = Math.min(w, h);
		// The largest centred square, inset by half the stroke so the stroke stays inside: w 200,
		// h 100 and stroke 12 give 56,6 to 144,94.
		oval.set((w - size) / 2 + half, (h - size) / 2 + half, (w + size) / 2 - half, (h + size) / 2 - half);
		// The gradient starts at the 3 o'clock position and runs clockwise, ending in its start
		// colour so that no seam shows; it needs the view size, so it is built here.
		progressPaint.setShader(new SweepGradient(w / 2f, h / 2f,
				new int[]{Color.parseColor("#43A047"), Color.parseColor("#FDD835"), Color.parseColor("#E53935"), Color.parseColor("#43A047")}, null));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawArc(oval, 0, 360, false, trackPaint);
		// Starts at -90 degrees, the 12 o'clock position; 50 percent sweeps 180 degrees.
		canvas.drawArc(oval, -90, percent * 3.6f, false, progressPaint);
	}
}
