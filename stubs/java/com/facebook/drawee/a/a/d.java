// Stand-in for the image loading library (not served by any registry under these names): builds
// the controller that shows a request's image.
package com.facebook.drawee.a.a;

import com.facebook.drawee.controller.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public class d extends com.facebook.drawee.c.b_2 {
	private ImageRequest request;
	private DraweeController oldController;

	/** Sets the image to show. */
	public d a(ImageRequest request) {
		this.request = request;
		return this;
	}

	/** Sets the view's current controller, reused when it shows the same image. */
	public d a(DraweeController oldController) {
		this.oldController = oldController;
		return this;
	}

	/** Builds the controller. */
	public DraweeController c() {
		if (oldController != null && request != null
				&& request.getSourceUri().equals(oldController.getRequest().getSourceUri())) {
			return oldController;
		}
		return new DraweeController(request, d_3);
	}
}
