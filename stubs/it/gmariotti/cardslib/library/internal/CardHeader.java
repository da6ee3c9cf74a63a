/*
 * Stand-in for the card header class of the cardslib library, which no registry here serves: a
 * title and the layout that CardViewNative inflates for the header.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {

	/** The header's title. */
	public String mTitle;
	public final int innerLayout;

	public CardHeader(Context context, int innerLayout) {
		// The context is ignored here, unlike cardslib, which keeps it for the header.
		this.innerLayout = innerLayout;
	}

	/** Fills the inflated header layout; subclasses bind their views here. */
	public void setupInnerViewElements(View view) {
	}
}
