/*
 * Stand-in for the card-with-list prototype of the cardslib library, under the short names the app
 * calls (no served package has them): a card with a header and a list of items, each shown in a row
 * of the card's row layout and tapped through its own listener. CardViewNative renders it.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {

	/** One item of the list. */
	public interface c_2 {
	}

	/** Called when an item's row is tapped. */
	public interface d_2 {
		void a(c_2 item);
	}

	/** An item with a tap listener. */
	public static class a_3 implements c_2 {
		public d_2 onItemClick;

		public a_3(b_2 parentCard) {
		}

		public void a(d_2 listener) {
			onItemClick = listener;
		}
	}

	public i cardHeader;
	public List<c_2> cardItems;
	public boolean useProgressBar = true;

	public a_2(Context context) {
		super(context);
	}

	/** The header. */
	protected abstract i a();

	/** Sets the card up. */
	protected abstract void b();

	/** The items. */
	protected abstract List<c_2> c();

	/** Fills a row inflated from d() with the item, and returns it. */
	public abstract View a(c_2 item, View convertView);

	/** The row layout. */
	public abstract int d();

	public void a(boolean useProgressBar) {
		this.useProgressBar = useProgressBar;
	}

	/** Builds the card: header, set-up, then items. */
	public void w() {
		cardHeader = a();
		b();
		cardItems = c();
	}
}
