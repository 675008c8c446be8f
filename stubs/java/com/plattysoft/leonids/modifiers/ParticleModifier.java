/*
 * Part of the stand-in for the Leonids particle library (see ParticleSystem): a change of a
 * particle's looks that goes linearly from one value to another between two ages.
 */
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.ParticleSystem;

public abstract class ParticleModifier {
	private final float from, to;
	private final long start, end;

	protected ParticleModifier(float from, float to, long startMillis, long endMillis) {
		this.from = from;
		this.to = to;
		start = startMillis;
		end = endMillis;
	}

	/** Leaves a younger particle as it is, and an older one at the final value. */
	public void apply(ParticleSystem.Particle particle, long ageMillis) {
		if (ageMillis >= start) {
			set(particle, ageMillis >= end ? to : from + (to - from) * (ageMillis - start) / (end - start));
		}
	}

	protected abstract void set(ParticleSystem.Particle particle, float value);
}
