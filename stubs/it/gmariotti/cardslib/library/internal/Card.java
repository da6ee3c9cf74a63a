/*
 * Stand-in for the card class of the cardslib library, which no registry here serves: a card knows
 * the context it was made with.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {

	protected Context mContext;

	public Card(Context context) {
		mContext = context;
	}
}
