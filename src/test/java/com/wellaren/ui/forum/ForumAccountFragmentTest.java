/*
 * Exercises MainActivity and its ForumAccountFragment against the forum server the tests reach,
 * where anna with password rose123 is a valid member whose id is "1". Each test launches the
 * activity and waits until the forum card is visible. It then acts through card rows, menu items,
 * dialogs or activity results and waits for the cards or the store to change. Credentials stored
 * before launch make the fragment sign in as it starts; stored later, they take effect only after
 * a refresh or a result. app, waitUntil, texts and tap come from ForumTestBase.
 */
package com.wellaren.ui.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.romantic.love.letter.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumSession;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ForumAccountFragmentTest extends ForumTestBase {

	/**
	 * The account card's rows for a signed-in member, in order; the first row is the member's
	 * name.
	 */
	private static final String[] MEMBER_ITEMS = { "anna", "Messages", "Conversations", "Profile", "Sign out" };

	private MainActivity activity;

	private MainActivity launch() throws Exception {
		activity = Robolectric.setupActivity(MainActivity.class);
		// Returns only once the forum card is visible, and callers assert on its rows straight
		// after.
		waitUntil(() -> card(R.id.card_forum).getVisibility() == View.VISIBLE);
		return activity;
	}

	private CardViewNative card(int id) {
		return (CardViewNative) activity.findViewById(id);
	}

	private void storeCredentials(String userName, String password) {
		// Module 1 is the module MainActivity shows in these tests and the one every started
		// screen receives.
		ForumSession session = app.forumStore.getSession(1);
		app.credentialStore.setUserName(session, userName);
		app.credentialStore.setPassword(session, password);
	}

	private void waitForAccount(String... texts) throws Exception {
		// The whole list must match, order included, so a partly loaded card keeps the wait going.
		waitUntil(() -> texts(card(R.id.card_account)).equals(Arrays.asList(texts)));
	}

	private static void assertStarted(Intent intent, Class<?> screen) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// A missing extra would read as 0 and fail.
		assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
	}

	@Test
	public void guestSeesSignInAndSignUp() throws Exception {
		// A guest gets sign-in and sign-up rows, and the forum card leaves out People.
		launch();
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(card(R.id.card_account)));
		assertEquals(Arrays.asList("Forum", "Statistics"), texts(card(R.id.card_forum)));
		assertFalse(app.forumStore.isSignedIn());
	}

	@Test
	public void storedCredentialsSignTheMemberIn() throws Exception {
		storeCredentials("anna", "rose123");
		launch();
		assertEquals(Arrays.asList(MEMBER_ITEMS), texts(card(R.id.card_account)));
		// A member also sees the People row.
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(card(R.id.card_forum)));
	}

	@Test
	public void refreshAndResult111Reload() throws Exception {
		launch();
		// Stored after launch, the credentials reach the card only through the refresh item.
		storeCredentials("anna", "rose123");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitForAccount(MEMBER_ITEMS);

		// The card object is compared by identity, so request 111 must make the fragment build a
		// new one even when its texts are unchanged.
		Object shown = card(R.id.card_account).getCard();
		activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).onActivityResult(111, Activity.RESULT_OK, null);
		waitUntil(() -> card(R.id.card_account).getCard() != shown);
	}

	@Test
	public void searchSendsTheQueryAndIconsContrastWithTheActionBar() throws Exception {
		// Set before launch because MainActivity colours the action bar in onCreate. This yellow
		// has a luminance of about 0.87, so the contrasting icons are the black ones.
		app.metadataManager.metadata.ActionBarBgColor = "#FFEB3B";
		storeCredentials("anna", "rose123");
		launch();
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		// The member loads in the background, so the drawer text is waited on rather than read at
		// once.
		waitUntil(() -> "anna".equals(((TextView) activity.findViewById(R.id.drawer_account)).getText().toString()));

		MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
		assertTrue(search.isVisible());
		assertEquals(R.drawable.ic_search_black_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
		MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh);
		assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(refresh.getIcon()).getCreatedFromResId());
		((SearchView) search.getActionView()).setQuery("spring", true);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertStarted(intent, ForumSearchActivity.class);
		assertEquals("spring", intent.getStringExtra("ARG_SEARCH_QUERY"));
	}

	@Test
	public void itemTapsOpenTheirScreens() throws Exception {
		launch();
		// Guest rows start screens for a result: sign in with request 3, which MainActivity
		// answers, and sign up with request 7.
		tap(card(R.id.card_account), "Sign in");
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertStarted(signIn.intent, ForumSignInActivity.class);
		assertEquals(3, signIn.requestCode);
		tap(card(R.id.card_account), "Sign up");
		ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
		assertStarted(signUp.intent, ForumSignUpActivity.class);
		assertEquals(7, signUp.requestCode);

		storeCredentials("anna", "rose123");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitForAccount(MEMBER_ITEMS);
		tap(card(R.id.card_account), "Messages");
		assertStarted(shadowOf(app).getNextStartedActivity(), ForumMessageActivity.class);
		tap(card(R.id.card_account), "Conversations");
		assertStarted(shadowOf(app).getNextStartedActivity(), ForumConversationActivity.class);
		tap(card(R.id.card_account), "Profile");
		Intent profile = shadowOf(app).getNextStartedActivity();
		assertStarted(profile, ForumProfileActivity.class);
		// The profile screen receives the member's name and the id the server gave.
		assertEquals("anna", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
		tap(card(R.id.card_forum), "People");
		assertStarted(shadowOf(app).getNextStartedActivity(), ForumPeopleActivity.class);
		tap(card(R.id.card_forum), "Statistics");
		assertStarted(shadowOf(app).getNextStartedActivity(), ForumStatisticsActivity.class);
	}

	@Test
	public void signInFormRefusesAWrongPasswordThenSignsIn() throws Exception {
		launch();
		tap(card(R.id.card_account), "Sign in");
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The form is built from the recorded intent, so it gets ARG_MODULE_ID 1 just as it would
		// from the fragment.
		ForumSignInActivity form = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
		((EditText) form.findViewById(R.id.sign_in_user_name)).setText("anna");
		((EditText) form.findViewById(R.id.sign_in_password)).setText("tulip7");
		form.findViewById(R.id.sign_in_button).performClick();
		// The refusal text is the server's message, shown as a toast while the form stays open and
		// the store stays signed out.
		waitUntil(() -> "Wrong user name or password.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		assertFalse(app.forumStore.isSignedIn());

		((EditText) form.findViewById(R.id.sign_in_password)).setText("rose123");
		form.findViewById(R.id.sign_in_button).performClick();
		waitUntil(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("rose123", app.credentialStore.getPassword(app.forumStore.getSession(1)));

		// Feeds the form's result back to MainActivity under the request code used to start it.
		// The drawer updates at once, but the account card changes only after its reload.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals("anna", ((TextView) activity.findViewById(R.id.drawer_account)).getText().toString());
		waitForAccount(MEMBER_ITEMS);
	}

	@Test
	public void signOutEndsTheSession() throws Exception {
		storeCredentials("anna", "rose123");
		launch();
		// Statistics are fetched directly on the test thread, and while anna is signed in one
		// member is online.
		assertEquals(Long.valueOf(1), app.forumStore.getStatistics(1).data.totalOnline);
		tap(card(R.id.card_account), "Sign out");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Sign out goes through a confirmation dialog, and only its positive button ends the
		// session.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The token and member id are cleared off the test thread, so the test waits for both.
		waitUntil(() -> app.forumStore.sessionState == null && app.forumStore.sessionData == null);

		// After sign-out the server reports nobody online, and the stored name and password are
		// removed.
		assertEquals(Long.valueOf(0), app.forumStore.getStatistics(1).data.totalOnline);
		assertNull(app.credentialStore.getUserName(app.forumStore.getSession(1)));
		assertNull(app.credentialStore.getPassword(app.forumStore.getSession(1)));
		assertEquals("Account", ((TextView) activity.findViewById(R.id.drawer_account)).getText().toString());
	}

	@Test
	public void signOutInAnotherHostDoesNotCrash() throws Exception {
		storeCredentials("anna", "rose123");
		// A plain AppCompatActivity host lacks MainActivity's drawer, and sign-out must still
		// complete and clear the credentials.
		AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", 1);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(args);
		// commitNow adds the fragment synchronously, so its views can be looked up on the next
		// line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		CardViewNative account = (CardViewNative) host.findViewById(R.id.card_account);
		waitUntil(() -> texts(account).equals(Arrays.asList(MEMBER_ITEMS)));
		tap(account, "Sign out");
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> app.forumStore.sessionState == null);
		assertNull(app.credentialStore.getUserName(app.forumStore.getSession(1)));
	}

	@Test
	public void darkLayoutsWhenPrimaryBgColorIsDark() throws Exception {
		// Set before launch so the fragment is created with it. DARK should give a #121212 root
		// background and the dark-theme title colour.
		app.metadataManager.metadata.PrimaryBgColor = "DARK";
		launch();
		View root = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		assertEquals(Color.parseColor("#121212"), ((ColorDrawable) root.getBackground()).getColor());
		TextView title = (TextView) card(R.id.card_account).findViewById(R.id.card_header_title);
		assertEquals(app.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
	}
}
