/*
 * Shows a forum account screen as two cards, one of account actions and one of forum links, built
 * from the forum session for one module after a load step. onActivityCreated reads the module id,
 * takes the session from the forum store, hides both cards and starts LoadAccountTask. That task
 * loads missing config and user data, then builds AccountCard and ForumLinksCard, shows them and
 * fades out the spinner. Both cards read the shared account and moduleId fields when built, so
 * they show the session as it stood when the load ended. The refresh menu item and an activity
 * result with request code 111 both run the load again, and item taps open per-module activities.
 */
package com.wellaren.ui.forum;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.task.BackgroundTask;
import com.wellaren.ui.AppFragment;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.romantic.love.letter.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends AppFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	/**
	 * Application context cast from the host activity; every metadata, forum store and credential
	 * store access in this class goes through it.
	 */
	protected ApplicationContext appContext;
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	/**
	 * Session for moduleId, read by the menu, by both cards while they build and by the sign-out
	 * handler.
	 */
	private ForumSession account;
	/**
	 * Most recent load; refresh checks its status so that loads do not overlap.
	 */
	private LoadAccountTask loadTask;
	/**
	 * Kept so onQueryTextSubmit can collapse the search view after launching a search.
	 */
	protected MenuItem searchItem = null;
	private SearchView searchView;
	/**
	 * Module id that is passed as "ARG_MODULE_ID" to every activity launched from here.
	 */
	protected long moduleId;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Enable menu
		setHasOptionsMenu(true);

		// app context
		appContext = (ApplicationContext) this.getActivity().getApplicationContext();
	}

	@SuppressLint("InflateParams")
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the exact string "DARK" selects the dark layout, and any other value gives the
		// light one.
		if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_account_light, null);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Set moduleId
		Bundle args = this.getArguments();
		// Bundle.getLong yields 0 when the key is absent, so a missing id becomes module 0.
		moduleId = args.getLong("ARG_MODULE_ID");
		
		// Get forum account
		account = appContext.forumStore.getSession(moduleId);
		
		// account card
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		// Both cards stay hidden until LoadAccountTask.onPostExecute fills them and makes them
		// visible.
		accountCard.setVisibility(View.GONE);
		
		// forum card
		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		// Load account
		loadTask = new LoadAccountTask();
		// First load; it may sign in and fetch the user before the cards are drawn.
		loadTask.execute();
	}
	
	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		try {		
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);
			
			// Search is hidden when guests cannot search and nobody is signed in, or when the host
			// is not MainActivity. A guest on a forum that allows guest search inside MainActivity
			// gets a visible search item.
			if ((!account.isGuestSearchAllowed() && !account.isSignedIn()) || !(getActivity() instanceof MainActivity)) {
				// search not allow for this forum
				searchItem.setVisible(false);
			} else {
				searchItem.setVisible(true);
				
				// search
				searchView = (SearchView) searchItem.getActionView();
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					// Searchable info comes from the host activity's component, and this fragment
					// handles both query and close events.
					SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
					if (null != searchManager) {
						SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(searchableInfo);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception e) {
					// A failure while setting up the search view is logged here, so the icon
					// colouring below still runs.
					ErrorLogger.log(e);
				}
								
				// Actionbar text
				if (ColorUtils.getContrastColor(Color.parseColor(appContext.metadataManager.metadata.ActionBarBgColor)) == Color.WHITE) {
					// white text color
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					// Icons turn white when the contrast colour for the action bar background is
					// white, and black otherwise. They are only set in this branch, so when search
					// is hidden refresh keeps its inflated icon.
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					// dark color
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			}
		} catch(Exception ex) {
			// Any other failure, such as an unparseable action bar colour string, is logged and
			// leaves the menu as it was set up so far.
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only when none exists or the last one finished, so taps during a
			// load are ignored.
			if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
				loadTask = new LoadAccountTask();
				loadTask.execute();
			}
			break;
		}
		// Refresh still falls through to the superclass, and its return value is passed on.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 111 triggers a reload; other results are left to the superclass.
		if (requestCode == 111) {
			loadTask = new LoadAccountTask();
			loadTask.execute();
		}
	}

	@Override
	public final boolean onClose() {
		// Returning false lets SearchView run its own default close behaviour.
		return false;
	}

	// SearchView Text Submit
	@Override
	public final boolean onQueryTextSubmit(String query) {
		// The query opens ForumSearchActivity for this module. Collapsing the item afterwards
		// resets the action bar, and returning true marks the submit as handled.
		Intent searchIntent = new Intent(appContext, ForumSearchActivity.class);
		searchIntent.putExtra("ARG_MODULE_ID", moduleId);
		searchIntent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(searchIntent);
		searchItem.collapseActionView();
		return true;
	}

	// SearchView Text Change
	@Override
	public final boolean onQueryTextChange(String newText) {
		// Returning false lets SearchView apply its default handling of text changes.
		return false;
	}

	/**
	 * Hides the spinner once its fade-out ends, so it stays gone after the animation instead of
	 * only having looked faded.
	 */
	final class FadeOutListener implements Animation.AnimationListener {

		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {			
			progressBar.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Card of account actions. The card library's init() calls initCardHeader, initCard and
	 * initChildren, which read account at that moment.
	 */
	public final class AccountCard extends CardWithList {

		private List<ListObject> items;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			AccountCardHeader header = new AccountCardHeader(mContext);

			// Add Header
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
				header.mTitle = account.user.userName;
				header.avatarUrl = account.user.avatarUrl;
			} else {
				header.mTitle = getString(R.string.account);
			}

			return header;

		}

		@Override
		protected final void initCard() {
			setUseProgressBar(false);
		}

		@Override
		protected final List<ListObject> initChildren() {
			// Rows appear in a fixed order: sign in, sign up, messages, conversations, profile,
			// sign out. A signed-out user with signUpEnabled "1" sees two rows, and a signed-in
			// user whose forum supports only messages sees messages, profile and sign out.
			items = new ArrayList<ListObject>();

			// Sign in
			if (!(account.isSignedIn())) {
				AccountItem item = new AccountItem(this);
				item.title = getString(R.string.sign_in);
				item.action = "SIGNIN";
				item.iconResId = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}

			// Sign up
			if (!(account.isSignedIn()) && account.config != null && account.config.signUpEnabled != null
					&& account.config.signUpEnabled.equals("1")) {
				AccountItem item = new AccountItem(this);
				item.title = getString(R.string.sign_up);
				item.action = "SIGNUP";
				item.iconResId = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}
			
			// Messages
			if (account.isSignedIn() && account.isMessageSupported()) {
				AccountItem item = new AccountItem(this);
				item.title = getString(R.string.messages);
				item.action = "MESSAGE";
				item.iconResId = R.drawable.ic_message_grey600_18dp;
				items.add(item);
			}

			// Conversations
			if (account.isSignedIn() && account.isConversationSupported()) {
				AccountItem item = new AccountItem(this);
				item.title = getString(R.string.conversations);
				item.action = "CONVERSATION";
				item.iconResId = R.drawable.ic_message_grey600_18dp;
				items.add(item);
			}

			// Profile
			if (account.isSignedIn()) {
				AccountItem item = new AccountItem(this);
				item.title = getString(R.string.profile);
				item.action = "PROFILE";
				item.iconResId = R.drawable.ic_account_circle_grey600_48dp;
				items.add(item);
			}

			// Logout
			if (account.isSignedIn()) {
				AccountItem item = new AccountItem(this);
				item.title = getString(R.string.sign_out);
				item.action = "SIGNOUT";
				item.iconResId = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}

			return items;
		}

		@Override
		public final View setupChildView(ListObject cardItem, View convertView) {
			// Rows are bound from the item's fields; initChildren never sets value, so the
			// description text is set to null.
			TextView txtTitle = (TextView) convertView.findViewById(R.id.row_label);
			TextView txtDesc = (TextView) convertView.findViewById(R.id.row_value);
			ImageView txtIcon = (ImageView) convertView.findViewById(R.id.icon);

			AccountItem item = (AccountItem) cardItem;
			txtTitle.setText(item.title);
			txtDesc.setText(item.value);
			txtIcon.setImageResource(item.iconResId);
			// Every icon gets the same semi-transparent tint, with alpha 200 of 255.
			txtIcon.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		@Override
		public final int getChildLayoutId() {
			// Row layout follows the same theme test as the fragment layout.
			if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * Header whose avatarUrl is filled by initCardHeader before the library asks it to set up
		 * its views.
		 */
		public final class AccountCardHeader extends CardHeader {
			// Useful variable to keep track of the image url
			public String avatarUrl;

			public AccountCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (avatar != null) {
						try {
							// With no URL, a bundled default avatar matching the theme is shown;
							// otherwise the URL is loaded through Fresco. Reusing the old
							// controller and disabling tap-to-retry apply in both cases, and a
							// failure such as a bad URI is logged.
							if (TextUtils.isEmpty(avatarUrl)) {
								if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
									avatar.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
											.setTapToRetryEnabled(false).setOldController(avatar.getController()).build());
								} else {
									avatar.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
											.setTapToRetryEnabled(false).setOldController(avatar.getController()).build());
								}
							} else {
								avatar.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
										.setTapToRetryEnabled(false).setOldController(avatar.getController()).build());
							}
						} catch (Exception e) {
							ErrorLogger.log(e);
						}
					}

					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null) {
						// Title text colour follows the theme so it reads on either background.
						title.setText(mTitle);
						if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * List row whose action string decides what a tap does.
		 */
		public final class AccountItem extends DefaultListObject {
			public String title;
			public String value;
			public int iconResId;
			public String action;

			public AccountItem(Card parentCard) {
				super(parentCard);
				this.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public final void onItemClick(ListObject cardItem) {
						final AccountItem item = (AccountItem) cardItem;
						// Taps are dispatched by comparing the action string against each known
						// value, and an action matching none of them does nothing.
						if (item.action.equals("MESSAGE")) {
							Intent messageIntent = new Intent(appContext, ForumMessageActivity.class);
							messageIntent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(messageIntent);
						} else if (item.action.equals("CONVERSATION")) {
							Intent conversationIntent = new Intent(appContext, ForumConversationActivity.class);
							conversationIntent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(conversationIntent);
						} else if (item.action.equals("SETTINGS")) {
							Intent settingsIntent = new Intent(appContext, ForumSettingsActivity.class);
							settingsIntent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(settingsIntent);
						} else if (item.action.equals("PEOPLE")) {
							Intent peopleIntent = new Intent(appContext, ForumPeopleActivity.class);
							peopleIntent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(peopleIntent);
						} else if (item.action.equals("PROFILE")) {
							// Sign-in state is checked again because the session may have changed
							// since the list was built; the profile opens with the current user's
							// name and id.
							if (account.isSignedIn()) {
								Intent profileIntent = new Intent(appContext, ForumProfileActivity.class);
								profileIntent.putExtra("ARG_MODULE_ID", moduleId);
								profileIntent.putExtra("ARG_USER_NAME", account.user.userName);
								profileIntent.putExtra("ARG_USER_ID", account.user.userId);
								appContext.startActivity(profileIntent);
							}
						} else if (item.action.equals("SIGNIN")) {
							Intent signInIntent = new Intent(appContext, ForumSignInActivity.class);
							signInIntent.putExtra("ARG_MODULE_ID", moduleId);
							// Sign-in and sign-up start from the host activity with request codes
							// 3 and 7, so their results are delivered to that activity.
							getActivity().startActivityForResult(signInIntent, 3);
						} else if (item.action.equals("SIGNUP")) {
							Intent signUpIntent = new Intent(appContext, ForumSignUpActivity.class);
							signUpIntent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(signUpIntent, 7);
						} else if (item.action.equals("SIGNOUT")) {
							// Sign-out asks for confirmation first, and the "no" button just
							// dismisses the dialog.
							AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

							alert.setIcon(android.R.drawable.ic_dialog_alert);
							alert.setMessage(getString(R.string.sign_out_prompt));
							alert.setPositiveButton(
									getString(R.string.yes),
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {
											// Clear Password
											account.user = null;
											appContext.credentialStore.setUserName(account, null);
											appContext.credentialStore.setPassword(account, null);

											SignOutTask task = new SignOutTask();
											task.execute();
											
											// Refresh Drawer, which only MainActivity has
											if (getActivity() instanceof MainActivity) {
												((MainActivity) getActivity()).refreshDrawer();
											}
										}
									});
							alert.setNegativeButton(getString(R.string.no), null);
							alert.show();
						}
					}
				});
			}
		}
	}

	/**
	 * Card of forum-wide links, built the same way as AccountCard and with the same row binding.
	 */
	public final class ForumLinksCard extends CardWithList {

		private List<ListObject> items;

		public ForumLinksCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			// No iconUrl is set on this header, so setupInnerViewElements hides its icon.
			ForumCardHeader header = new ForumCardHeader(mContext);

			// Add Header
			header.mTitle = getString(R.string.forum);

			return header;

		}

		@Override
		protected final void initCard() {
			setUseProgressBar(false);

		}

		@Override
		protected final List<ListObject> initChildren() {
			items = new ArrayList<ListObject>();

			// People needs a loaded config and people not hidden, plus either memberListEnabled
			// "1" or a signed-in user. A guest on a forum with memberListEnabled "0" sees only
			// Statistics.
			if (account.config != null && !account.isPeopleHidden()
					&& ((account.config.memberListEnabled != null && account.config.memberListEnabled.equals("1")) || account.isSignedIn())) {
				// People
				ForumLinkItem item = new ForumLinkItem(this);
				item.title = getString(R.string.people);
				item.action = "PEOPLE";
				item.iconResId = R.drawable.ic_group_grey600_48dp;
				items.add(item);
			}
			
			// Statistics
			ForumLinkItem item = new ForumLinkItem(this);
			item.title = getString(R.string.statistics);
			item.action = "STATISTICS";
			item.iconResId = R.drawable.ic_view_list_grey600_18dp;
			items.add(item);

			return items;
		}

		@Override
		public final View setupChildView(ListObject cardItem, View convertView) {
			TextView txtTitle = (TextView) convertView.findViewById(R.id.row_label);
			TextView txtDesc = (TextView) convertView.findViewById(R.id.row_value);
			ImageView txtIcon = (ImageView) convertView.findViewById(R.id.icon);

			ForumLinkItem item = (ForumLinkItem) cardItem;
			txtTitle.setText(item.title);
			txtDesc.setText(item.value);
			txtIcon.setImageResource(item.iconResId);
			txtIcon.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		@Override
		public final int getChildLayoutId() {
			if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				// Same theme-based row layout as the account card.
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		public final class ForumCardHeader extends CardHeader {
			// Useful variable to keep track of the image url
			public String iconUrl;

			public ForumCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (icon != null) {
						// An empty icon URL hides the icon view instead of leaving a blank slot.
						if (TextUtils.isEmpty(iconUrl)) {
							icon.setVisibility(View.GONE);
						} else {
							try {
								icon.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
										.setTapToRetryEnabled(false).setOldController(icon.getController()).build());
							} catch (Exception e) {
								ErrorLogger.log(e);
							}
						}
					}
					
					// Title is set and coloured per theme exactly as in the account header.
					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null) {
						title.setText(mTitle);
						if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		public final class ForumLinkItem extends DefaultListObject {
			public String title;
			public String value;
			public int iconResId;
			public String action;

			public ForumLinkItem(Card parentCard) {
				super(parentCard);
				this.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public final void onItemClick(ListObject cardItem) {
						// Only STATISTICS and PEOPLE are handled, matching the two actions this
						// card creates.
						final ForumLinkItem item = (ForumLinkItem) cardItem;
						if (item.action.equals("STATISTICS")) {
							Intent statisticsIntent = new Intent(appContext, ForumStatisticsActivity.class);
							statisticsIntent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(statisticsIntent);
						} else if (item.action.equals("PEOPLE")) {
							Intent peopleIntent = new Intent(appContext, ForumPeopleActivity.class);
							peopleIntent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(peopleIntent);
						}
					}
				});
			}
		}
	}

	/**
	 * onPreExecute shows the spinner, doInBackground runs loadAccount, and onPostExecute builds
	 * and shows both cards.
	 */
	private final class LoadAccountTask extends BackgroundTask {
		@Override
		protected final void onPostExecute(Object result) {
			// The fragment may be detached by the time the task ends; without this check getString
			// and view lookups in the cards would fail.
			if (isAdded()) {

				// Account
				AccountCard card = new AccountCard(appContext);
				card.init();

				// The first load attaches the card, and later loads replace the one already shown.
				if (accountCard.getCard() == null) {
					accountCard.setCard(card);
				} else {
					accountCard.replaceCard(card);
				}

				// Cards are rebuilt whatever loadAccount returned, so after a failed load they
				// show the session as it stands.
				accountCard.setVisibility(View.VISIBLE);

				// Forum
				ForumLinksCard card2 = new ForumLinksCard(appContext);
				card2.init();

				if (forumCard.getCard() == null) {
					forumCard.setCard(card2);
				} else {
					forumCard.replaceCard(card2);
				}

				forumCard.setVisibility(View.VISIBLE);

				// Remove spinner
				try {
					// fade out spinner
					if (getView() != null) {
						// The spinner is faded out and then hidden by FadeOutListener; a missing
						// view or animation failure is only logged.
						final ProgressBar spinner = (ProgressBar) getView().findViewById(R.id.progress);
						Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						fadeOut.setAnimationListener(new FadeOutListener(spinner));
						spinner.startAnimation(fadeOut);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		}

		@Override
		protected final Object doInBackground() {
			// Sign In
			return loadAccount();
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * Returns true when every needed step succeeds, or false after logging the first
		 * exception. On a first run with saved credentials it loads the config, signs in with
		 * them, then loads the user.
		 */
		private Boolean loadAccount() {
			try {
				
				// Config is fetched only when it is missing, so refreshes reuse it.
				if (account.config == null) {
					appContext.forumStore.loadConfig(moduleId);
				}
				
				if (account.user == null) {
					// Stored credentials are used only when the store reports no sign-in. The user
					// is then loaded in either case.
					if (!appContext.forumStore.isSignedIn()) {
						String username = appContext.credentialStore.getUserName(account);
						String password = appContext.credentialStore.getPassword(account);
						appContext.forumStore.signIn(username, password);
					}

					appContext.forumStore.loadUser(moduleId);
				}
				return true;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}
		}

		@Override
		protected final void onPreExecute() {
			try {
				// Show spinner
				final ProgressBar spinner = (ProgressBar) getView().findViewById(R.id.progress);
				spinner.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}
	
	/**
	 * Signs out of the module through the forum store and drops the store's session state and
	 * data. It runs after the user and credentials were cleared in the confirmation handler.
	 */
	private final class SignOutTask extends BackgroundTask {
		
		private boolean result;
		
		@Override
		protected final void onPostExecute(Object obj) {
       		try {
				isAdded();
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			// The outcome of the store sign-out is kept in result, and the session fields are
			// cleared whatever it returns.
			result = appContext.forumStore.signOut(moduleId);
			appContext.forumStore.sessionState = null;
			appContext.forumStore.sessionData = null;
			
			return null;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPreExecute() {
		}
	}
}
