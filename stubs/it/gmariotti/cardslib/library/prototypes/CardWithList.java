/*
 * Stand-in for the card-with-list prototype of the cardslib library, which no registry here serves:
 * a card with a header and a list of items, each shown in a row of the card's row layout and tapped
 * through its own listener. CardViewNative renders it.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {

	/** One item of the list. */
	public interface ListObject {
	}

	/** Called when an item's row is tapped. */
	public interface OnItemClickListener {
		void onItemClick(ListObject item);
	}

	/** An item with a tap listener. */
	public static class DefaultListObject implements ListObject {
		public OnItemClickListener onItemClickListener;

		/**
		 * The parent card is ignored here, unlike cardslib, which keeps it in the list object.
		 */
		public DefaultListObject(Card parentCard) {
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			onItemClickListener = listener;
		}
	}

	public CardHeader cardHeader;
	public List<ListObject> cardItems;
	public boolean useProgressBar = true;

	public CardWithList(Context context) {
		super(context);
	}

	/** The header. */
	protected abstract CardHeader initCardHeader();

	/** Sets the card up. */
	protected abstract void initCard();

	/** The items. */
	protected abstract List<ListObject> initChildren();

	/** Fills a row inflated from getChildLayoutId() with the item, and returns it. */
	public abstract View setupChildView(ListObject item, View convertView);

	/** The row layout. */
	public abstract int getChildLayoutId();

	public void setUseProgressBar(boolean useProgressBar) {
		this.useProgressBar = useProgressBar;
	}

	/** Builds the card: header, set-up, then items. */
	public void init() {
		cardHeader = initCardHeader();
		initCard();
		cardItems = initChildren();
	}
}
