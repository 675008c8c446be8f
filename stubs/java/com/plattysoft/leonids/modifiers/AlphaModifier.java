/* Part of the stand-in for the Leonids particle library (see ParticleSystem): fades a particle. */
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.ParticleSystem;

public class AlphaModifier extends ParticleModifier {

	public AlphaModifier(int from, int to, long startMillis, long endMillis) {
		super(from, to, startMillis, endMillis);
	}

	protected void set(ParticleSystem.Particle particle, float value) {
		particle.alpha = Math.round(value);
	}
}
