// Stand-in for the image loading library (not served by any registry under these names): Uri
// helpers.
package com.facebook.common.util;

import android.net.Uri;

public class e {
	/** The Uri of one of the app's resources, res:///id. */
	public static Uri a(int resourceId) {
		return Uri.parse("res:///" + resourceId);
	}
}
