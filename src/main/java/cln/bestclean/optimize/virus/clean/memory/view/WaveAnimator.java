/*
 * Wraps a ValueAnimator that writes each frame's float into WaveView.setWaterLevel; the setters
 * only store values, which take effect at the next start.
 */
package cln.bestclean.optimize.virus.clean.memory.view;

import android.animation.ValueAnimator;

/**
 * Moves a WaveView's water level from the start value to the end value (both 0..1) over the
 * duration. A new start stops the run in progress.
 */
public class WaveAnimator {
	private final WaveView waveView;
	private ValueAnimator animator;
	private float startValue;
	private float endValue;
	private long duration = 1000;

	public WaveAnimator(WaveView waveView) {
		this.waveView = waveView;
	}

	/**
	 * Reads the view, not the animator, so it gives the level last drawn; passing it to
	 * setStartValue lets a new run continue from there.
	 */
	public float getCurrentValue() {
		return waveView.getWaterLevel();
	}

	public void setStartValue(float startValue) {
		this.startValue = startValue;
	}

	public void setEndValue(float endValue) {
		this.endValue = endValue;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void start() {
		if (animator != null) {
			// Cancelling first keeps two animators from writing the level in turn.
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(startValue, endValue);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				waveView.setWaterLevel((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}
}
