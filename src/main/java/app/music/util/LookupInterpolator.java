/*
 * Maps input in [0, 1] by linear interpolation across evenly spaced samples in values, clamping
 * input outside that range.
 */
package app.music.util;

import android.view.animation.Interpolator;

public abstract class LookupInterpolator implements Interpolator {

	public final float[] values;

	public final float step;

	public LookupInterpolator(float[] values) {
		this.values = values;
		step = 1.0f / (values.length - 1);
	}

	@Override
	public float getInterpolation(float input) {
		if (input >= 1.0f) {
			return 1.0f;
		}
		if (input <= 0f) {
			return 0f;
		}

		// Five values, input 0.6: position 2 and weight 0.4, giving values[2] + 0.4 × (values[3] −
		// values[2]).
		int position = Math.min((int) (input * (values.length - 1)), values.length - 2);

		float quantized = position * step;
		float diff = input - quantized;
		float weight = diff / step;
		return values[position] + weight * (values[position + 1] - values[position]);
	}
}
