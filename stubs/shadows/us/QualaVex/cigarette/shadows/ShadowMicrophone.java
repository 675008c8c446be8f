/*
 * Stand-in for the device's microphone under Robolectric, whose MediaRecorder always reads
 * silence: getMaxAmplitude() returns the loudness that a test sets, and silence (0) otherwise.
 */
package us.QualaVex.cigarette.shadows;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {
	private static volatile int loudness;

	public static void setLoudness(int maxAmplitude) {
		loudness = maxAmplitude;
	}

	@Implementation
	protected int getMaxAmplitude() {
		return loudness;
	}

	@Resetter
	public static void silence() {
		loudness = 0;
	}
}
