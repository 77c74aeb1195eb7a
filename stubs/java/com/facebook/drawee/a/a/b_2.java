// Stand-in for the image loading library (not served by any registry under these names): hands
// out controller builders.
package com.facebook.drawee.a.a;

public class b_2 {
	/** A new controller builder. */
	public static d a() {
		return new d();
	}
}
