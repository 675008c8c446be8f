/*
 * Full-screen smoking screen. A SurfaceView draws a cigarette and its glowing tip on its own
 * thread, and burns faster while the microphone amplitude passes a threshold. A static particle
 * system emits smoke from the tip, aimed by the device orientation. onCreate builds the view, the
 * ads, a delayed ad, the completion poller and the orientation listener. onResume starts drawing,
 * the microphone and the poller; onPause stops drawing and the microphone; onDestroy disables the
 * listener and interrupts the poller. The burn percentage is written by the draw thread and read
 * by the poller.
 */
package us.QualaVex.cigarette;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClosed;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ScaleModifier;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class FinalActi extends Activity {
	/**
	 * Display-adjusted orientation in degrees, written by the orientation listener.
	 */
	static double myDegrees;
	/**
	 * Static so that setParticleSystem, called from the view's draw thread, can move its emit
	 * point. It is created in onCreate, before onResume starts that thread.
	 */
	private static ParticleSystem particleSystem;
	private OrientationEventListener myOrientationEventListener;
	private static SomethingForSmoke myLightingCigarette;
	private Thread checkingIfSmokedThread;
	private Interstitial interstitial_Ad;

	/**
	 * Same gating as the launcher: after the fixed instant, a ready Unity ad is shown, otherwise a
	 * loaded Appnext interstitial.
	 */
	private void ads() {
		if (System.currentTimeMillis() > 1585803600000L) {
			if (UnityAds.isReady()) {
				UnityAds.show(this);
			} else {
				if (interstitial_Ad.isAdLoaded())
					interstitial_Ad.showAd();
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (System.currentTimeMillis() > 1585803600000L) {
			if (UnityAds.isReady()) {
				UnityAds.setListener(new IUnityAdsListener() {

					@Override
					public void onUnityAdsStart(String arg0) {

					}

					@Override
					public void onUnityAdsReady(String arg0) {
					}

					@Override
					public void onUnityAdsFinish(String arg0, UnityAds.FinishState arg1) {
						finish();
					}

					@Override
					public void onUnityAdsError(UnityAds.UnityAdsError arg0, String arg1) {

					}
				});
				UnityAds.show(this);
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * The window feature and flags are set before super.onCreate and setContentView, because a
	 * window feature must be requested before content is added.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		myLightingCigarette = new SomethingForSmoke(this);
		UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", null);
		Appnext.init(this);
		interstitial_Ad = new Interstitial(this, "YOUR_APPNEXT_PLACEMENT_ID");
		interstitial_Ad.loadAd();
		interstitial_Ad.setOnAdClosedCallback(new OnAdClosed() {
			@Override
			public void onAdClosed() {
				interstitial_Ad.loadAd();
			}
		});
		setContentView(myLightingCigarette);

		// After 30 seconds an ad is tried, unless the activity is already finishing, for example
		// because the cigarette burned down first.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					//showing the ad
					ads();
				}
			}
		}, 30000);

		// Polls every 200 ms. With BURN_UNTIL_PROC 65 it stops once the integer burn reaches 64,
		// then finishes the activity; interrupted at destroy, it ends without finishing.
		checkingIfSmokedThread = new Thread(new Runnable() {

			public void run() {

				while (myLightingCigarette.getBURN_UNTIL_PROC() - 1 > myLightingCigarette
						.getBurnedCigaretteInProcentages()) {

					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}

				}
				finish();

			}
		});

		Toast.makeText(this, "Please blow air on the microphone to smoke", Toast.LENGTH_LONG).show();

		// Up to 90 particles, each living 29500 ms.
		particleSystem = new ParticleSystem(this, SomethingForSmoke.HOW_MUCH_SMOKE, R.drawable.gbvsr, 29500);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				// Emits 3 particles per second at an off-screen point until
				// initializateDrawablesAndParameters moves the emit point to the tip. Alpha rises
				// from 0 to 255 over the first 300 ms, then falls to 20 by 12000 ms. Scale grows
				// from 0.04 to 1.2 between 300 and 13000 ms.
				particleSystem.setSpeedByComponentsRange(0.01f, 0.04f, -0.01f, -0.02f).setAcceleration(0.0000003f, 30).setInitialRotationRange(0, 360)
						.addModifier(new AlphaModifier(0, 255, 0, 300)).addModifier(new AlphaModifier(255, 20, 300, 12000))
						.addModifier(new ScaleModifier(0.04f, 1.2f, 300, 13000)).emit(-5000, -5000, 3);

			} catch (Exception e) {
			}

		}

		myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

			public void onOrientationChanged(int orientation) {
				// Adds the display rotation so the angle is relative to the screen. For example,
				// sensor 300 with ROTATION_90 gives 390, which wraps to 30.
				int rot = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
				orientation = (rot == Surface.ROTATION_90) ? orientation + 90 : orientation;
				orientation = (rot == Surface.ROTATION_180) ? orientation + 180 : orientation;
				orientation = (rot == Surface.ROTATION_270) ? orientation + 270 : orientation;
				orientation = (orientation > 360) ? orientation - 360 : orientation;
				myDegrees = orientation;
				// Mirrors the angle for the smoke direction. Orientation 0 becomes 360, giving an
				// emit-angle range of 265 to 275.
				orientation = 360 - orientation;
				try {
					particleSystem.setSpeedModuleAndAngleRange(0.019f, 0.03f, orientation - 95, orientation - 85);
				} catch (Exception e) {
				}
			}
		};

		if (myOrientationEventListener.canDetectOrientation()) {
			myOrientationEventListener.enable();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// On a later resume, starting the already-started poller throws, after the view has
		// resumed. The catch absorbs it.
		try {
			myLightingCigarette.onResume();
			checkingIfSmokedThread.start();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		myLightingCigarette.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myOrientationEventListener.disable();
		// Wakes the poller from its sleep so it returns without calling finish.
		checkingIfSmokedThread.interrupt();
	}

	/**
	 * Moves the smoke emit point to the given pixel position; any exception is ignored.
	 */
	public static void setParticleSystem(int x, int y) {
		try {
			particleSystem.updateEmitPoint(x, y);
		} catch (Exception e) {
		}

	}

	/**
	 * Records the microphone into /dev/null only to read its peak amplitude.
	 */
	class SoundMeter {
		private MediaRecorder mRecorder = null;

		public void start() {
			// Creates a recorder only when none exists. If prepare fails, the recorder is released
			// and left null, so getAmplitude returns 0 and the draw loop's next start() call tries
			// again.
			if (mRecorder == null) {
				mRecorder = new MediaRecorder();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mRecorder.setOutputFile("/dev/null");
				try {
					mRecorder.prepare();
				} catch (Exception e) {
					mRecorder.release();
					mRecorder = null;
					return;
				}
				mRecorder.start();
			}
		}

		public void stop() {
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
			}
		}

		/**
		 * getMaxAmplitude reports the peak since the previous call, so each frame sees the
		 * loudness since the last frame.
		 */
		public double getAmplitude() {
			if (mRecorder != null) {
				return (mRecorder.getMaxAmplitude());
			} else {
				return 0;
			}

		}
	}

	/**
	 * Draw loop and burn model. The percentage burned grows each frame, and its integer value is
	 * what the activity's poller compares against BURN_UNTIL_PROC.
	 */
	class SomethingForSmoke extends SurfaceView implements Runnable {

		private int RUNNING_SLEEP_TIME = 50;
		/**
		 * Number of frames the tip keeps its stronger glow after a loud enough blow.
		 */
		private int STAY_BURNING_AFTER_BLOW = 3;
		private int HEAT_TRANSP_ON_WAIT = 90;
		private int burningStay = 0;
		private double CIGARETTE_HEIGHT_IN_PROC = 80;
		private double CIGARETTE_WIDTH_PROPORTION = 8.5;
		/**
		 * Burn limit; blowing cannot re-arm the glow past it, and the poller finishes the activity
		 * once the integer burn reaches 64.
		 */
		private double BURN_UNTIL_PROC = 65;
		/**
		 * Threshold compared with the recorder's max amplitude.
		 */
		private double SMOKE_ON_LOUDNESS = 15000;
		private double BURNING_SPEED_WHEN_BLOWING = 0.5;
		private double BURNING_SPEED_WHEN_WAIT = 0.02;
		public static final int HOW_MUCH_SMOKE = 90;

		private double burnedCigaretteInProcentages = 0;
		private int myCurrentLoudness;
		private Thread myThread = null;
		private boolean firstRound = true;
		private boolean isThatOk = false;
		private Canvas myCanvas = null;
		private Drawable topOfCigarette;
		private Drawable heatOfCigarette;
		private Bitmap myCigarette;

		private SoundMeter soundMeter;

		private SurfaceHolder myHolder = getHolder();
		private double myLeft_X;
		private double myLeft_Y;
		private double myRight_X;
		private double myRight_Y;
		private double top_HeatY;
		private double bottom_HeatY;
		private int heatLeftX;
		private int heatLeftY;
		private int heatRightX;
		private int heatRightY;

		/**
		 * Launches a one-time burst of 500 particles from this view, separate from the smoke
		 * system.
		 */
		public SomethingForSmoke(Context context) {
			super(context);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				try {
					ParticleSystem ps = new ParticleSystem((Activity) getContext(), 1000, R.drawable.gbvsr, 100000);
					ps.setSpeedRange(0.02f, 0.05f).oneShot(this, 500);
				} catch (Exception e) {
				}

			}
		}

		/**
		 * Clearing the flag ends the draw loop, and the join waits for it to exit before the
		 * recorder is stopped.
		 */
		public void onPause() {
			isThatOk = false;
			try {
				myThread.join();
			} catch (Exception e) {
			}

			try {
				soundMeter.stop();
			} catch (Exception e) {
			}
			soundMeter = null;
			myThread = null;

		}

		/**
		 * The flag is set before the thread starts, so the loop does not exit at once.
		 */
		public void onResume() {
			isThatOk = true;
			myThread = new Thread(this);
			myThread.start();
			soundMeter = new SoundMeter();
			try {
				soundMeter.start();
			} catch (Exception e) {
			}
		}

		/**
		 * Truncates the value, so 64.99 reads as 64.
		 */
		public int getBurnedCigaretteInProcentages() {
			return (int) burnedCigaretteInProcentages;
		}

		public int getBURN_UNTIL_PROC() {
			return (int) BURN_UNTIL_PROC;
		}

		/**
		 * Frames are skipped until the surface is valid. Each frame then sleeps 50 ms before
		 * drawing.
		 */
		public void run() {
			while (isThatOk) {
				if (!myHolder.getSurface().isValid()) {
					continue;
				}
				try {
					Thread.sleep(RUNNING_SLEEP_TIME);
				} catch (InterruptedException e) {
				}
				try {
					myCanvas = myHolder.lockCanvas();
					synchronized (myHolder) {

						// firstRound is never cleared, so layout and bitmap are rebuilt every
						// frame from the current burn. That rebuild is what shortens the drawn
						// cigarette.
						if (firstRound) {
							initializateDrawablesAndParameters();
						}
						Paint p = new Paint();
						p.setColor(Color.BLACK);
						myCanvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), p);

						myCanvas.drawBitmap(myCigarette, (int) myLeft_X, (int) myLeft_Y, null);

						// draw the tip of cigarette
						topOfCigarette.draw(myCanvas);
						soundMeter.start();
						myCurrentLoudness = (int) soundMeter.getAmplitude();
						if (myCurrentLoudness > SMOKE_ON_LOUDNESS && burnedCigaretteInProcentages < BURN_UNTIL_PROC) {
							burningStay = STAY_BURNING_AFTER_BLOW;
						}
						// Glow grows with loudness and with the remaining burningStay. Loudness
						// 16000 with burningStay 3 gives 125 + 60.6, so 185, and alpha min(255,
						// 275) = 255. Silence with burningStay 0 gives 35 and alpha 125.
						int heatTransp = (int) (myCurrentLoudness / 128 + (35.0 * Math.sqrt(burningStay < 1 ? 1 : burningStay)));

						heatOfCigarette
								.setAlpha(heatTransp + HEAT_TRANSP_ON_WAIT > 255 ? 255 : heatTransp + HEAT_TRANSP_ON_WAIT);

						heatOfCigarette.draw(myCanvas);

						if (myCurrentLoudness > SMOKE_ON_LOUDNESS) {
							// Loudness above 15000 makes heatTransp at least 152, so the ratio is
							// at least 0.29 and blowing adds 0.5 per frame. Waiting adds 0.02, so
							// reaching 65 takes about 3250 frames quietly versus 130 while
							// blowing.
							burnedCigaretteInProcentages += (((BURNING_SPEED_WHEN_BLOWING * heatTransp) / 255) < BURNING_SPEED_WHEN_WAIT ? BURNING_SPEED_WHEN_WAIT
									: BURNING_SPEED_WHEN_BLOWING);
						} else {
							burnedCigaretteInProcentages += BURNING_SPEED_WHEN_WAIT;
						}
						burningStay = (burningStay > 0 ? burningStay - 1 : 0);

					}
				} catch (Exception e) {
				} finally {

					// Posts only a canvas that was locked, since lockCanvas returns null when it
					// fails.
					if (myCanvas != null) {
						myHolder.unlockCanvasAndPost(myCanvas);
					}
				}

			}
		}

		private void initializateDrawablesAndParameters() {
			// The cigarette is 8.5% of the height wide and centred horizontally. Its top starts at
			// 20% of the height and moves down by the burned share of its 80% length. On a
			// 1080x1920 view at burn 50, left X is 458.4 and top Y is 384 + 768 = 1152.
			myLeft_X = (getMeasuredWidth() - (CIGARETTE_WIDTH_PROPORTION * getMeasuredHeight() / 100)) / 2.0;
			myLeft_Y = (int) (getMeasuredHeight() - (CIGARETTE_HEIGHT_IN_PROC * getMeasuredHeight() / 100))
					+ ((getHeight() * CIGARETTE_HEIGHT_IN_PROC / 100) * burnedCigaretteInProcentages / 100);
			myRight_X = (getMeasuredWidth() + (CIGARETTE_WIDTH_PROPORTION * getMeasuredHeight() / 100)) / 2.0;
			myRight_Y = getMeasuredHeight();
			// The tip spans from 8% of the height above the cigarette top to one twentieth of the
			// height below it.
			bottom_HeatY = myLeft_Y + (myRight_Y / 20.0);
			top_HeatY = myLeft_Y - (CIGARETTE_HEIGHT_IN_PROC * getMeasuredHeight() / 1000.0);

			// create bitmap of cigarette and scale it
			myCigarette = BitmapFactory.decodeResource(getResources(), R.drawable.gvqwade);
			myCigarette = Bitmap.createScaledBitmap(myCigarette, (int) (myRight_X - myLeft_X),
					(int) (getMeasuredHeight() * CIGARETTE_HEIGHT_IN_PROC / 100), false);
			// Crops the burned fraction off the top of the scaled bitmap, so the rest runs from
			// myLeft_Y to the bottom.
			myCigarette = Bitmap.createBitmap(myCigarette, 0, (int) (myCigarette.getHeight() * burnedCigaretteInProcentages / 100),
					myCigarette.getWidth(),
					(int) (myCigarette.getHeight() - (myCigarette.getHeight() * burnedCigaretteInProcentages / 100)));

			// get drawable of cigarette tip and set its place
			topOfCigarette = getResources().getDrawable(R.drawable.gsrefr);
			topOfCigarette.setBounds((int) myLeft_X, (int) top_HeatY, (int) myRight_X, (int) bottom_HeatY);

			// get heat of cigarette and set its place
			heatOfCigarette = getResources().getDrawable(R.drawable.gsrf);
			heatLeftX = (int) myLeft_X;
			heatLeftY = (int) top_HeatY;
			heatRightX = (int) myRight_X;
			heatRightY = (int) bottom_HeatY;

			// initializate particleSystem - update emit point
			try {
				// Emits smoke from the centre of the tip's bounds.
				setParticleSystem((heatLeftX + heatRightX) / 2, (heatLeftY + heatRightY) / 2);
			} catch (Exception e) {
			}
			heatOfCigarette.setBounds(heatLeftX, heatLeftY, heatRightX, heatRightY);

		}
	}
}
