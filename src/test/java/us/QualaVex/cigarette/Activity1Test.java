/*
 * Tests under Robolectric that Activity1, started through the manifest's launcher intent, goes
 * fullscreen, shows its two image buttons and writes "one" = true to its preferences. Clicking the
 * first button asks for the microphone, and FinalActi starts only once that permission is granted.
 * The second button opens an About dialog. Back closes the screen, after showing a ready Unity ad
 * if one exists. The rating dialog's two buttons are also checked. Preferences live in the file
 * named after the package, and the Unity ad stub keeps its ready flag in a static field that the
 * tests set and read.
 */
package us.QualaVex.cigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.ImageView;

import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class Activity1Test {
	private final Application app = RuntimeEnvironment.getApplication();
	private final String[] recordAudio = {Manifest.permission.RECORD_AUDIO};

	@Before
	public void setUp() {
		// Robolectric's clock starts in 1970, before the cutoff that the ads wait for.
		SystemClock.setCurrentTimeMillis(new Date().getTime());
	}

	/** Starts the app as a launcher does: the activity that the manifest's launcher intent resolves to. */
	private Activity1 launchApp() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
		// The cast below throws if the launcher resolves to another class, so every test also
		// checks that the manifest launches Activity1.
		Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		return (Activity1) Robolectric.buildActivity(type, intent).setup().get();
	}

	private AlertDialog latestDialog() {
		// Runs work posted to the main looper, such as showing a dialog, before the latest dialog
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Lets the click's follow-up work on the main looper run, such as dismissing the dialog or
		// starting an activity, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launch() throws Exception {
		Activity1 activity = launchApp();

		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(activity.findViewById(R.id.imageView1) instanceof ImageView);
		assertTrue(activity.findViewById(R.id.imageView2) instanceof ImageView);
		// The default is false, so this passes only if launching wrote "one" = true.
		assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("one", false));
	}

	@Test
	public void startSmokingAsksForTheMicrophoneFirst() throws Exception {
		Activity1 activity = launchApp();
		ShadowActivity shadow = shadowOf(activity);

		activity.findViewById(R.id.imageView1).performClick();
		assertEquals(1, shadow.getLastRequestedPermission().requestCode);
		assertEquals(Manifest.permission.RECORD_AUDIO, shadow.getLastRequestedPermission().requestedPermissions[0]);
		// Robolectric records the permission prompt as a started activity with this action; the
		// null check after it proves that FinalActi did not also start.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
		assertNull(shadow.getNextStartedActivity());

		// A denied result must start nothing.
		activity.onRequestPermissionsResult(1, recordAudio, new int[] {PackageManager.PERMISSION_DENIED});
		assertNull(shadow.getNextStartedActivity());

		// Grants the permission in the shadow, so that the next click finds it already held and
		// skips the prompt.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		activity.onRequestPermissionsResult(1, recordAudio, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(FinalActi.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.imageView1).performClick();
		assertEquals(FinalActi.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsADialogThatItsButtonCloses() throws Exception {
		Activity1 activity = launchApp();

		activity.findViewById(R.id.imageView2).performClick();
		AlertDialog dialog = latestDialog();
		assertEquals("About", shadowOf(dialog).getTitle());
		assertEquals("Blow air on the microphone to smoke a cigarette!", shadowOf(dialog).getMessage());

		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backClosesTheScreenAtOnceOrAfterAReadyAd() throws Exception {
		Activity1 activity = launchApp();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		activity = launchApp();
		UnityAds.setReady(true);
		activity.onBackPressed();
		// The stub's show() clears the ready flag, so a false flag proves that the ad was shown.
		assertFalse("the ready ad was shown", UnityAds.isReady());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ratingDialogRatesOrWaits() throws Exception {
		Activity1 activity = launchApp();

		new MyRatingRequest().showDialog(activity);
		press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		// The default is true, so this passes as long as "Later" wrote no false value.
		assertTrue(activity.prefs.getBoolean("rating", true));
		assertNull(shadowOf(activity).getNextStartedActivity());

		new MyRatingRequest().showDialog(activity);
		press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(activity.prefs.getBoolean("rating", true));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The package is us.QualaVex.cigarette, so the store link ends with that id.
		assertEquals("market://details?id=us.QualaVex.cigarette", store.getDataString());
	}
}
