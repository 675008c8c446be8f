/*
 * Launcher screen that tries to show interstitial ads, sometimes a rating dialog, and opens the
 * smoking screen once microphone permission is held. onCreate sets up fullscreen, starts Unity Ads
 * and an Appnext interstitial that reloads itself after each close, then uses the stored "one"
 * flag to tell a first launch from later ones. Tapping imageView1 checks RECORD_AUDIO on API 23
 * and above and requests it with code 1; onRequestPermissionsResult then opens FinalActi if it is
 * granted. imageView2 shows an About dialog whose button tries an ad.
 */
package us.QualaVex.cigarette;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClosed;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Random;

public class Activity1 extends Activity  {

	Context context = this;
	public static final String urlPOLICY = "https://policy.example/privacy";
	private Interstitial interstitial_Ad;
	SharedPreferences prefs;

	/**
	 * Tries an ad only after the wall clock passes a fixed millisecond instant. A Unity ad is
	 * preferred when ready; otherwise the Appnext interstitial is used if it has loaded. If
	 * neither is ready, nothing is shown.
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
		// Back has an effect only after the same instant that ads() checks. With a Unity ad ready,
		// the ad plays and the listener finishes the activity when the ad ends, so the exit
		// happens after the ad. Otherwise the default back behaviour runs.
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
						// Runs for every finish state, so a skipped ad also closes the screen.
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
	 * Returns true unless some permission is denied. Below API 23, or with a null context or
	 * array, it returns true without checking. An empty array also gives true.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Code 1 is the one used by the imageView1 click. The method re-checks the returned
		// permissions rather than reading grantResults, so FinalActi opens only if every requested
		// permission is now granted.
		if (requestCode == 1) {
			if (hasPermissions(context, permissions)) {
				startActivity(new Intent(getApplicationContext(), FinalActi.class));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Private preferences file named after the package; it holds the "one" and "rating" keys
		// read below.
		prefs = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", null);
		Appnext.init(this);
		interstitial_Ad = new Interstitial(this, "YOUR_APPNEXT_PLACEMENT_ID");
		interstitial_Ad.loadAd();
		// Reloading after each close lets the next ads() call find a loaded ad.
		interstitial_Ad.setOnAdClosedCallback(new OnAdClosed() {
			@Override
			public void onAdClosed() {
				interstitial_Ad.loadAd();
			}
		});
		setContentView(R.layout.activity12);
		// "one" is false only until the first launch commits it, and that launch just tries an ad.
		// Later launches take a coin flip. On one side, the rating dialog shows if "rating"
		// (default true) is still set, otherwise an ad is tried. The other side always tries an
		// ad.
		if (prefs.getBoolean("one", false)) {
			boolean ocjena = prefs.getBoolean("rating", true);
			if (new Random().nextBoolean()) {
				if (ocjena) {
					new MyRatingRequest().showDialog(this);
				} else {
					ads();
				}
			} else {
				if (new Random().nextBoolean())
					ads();
				else
					ads();
			}
		} else {
			ads();
			prefs.edit().putBoolean("one", true).commit();
		}

		((ImageView) findViewById(R.id.imageView1)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Greater than LOLLIPOP_MR1 means API 23 and above, where permissions are granted
				// at runtime. Older versions open the screen directly.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
					String[] permissions = {Manifest.permission.RECORD_AUDIO};
					if (!hasPermissions(context, permissions)) {
						// The answer arrives in onRequestPermissionsResult with request code 1.
						requestPermissions(permissions, 1);
					} else {
						startActivity(new Intent(getApplicationContext(), FinalActi.class));
					}
				} else {
					startActivity(new Intent(getApplicationContext(), FinalActi.class));
				}
			}
		});


		((ImageView) findViewById(R.id.imageView2)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog cannot be cancelled, so only its button closes it, and that button
				// also tries an ad.
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
						.setTitle("About")
						.setMessage("Blow air on the microphone to smoke a cigarette!")
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ads();
							}
						})
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert);
				builder.show();
			}
		});
	}

}
