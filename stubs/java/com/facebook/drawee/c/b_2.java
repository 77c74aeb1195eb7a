// Stand-in for the image loading library (not served by any registry under these names): the
// controller builder's base.
package com.facebook.drawee.c;

public abstract class b_2 {
	/** Whether the view keeps its old image while the new one loads. */
	public boolean d_3 = true;
}
