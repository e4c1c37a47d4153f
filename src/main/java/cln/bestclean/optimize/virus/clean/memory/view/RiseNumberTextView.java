/*
 * Animates an integer from the last shown value to a stored target with a ValueAnimator and writes
 * each step into the text; setProgress and setDuration only store values that the next start uses.
 */
package cln.bestclean.optimize.virus.clean.memory.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Counts the shown whole number from its current value to the target over the duration, then
 * calls the end listener set at that time (whatever the target's sign).
 */
public class RiseNumberTextView extends TextView {
	private int number;
	private int target;
	private long duration = 1000;
	private ValueAnimator animator;
	private OnNumberEndListener onEnd;

	public interface OnNumberEndListener {
		void onNumberEnd();
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int target) {
		this.target = target;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnEnd(OnNumberEndListener onEnd) {
		this.onEnd = onEnd;
	}

	public void start() {
		if (animator != null) {
			// The listeners are removed first because cancel reports an end to them; otherwise the
			// interrupted run would call onEnd early.
			animator.removeAllListeners();
			animator.cancel();
		}
		// Starts from number, the last value shown, so a restart continues from where the count
		// stopped: with 40 shown and target 100, it counts 40 to 100.
		animator = ValueAnimator.ofInt(number, target);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				number = (Integer) animation.getAnimatedValue();
				setText(String.valueOf(number));
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (onEnd != null) {
					onEnd.onNumberEnd();
				}
			}
		});
		animator.start();
	}
}
