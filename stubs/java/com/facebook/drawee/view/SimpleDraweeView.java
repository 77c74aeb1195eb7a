// Stand-in for the image loading library (not served by any registry under these names): an
// ImageView that shows its controller's image.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.controller.DraweeController;

public class SimpleDraweeView extends ImageView {
	private DraweeController controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DraweeController getController() {
		return controller;
	}

	public void setController(DraweeController controller) {
		if (controller != this.controller && controller != null) {
			controller.attach(this);
		}
		this.controller = controller;
	}
}
