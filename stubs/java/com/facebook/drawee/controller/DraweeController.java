// Stand-in for the image loading library (not served by any registry under these names): shows a
// request's image in a view: an app resource at once, an http(s) image fetched and decoded off the
// main thread.
package com.facebook.drawee.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.imagepipeline.request.ImageRequest;

import java.io.InputStream;
import java.net.URL;

public class DraweeController {
	private final ImageRequest request;
	private final boolean keepOldImage;

	public DraweeController(ImageRequest request, boolean keepOldImage) {
		this.request = request;
		this.keepOldImage = keepOldImage;
	}

	public ImageRequest getRequest() {
		return request;
	}

	/** Loads the image into the view. */
	public void attach(final ImageView view) {
		if (!keepOldImage) {
			view.setImageDrawable(null);
		}
		final Uri uri = request.getSourceUri();
		if ("res".equals(uri.getScheme())) {
			view.setImageResource(Integer.parseInt(uri.getLastPathSegment()));
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (InputStream in = new URL(uri.toString()).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					main.post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception ex) {
					Log.w("DraweeController", "Cannot load " + uri, ex);
				}
			}
		}).start();
	}
}
