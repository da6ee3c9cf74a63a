/*
 * Stand-in for Fresco's controller builder, under the short name the app calls (no served package
 * has it). In this stand-in a controller is the Uri of the image that SimpleDraweeView shows.
 */
package com.facebook.drawee.a.a;

import android.net.Uri;

import com.facebook.imagepipeline.l.b_2;

public class c_2 {

	private Uri image;

	public c_2 a(b_2 request) {
		image = request.uri;
		return this;
	}

	/** Tap to retry: nothing is fetched here, so nothing is retried. */
	public c_2 a(boolean tapToRetry) {
		return this;
	}

	/** The view's old controller: nothing is reused. */
	public c_2 a(Uri oldController) {
		return this;
	}

	public Uri c() {
		return image;
	}
}
