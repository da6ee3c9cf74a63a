/*
 * Stand-in for the card view of the cardslib library (no served package has the short names the
 * app's cards use): shows a card-with-list as its header layout followed by one row per item.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {

	private a_2 card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public a_2 getCard() {
		return card;
	}

	public void setCard(a_2 card) {
		this.card = card;
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View header = inflater.inflate(card.cardHeader.innerLayout, this, false);
		card.cardHeader.a(header);
		addView(header);
		for (final a_2.c_2 item : card.cardItems) {
			View row = card.a(item, inflater.inflate(card.d(), this, false));
			row.setOnClickListener(view -> ((a_2.a_3) item).onItemClick.a(item));
			addView(row);
		}
	}

	/** Replaces the card shown. */
	public void a(a_2 card) {
		setCard(card);
	}
}
