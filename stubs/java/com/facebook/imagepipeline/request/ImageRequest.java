// Stand-in for the image loading library (not served by any registry under these names): what to
// load.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequest {
	private final Uri sourceUri;

	ImageRequest(Uri sourceUri) {
		this.sourceUri = sourceUri;
	}

	public Uri getSourceUri() {
		return sourceUri;
	}
}
