/*
 * Stand-in for the Unity Ads SDK, which no registry here serves and which needs Unity's ad
 * servers. There is no ad server, so no ad is ever ready unless a test's own call makes one ready.
 */
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {

	public enum FinishState { ERROR, SKIPPED, COMPLETED }

	public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

	private static final String PLACEMENT = "video";
	private static IUnityAdsListener listener;
	private static boolean ready;

	public static void initialize(Activity activity, String gameId, IUnityAdsListener initListener) {
		listener = initListener;
	}

	public static boolean isReady() {
		return ready;
	}

	public static void setListener(IUnityAdsListener newListener) {
		listener = newListener;
	}

	/**
	 * Plays the ready ad: the listener hears it start and complete, and the ad is used up. Does
	 * nothing when no ad is ready.
	 */
	public static void show(Activity activity) {
		if (!ready) {
			return;
		}
		ready = false;
		if (listener != null) {
			listener.onUnityAdsStart(PLACEMENT);
			listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
		}
	}

	/** For tests only: stands for an ad that the ad server has delivered. */
	public static void setReady(boolean isReady) {
		ready = isReady;
	}
}
