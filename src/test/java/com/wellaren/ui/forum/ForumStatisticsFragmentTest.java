/*
 * Robolectric tests that open ForumStatisticsActivity against the per-test forum server from
 * ForumTestBase and check what ForumStatisticsFragment shows. Each test builds the activity and
 * waits until either the statistics card or the empty view becomes visible. It then checks the
 * rows, the toasts or a reload. Server settings are changed through server.data between loads,
 * because the server reads statisticsEnabled again on every request.
 */
package com.wellaren.ui.forum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.romantic.love.letter.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.StatisticItem;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ForumStatisticsFragmentTest extends ForumTestBase {

	private ForumStatisticsActivity activity;

	private ForumStatisticsActivity open() {
		// The same module id 1 is read back through app.forumStore.getSession(1) in the first
		// test.
		Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
		// The activity is kept in a field so that card(), waitShown and fragment() always look
		// into the most recently opened one.
		activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
		return activity;
	}

	private CardViewNative card() {
		return (CardViewNative) activity.findViewById(R.id.card_statistics_stats);
	}

	private void waitShown(int id) throws Exception {
		waitUntil(() -> activity.findViewById(id).getVisibility() == View.VISIBLE);
	}

	private ForumStatisticsFragment fragment() {
		// The fragment is looked up by the container android.R.id.content, so it must have been
		// added there by the activity.
		return (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void showsARowForEachFigureTheServerSent() throws Exception {
		open();
		waitShown(R.id.card_statistics_stats);
		// The list is the header title followed by label and value pairs in row order; Total
		// online is 0 because no session signs in during this test.
		assertEquals(Arrays.asList("Statistics", "Total threads", "3", "Total posts", "6", "Total members", "4",
				"Active members", "3", "Total online", "0"), texts(card()));
		assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals("Romantic Letters Forum", app.forumStore.getSession(1).forumInfo);
	}

	@Test
	public void failureShowsTheEmptyView() throws Exception {
		// With "0" the server's /statistics answers success false with this message, which the
		// fragment toasts.
		server.data.setProperty("statisticsEnabled", "0");
		open();
		waitShown(R.id.empty);
		assertEquals(View.GONE, card().getVisibility());
		assertEquals("Statistics are not available.", ShadowToast.getTextOfLatestToast());

		// With the server stopped no JSON reply comes back, and the test expects the empty view
		// without any toast.
		server.stop();
		ShadowToast.reset();
		open();
		waitShown(R.id.empty);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void refreshAndResult111Reload() throws Exception {
		server.data.setProperty("statisticsEnabled", "0");
		open();
		waitShown(R.id.empty);
		// This takes effect on the next request, since the server checks the setting each time.
		server.data.setProperty("statisticsEnabled", "1");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitShown(R.id.card_statistics_stats);

		server.data.setProperty("statisticsEnabled", "0");
		// Result code 111 with RESULT_OK is handed straight to the fragment and must start a
		// reload, seen here as the switch back to the empty view.
		fragment().onActivityResult(111, Activity.RESULT_OK, null);
		waitShown(R.id.empty);
	}

	@Test
	public void rowTapToastsItsValueAndLongValuesAreCut() throws Exception {
		open();
		waitShown(R.id.card_statistics_stats);
		tap(card(), "Total posts");
		assertEquals("6", ShadowToast.getTextOfLatestToast());

		// rows is set before init(), which builds the header and items through the card's own init
		// methods.
		ForumStatisticsFragment.StatisticsCard longValues = fragment().new StatisticsCard(app);
		longValues.rows = Arrays.asList(item("twenty", "12345678901234567890"), item("longer", "123456789012345678901"));
		longValues.init();
		card().replaceCard(longValues);
		// A 20-character value is kept whole, while a 21-character one is cut to its first 19
		// characters plus "...".
		assertEquals(Arrays.asList("Statistics", "twenty", "12345678901234567890", "longer", "1234567890123456789..."), texts(card()));
	}

	private static StatisticItem item(String label, String value) {
		StatisticItem item = new StatisticItem();
		item.label = label;
		item.value = value;
		return item;
	}
}
