/* Part of the stand-in for the Leonids particle library (see ParticleSystem): scales a particle. */
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.ParticleSystem;

public class ScaleModifier extends ParticleModifier {

	public ScaleModifier(float from, float to, long startMillis, long endMillis) {
		super(from, to, startMillis, endMillis);
	}

	protected void set(ParticleSystem.Particle particle, float value) {
		particle.scale = value;
	}
}
