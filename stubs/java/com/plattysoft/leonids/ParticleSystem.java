/*
 * Stand-in for the Leonids particle library, which no registry here serves: a small particle
 * system of this project's own, with just the members that FinalActi calls. Particles are drawn
 * with a drawable in a view laid over the activity's whole window, on frames of the main looper.
 * Speeds are in pixels per millisecond, angles in degrees (0 points right, 90 down).
 */
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleSystem {
	private static final long FRAME_MILLIS = 16;

	/** One live particle; the modifiers set its alpha and scale from its age. */
	public static class Particle {
		public int alpha = 255;
		public float scale = 1;
		private float startX, startY, speedX, speedY, rotation, x, y;
		private long born;
	}

	private final Activity activity;
	private final int maxParticles;
	private final Drawable drawable;
	private final long timeToLive;
	private final List<Particle> particles = new ArrayList<>();
	private final List<ParticleModifier> modifiers = new ArrayList<>();
	private final Random random = new Random();
	private final Handler handler = new Handler(Looper.getMainLooper());
	// With byAngle the first pair is the speed's module and the second its angle, else the
	// first pair is the x component and the second the y component.
	private boolean byAngle;
	private float speedMinA, speedMaxA, speedMinB, speedMaxB;
	private float accelerationX, accelerationY;
	private int rotationMin, rotationMax;
	private volatile int emitX, emitY;
	private int particlesPerSecond;
	private long emitStart, emitted;
	private boolean running;
	private View view;

	public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
		this.activity = activity;
		this.maxParticles = maxParticles;
		this.timeToLive = timeToLive;
		drawable = activity.getResources().getDrawable(drawableResId).mutate();
		int width = drawable.getIntrinsicWidth(), height = drawable.getIntrinsicHeight();
		drawable.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
	}

	public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
		return setSpeedModuleAndAngleRange(speedMin, speedMax, 0, 360);
	}

	public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
		return setSpeeds(true, speedMin, speedMax, minAngle, maxAngle);
	}

	public ParticleSystem setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
		return setSpeeds(false, speedMinX, speedMaxX, speedMinY, speedMaxY);
	}

	private ParticleSystem setSpeeds(boolean angle, float minA, float maxA, float minB, float maxB) {
		byAngle = angle;
		speedMinA = minA;
		speedMaxA = maxA;
		speedMinB = minB;
		speedMaxB = maxB;
		return this;
	}

	public ParticleSystem setAcceleration(float value, int angle) {
		accelerationX = (float) (value * Math.cos(Math.toRadians(angle)));
		accelerationY = (float) (value * Math.sin(Math.toRadians(angle)));
		return this;
	}

	public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
		rotationMin = minAngle;
		rotationMax = maxAngle;
		return this;
	}

	public ParticleSystem addModifier(ParticleModifier modifier) {
		modifiers.add(modifier);
		return this;
	}

	/** Keeps emitting particlesPerSecond from (x, y), or from where updateEmitPoint moves it. */
	public void emit(int x, int y, int particlesPerSecond) {
		updateEmitPoint(x, y);
		this.particlesPerSecond = particlesPerSecond;
		emitStart = SystemClock.uptimeMillis();
		emitted = 0;
		start();
	}

	/** May be called from any thread. */
	public void updateEmitPoint(int x, int y) {
		emitX = x;
		emitY = y;
	}

	/** One burst of count particles from the centre of the emitter view. */
	public void oneShot(View emitter, int count) {
		int[] location = new int[2];
		emitter.getLocationInWindow(location);
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < count; i++) {
			add(location[0] + emitter.getWidth() / 2, location[1] + emitter.getHeight() / 2, now);
		}
		start();
	}

	private void add(int x, int y, long now) {
		if (particles.size() >= maxParticles) {
			return;
		}
		Particle particle = new Particle();
		float a = between(speedMinA, speedMaxA), b = between(speedMinB, speedMaxB);
		particle.speedX = byAngle ? (float) (a * Math.cos(Math.toRadians(b))) : a;
		particle.speedY = byAngle ? (float) (a * Math.sin(Math.toRadians(b))) : b;
		particle.rotation = between(rotationMin, rotationMax);
		particle.startX = particle.x = x;
		particle.startY = particle.y = y;
		particle.born = now;
		particles.add(particle);
	}

	private float between(float min, float max) {
		return min + random.nextFloat() * (max - min);
	}

	/** Lays the drawing view over the window's decor, so that a later setContentView keeps it. */
	private void start() {
		if (view == null) {
			view = new View(activity) {
				@Override
				protected void onDraw(Canvas canvas) {
					for (Particle particle : particles) {
						canvas.save();
						canvas.translate(particle.x, particle.y);
						canvas.rotate(particle.rotation);
						canvas.scale(particle.scale, particle.scale);
						drawable.setAlpha(particle.alpha);
						drawable.draw(canvas);
						canvas.restore();
					}
				}
			};
			((ViewGroup) activity.getWindow().getDecorView()).addView(view,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (!running) {
			running = true;
			handler.post(frame);
		}
	}

	/** Emits what is due, moves and ages the particles, and ends when nothing is left to do. */
	private final Runnable frame = new Runnable() {
		public void run() {
			long now = SystemClock.uptimeMillis();
			for (long due = (now - emitStart) * particlesPerSecond / 1000; emitted < due; emitted++) {
				add(emitX, emitY, now);
			}
			for (Iterator<Particle> iterator = particles.iterator(); iterator.hasNext(); ) {
				Particle particle = iterator.next();
				long age = now - particle.born;
				if (age >= timeToLive) {
					iterator.remove();
					continue;
				}
				particle.x = particle.startX + particle.speedX * age + accelerationX * age * age / 2;
				particle.y = particle.startY + particle.speedY * age + accelerationY * age * age / 2;
				for (ParticleModifier modifier : modifiers) {
					modifier.apply(particle, age);
				}
			}
			view.invalidate();
			running = (particlesPerSecond > 0 || !particles.isEmpty()) && !activity.isDestroyed();
			if (running) {
				handler.postDelayed(this, FRAME_MILLIS);
			}
		}
	};
}
