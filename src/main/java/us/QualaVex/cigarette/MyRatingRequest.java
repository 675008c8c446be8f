package us.QualaVex.cigarette;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the user to rate the app. "Rate" stores "rating" = false, so that Activity1 offers the
 * dialog no more, and opens the app's store page; "Later" only closes the dialog.
 */
public class MyRatingRequest {

	public void showDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle("Rate the app")
				.setMessage("Enjoying your cigarette? Please take a moment to rate the app.")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
								.putBoolean("rating", false).commit();
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName())));
					}
				})
				.setNegativeButton("Later", null);
		builder.show();
	}
}
