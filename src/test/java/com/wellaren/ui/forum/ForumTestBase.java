/*
 * Gives each test a new forum server and stops it afterwards, so settings changed and sessions
 * signed in during one test never carry into the next, and the data file is read afresh every
 * time. Subclasses get helpers that pump the main looper until a condition holds, flatten a view
 * tree into its visible texts, and tap a card row found by one of its texts.
 */
package com.wellaren.ui.forum;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the forum server stand-in on a free port and points the app's forum module at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {

	protected ForumServer server;
	protected ApplicationContext app;

	@Before
	public void startForum() throws Exception {
		server = new ForumServer(0);
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// Tests build their activity only after this, so its requests go to this test's server.
		app.metadataManager.metadata.ForumUrl = "http://localhost:" + server.port() + "/";
	}

	@After
	public void stopForum() {
		server.stop();
	}

	/** Runs the main looper, where background tasks post their results, until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of idling and a 10 ms sleep, so about five seconds before the test
		// fails. The sleep gives the server and background threads time to answer.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** The non-empty texts under the view, in order. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Empty TextViews are skipped, so blank views do not add entries that would shift the
		// expected list.
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Taps the card's row that shows the label. */
	protected static void tap(ViewGroup card, String label) {
		for (int i = 0; i < card.getChildCount(); i++) {
			// A row matches when any text in its subtree equals the label, and the first such row
			// wins.
			if (texts(card.getChildAt(i)).contains(label)) {
				card.getChildAt(i).performClick();
				return;
			}
		}
		fail("no row " + label + " in " + texts(card));
	}
}
