/*
 * Stand-in for the card view of the cardslib library, which no registry here serves: shows a
 * card-with-list as its header layout followed by one row per item.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {

	private CardWithList card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public CardWithList getCard() {
		return card;
	}

	/**
	 * The header and rows are added straight into this view here, while in cardslib the
	 * card-with-list builds its own list inside the card's layout.
	 */
	public void setCard(CardWithList card) {
		this.card = card;
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View header = inflater.inflate(card.cardHeader.innerLayout, this, false);
		card.cardHeader.setupInnerViewElements(header);
		addView(header);
		for (final CardWithList.ListObject item : card.cardItems) {
			View row = card.setupChildView(item, inflater.inflate(card.getChildLayoutId(), this, false));
			row.setOnClickListener(view -> ((CardWithList.DefaultListObject) item).onItemClickListener.onItemClick(item));
			addView(row);
		}
	}

	/** Replaces the card shown. */
	public void replaceCard(CardWithList card) {
		setCard(card);
	}
}
