/*
 * Tests FinalActi under Robolectric, partly with real threads and partly with the main looper's
 * virtual clock. Opening the screen shows a toast. Loudness set through ShadowMicrophone drives a
 * burn percentage that the test reads from the first child of the content view. Accelerometer
 * events, combined with the display rotation, set the static FinalActi.myDegrees. Back shows a
 * ready Unity ad before finishing. A ready ad is also shown 30 seconds after launch unless the
 * screen is already finishing. Each test creates its screen through launch(), which keeps the
 * controller for tearDown.
 */
package us.QualaVex.cigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.ViewGroup;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

import us.QualaVex.cigarette.shadows.ShadowMicrophone;

@RunWith(RobolectricTestRunner.class)
public class FinalActiTest {
	private ActivityController<FinalActi> controller;

	@Before
	public void setUp() {
		// Robolectric's clock starts in 1970, before the cutoff that the ads wait for.
		SystemClock.setCurrentTimeMillis(new Date().getTime());
	}

	/** Stops the render thread with the activity, unless the test has closed it. */
	@After
	public void tearDown() {
		if (!controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	private FinalActi launch() {
		controller = Robolectric.buildActivity(FinalActi.class).setup();
		return controller.get();
	}

	private int burned(FinalActi activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The first child of the content view is cast to SomethingForSmoke, so the cast fails if
		// FinalActi's layout changes.
		return ((FinalActi.SomethingForSmoke) content.getChildAt(0)).getBurnedCigaretteInProcentages();
	}

	@Test
	public void blowingBurnsTheCigaretteUntilTheScreenCloses() throws Exception {
		FinalActi activity = launch();
		assertEquals("Please blow air on the microphone to smoke", ShadowToast.getTextOfLatestToast());

		ShadowMicrophone.setLoudness(15000);
		// Real sleeps are used because the burning advances off the main looper, in real time.
		Thread.sleep(2000);
		assertTrue("not above 15000 is quiet", burned(activity) < 5);

		ShadowMicrophone.setLoudness(16000);
		// Polls for at most 200 × 100 ms = 20 s.
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			Thread.sleep(100);
		}
		assertTrue(activity.isFinishing());
		assertTrue(burned(activity) >= 64);
	}

	@Test
	public void orientationFollowsTheSensorAndTheDisplayRotation() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		FinalActi activity = launch();
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);

		// Gravity that the listener reads as 300 degrees; at ROTATION_90 that is 390, so 30.
		SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] {8.496f, 4.905f, 0}).build();
		shadowOf(sensors).sendSensorEventToListeners(event);
		// myDegrees is static, so it can be read right after the listeners run.
		assertEquals(30, FinalActi.myDegrees, 0);

		// Upright gravity would give a different angle, so the unchanged 30 shows that the
		// listener was removed on destroy.
		controller.pause().stop().destroy();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.81f, 0}).build());
		assertEquals("a closed screen no longer listens", 30, FinalActi.myDegrees, 0);
	}

	@Test
	public void backClosesTheScreenAtOnceOrAfterAReadyAd() throws Exception {
		FinalActi activity = launch();
		UnityAds.setReady(true);
		activity.onBackPressed();
		assertFalse("the ready ad was shown", UnityAds.isReady());
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		// Gives the screen's background thread time to exit before every live thread's stack is
		// searched for a frame from a FinalActi nested class (name plus "$").
		Thread.sleep(500);
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				assertFalse("the burn check stops with the screen", frame.getClassName().startsWith(FinalActi.class.getName() + "$"));
			}
		}

		// The earlier show() used up the ad, so this time the screen closes without one.
		activity = launch();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aReadyAdShowsThirtySecondsAfterTheScreenOpensUnlessItIsClosing() {
		launch();
		// The array lets the anonymous listener set a value that the test can read.
		final boolean[] started = {false};
		UnityAds.setReady(true);
		// Replaces the listener the stub kept, so the stub's show() reports the start here.
		UnityAds.setListener(new IUnityAdsListener() {
			public void onUnityAdsReady(String placementId) {
			}

			public void onUnityAdsStart(String placementId) {
				started[0] = true;
			}

			public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
			}

			public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
			}
		});

		// At 29.9 s of looper time the ad has not started; the next 100 ms reaches the 30 s mark.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(29900));
		assertFalse(started[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(started[0]);
		controller.pause().stop().destroy();

		// A screen finished before the 30 s mark leaves the ad ready, so no ad shows for a closing
		// screen.
		launch().finish();
		UnityAds.setReady(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(UnityAds.isReady());
		// UnityAds keeps this flag in a static field, so the test clears what it set.
		UnityAds.setReady(false);
	}
}
