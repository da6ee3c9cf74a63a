/*
 * Stand-in for the card header class of the cardslib library, under the short name the app calls
 * (no served package has it): a title and the layout that CardViewNative inflates for the header.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {

	/** The header's title. */
	public String A;
	public final int innerLayout;

	public i(Context context, int innerLayout) {
		this.innerLayout = innerLayout;
	}

	/** Fills the inflated header layout; subclasses bind their views here. */
	public void a(View view) {
	}
}
