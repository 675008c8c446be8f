/*
 * Stand-in for the Appnext ad SDK's interstitial ad, which no registry here serves. Without the
 * ad server nothing ever loads, so no ad shows and the closed callback is never called.
 */
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.callbacks.OnAdClosed;

public class Interstitial {

	public Interstitial(Context context, String placementId) {
	}

	public void loadAd() {
	}

	public boolean isAdLoaded() {
		return false;
	}

	public void showAd() {
	}

	public void setOnAdClosedCallback(OnAdClosed onAdClosed) {
	}
}
