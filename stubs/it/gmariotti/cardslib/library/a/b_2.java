/*
 * Stand-in for the card class of the cardslib library, under the short name the app calls
 * (no served package has it): a card knows the context it was made with.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {

	protected Context v;

	public b_2(Context context) {
		v = context;
	}
}
