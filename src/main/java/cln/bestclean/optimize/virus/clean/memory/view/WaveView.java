/*
 * Fills the bottom of the view with two translucent sine waves whose height follows waterLevel;
 * each level change invalidates the view, and onDraw derives the wave phase from the level.
 */
package cln.bestclean.optimize.virus.clean.memory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two sine waves filling the view from the bottom up to the water level (0..1), the back one
 * shifted half a wavelength from the front one. WaveAnimator drives the level.
 */
public class WaveView extends View {
	private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private float waterLevel;

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWaveColors(Color.argb(40, 255, 255, 255), Color.argb(60, 255, 255, 255));
	}

	public void setWaveColors(int behindColor, int frontColor) {
		behindPaint.setColor(behindColor);
		frontPaint.setColor(frontColor);
		invalidate();
	}

	public float getWaterLevel() {
		return waterLevel;
	}

	public void setWaterLevel(float waterLevel) {
		this.waterLevel = waterLevel;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The waves move sideways as the level changes.
		float phase = (float) (waterLevel * 4 * Math.PI);
		drawWave(canvas, behindPaint, phase + (float) Math.PI);
		drawWave(canvas, frontPaint, phase);
	}

	private void drawWave(Canvas canvas, Paint paint, float phase) {
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0 || waterLevel <= 0) {
			return;
		}
		// Example: with h 200 and level 0.25, top is 150 and amplitude is 10, so the surface runs
		// between 140 and 160.
		float amplitude = h * 0.05f;
		float top = h * (1 - waterLevel);
		path.reset();
		path.moveTo(0, h);
		// x/w runs from 0 to 1, so the width holds exactly one wavelength, sampled every 4 px; the
		// one shared path is reset for each wave, then drops to the bottom-right corner and
		// closes.
		for (int x = 0; x <= w; x += 4) {
			path.lineTo(x, top + amplitude * (float) Math.sin(2 * Math.PI * x / w + phase));
		}
		path.lineTo(w, h);
		path.close();
		canvas.drawPath(path, paint);
	}
}
