/* Stand-in for the Appnext ad SDK's entry point, which no registry here serves: no ad server to set up. */
package com.appnext.base;

import android.content.Context;

public class Appnext {
	public static void init(Context context) {
	}
}
