/*
 * Stand-in for Fresco's image request builder, under the short name the app calls (no served
 * package has it): a request for a URI or for a drawable resource ("res:///id").
 */
package com.facebook.imagepipeline.l;

import android.net.Uri;

public class b_2 {

	public final Uri uri;

	private b_2(Uri uri) {
		this.uri = uri;
	}

	public static b_2 a(Uri uri) {
		return new b_2(uri);
	}

	public static b_2 a(int resId) {
		return new b_2(Uri.parse("res:///" + resId));
	}

	/** Builds the request. */
	public b_2 a() {
		return this;
	}
}
