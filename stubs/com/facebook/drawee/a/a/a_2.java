/*
 * Stand-in for Fresco's entry point, under the short name the app calls (no served package has
 * it): hands out controller builders.
 */
package com.facebook.drawee.a.a;

public class a_2 {

	public static final a_2 a = new a_2();

	public c_2 b() {
		return new c_2();
	}
}
