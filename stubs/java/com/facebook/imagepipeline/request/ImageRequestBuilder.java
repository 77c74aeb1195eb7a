// Stand-in for the image loading library (not served by any registry under these names): builds
// an ImageRequest.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequestBuilder {
	private final Uri sourceUri;

	private ImageRequestBuilder(Uri sourceUri) {
		this.sourceUri = sourceUri;
	}

	/** A builder for the image at this Uri. */
	public static ImageRequestBuilder a(Uri sourceUri) {
		return new ImageRequestBuilder(sourceUri);
	}

	/** Builds the request. */
	public ImageRequest a() {
		return new ImageRequest(sourceUri);
	}
}
