/*
 * Stand-in for Fresco's SimpleDraweeView (the app calls Fresco under short names no served package
 * has): an ImageView that shows its controller's image, a resource ("res:///id") or a URI. It
 * fetches nothing from the network.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SimpleDraweeView extends ImageView {

	private Uri controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Uri getController() {
		return controller;
	}

	public void setController(Uri controller) {
		this.controller = controller;
		if ("res".equals(controller.getScheme())) {
			setImageResource(Integer.parseInt(controller.getLastPathSegment()));
		} else {
			setImageURI(controller);
		}
	}
}
