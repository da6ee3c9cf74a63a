/*
 * Shows one forum's statistics as a themed card with a list, or an empty view when there is
 * nothing to show. onActivityCreated reads the module id from the arguments, looks up the session,
 * hides both result views and starts a StatisticsLoadTask. In the background the task loads the
 * forum info if it is missing, then fetches the statistics. Back on the UI thread it turns each
 * non-null count into a StatisticItem row, hands the rows to a StatisticsCard, shows the card or
 * the empty view, and fades out the progress bar. The refresh menu item and request code 111 start
 * a new load.
 */
package com.wellaren.ui.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.StatisticItem;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.manager.ForumStore.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.task.BackgroundTask.Status;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	protected ApplicationContext appContext;
	private ForumSession module;
	protected long moduleId;
	private CardViewNative statisticsCard;
	private TextView emptyView;
	/**
	 * Holds the most recent load task, so that refresh can check its status and avoid starting a
	 * second load while one is running.
	 */
	private StatisticsLoadTask loadTask;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the exact string "DARK" selects the dark layout; every other value gets the light
		// one.
		if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		}
		return inflater.inflate(R.layout.forum_statistics_light, null);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bundle.getLong returns 0 when the key is absent, so a missing argument looks up session
		// 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		// Get module
		module = appContext.forumStore.getSession(moduleId);
		// Both views are looked up through the activity and hidden until the task decides which
		// one to show, so neither flashes before the data arrives.
		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		statisticsCard.setVisibility(View.GONE);
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		loadTask = new StatisticsLoadTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		try {
			MenuItem item = menu.findItem(R.id.menu_refresh);
			// The refresh icon follows the action bar's contrast colour. If the colour string does
			// not parse, the exception is logged and the icon from the menu resource stays.
			if (ColorUtils.getContrastColor(Color.parseColor(appContext.metadataManager.metadata.ActionBarBgColor)) == Color.WHITE) {
				item.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				item.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// While a load is running, tapping refresh does nothing; a new task starts only
				// when there is none or the last one is FINISHED.
				if (loadTask == null || loadTask.status == Status.FINISHED) {
					loadTask = new StatisticsLoadTask();
					loadTask.execute();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Unlike the menu path, this reload does not check whether a task is already running.
			case 111:
				loadTask = new StatisticsLoadTask();
				loadTask.execute();
				break;
		}
	}

	private final class StatisticsLoadTask extends BackgroundTask {
		@Override
		protected final void onPreExecute() {
			try {
				// If the fragment view is not available yet, the exception is only logged and the
				// load still goes ahead.
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			return loadData();
		}

		@Override
		protected final void onCancelled() {
		}

		private ServiceResult<ForumStatistics> loadData() {
			ServiceResult<ForumStatistics> result = null;
			try {
				// The forum info is loaded before the statistics when the session has none. Any
				// exception leaves result null, which onPostExecute handles as a failure.
				if (module.forumInfo == null) {
					appContext.forumStore.loadForumInfo(moduleId);
				}
				result = appContext.forumStore.getStatistics(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return result;
		}

		@Override
		protected final void onPostExecute(Object result) {
			ServiceResult<ForumStatistics> tResult = (ServiceResult<ForumStatistics>) result;
			// The fragment may have been detached while the task ran. In that case all UI work is
			// skipped, including hiding the progress bar.
			if (isAdded()) {
				if (tResult != null && tResult.success && tResult.data != null) {
					// Formats with the default locale's grouping, so 1234567 becomes "1,234,567"
					// under a US locale.
					DecimalFormat formatter = new DecimalFormat();
					List<StatisticItem> rows = new ArrayList<StatisticItem>();
					// Rows follow a fixed order and include only the non-null counts. For example,
					// if only totalPosts and totalOnline are set, the card gets two rows: posts,
					// then online.
					if (tResult.data.totalThreads != null) {
						StatisticItem item = new StatisticItem();
						item.label = getString(R.string.total_threads);
						item.value = formatter.format(tResult.data.totalThreads);
						rows.add(item);
					}
					if (tResult.data.totalPosts != null) {
						StatisticItem item = new StatisticItem();
						item.label = getString(R.string.total_posts);
						item.value = formatter.format(tResult.data.totalPosts);
						rows.add(item);
					}
					if (tResult.data.totalMembers != null) {
						StatisticItem item = new StatisticItem();
						item.label = getString(R.string.total_members);
						item.value = formatter.format(tResult.data.totalMembers);
						rows.add(item);
					}
					if (tResult.data.activeMembers != null) {
						StatisticItem item = new StatisticItem();
						item.label = getString(R.string.active_members);
						item.value = formatter.format(tResult.data.activeMembers);
						rows.add(item);
					}
					if (tResult.data.totalOnline != null) {
						StatisticItem item = new StatisticItem();
						item.label = getString(R.string.total_online);
						item.value = formatter.format(tResult.data.totalOnline);
						rows.add(item);
					}
					if (tResult.data.guestOnline != null) {
						StatisticItem item = new StatisticItem();
						item.label = getString(R.string.guest_online);
						item.value = formatter.format(tResult.data.guestOnline);
						rows.add(item);
					}
					// A successful response with every count null still shows the empty view.
					if (rows.size() > 0) {
						StatisticsCard card = new StatisticsCard(appContext);
						// rows must be set before the card is initialised, because initChildren() builds one
						// list row per entry.
						card.rows = rows;
						// Init Card
						card.init();
						// The first load attaches the card; later loads replace the card already
						// shown.
						if (statisticsCard.getCard() == null) {
							statisticsCard.setCard(card);
						} else {
							statisticsCard.replaceCard(card);
						}
						statisticsCard.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					} else {
						statisticsCard.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				} else {
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					// A failure always shows the empty view, but the toast appears only when the
					// result carries a non-empty message.
					if (tResult != null && tResult.message != null && tResult.message.length() > 0) {
						Toast.makeText(getActivity(), tResult.message, Toast.LENGTH_LONG).show();
					}
				}
				try {
					if (getView() != null) {
						ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
						Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						// The bar is hidden by the listener only after the fade finishes; starting
						// the animation alone leaves it visible.
						fadeOut.setAnimationListener(new ProgressHideListener(progressBar));
						progressBar.startAnimation(fadeOut);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		}
	}

	/**
	 * Sets the progress bar to GONE when the fade-out ends, so it does not snap back to full
	 * opacity once the animation is over.
	 */
	final class ProgressHideListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}

	}

	public final class StatisticsCard extends CardWithList {
		public StatisticsCard(Context context) {
			super(context);
		}

		/**
		 * Filled by the load task before init(), because initChildren reads it.
		 */
		List<StatisticItem> rows;
		private List<ListObject> items;

		public final class StatisticsHeaderCard extends CardHeader {
			public String iconUrl;

			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void setupInnerViewElements(View view) {

				if (view != null) {
					SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);

					if (imageView != null) {
						// initCardHeader never assigns iconUrl, so a header created there always
						// hides its image.
						if (TextUtils.isEmpty(iconUrl)) {
							imageView.setVisibility(View.GONE);
						} else {
							try {
								// Passing the old controller lets Fresco reuse it when the header
								// view is bound again. Tap-to-retry is off, so a failed image
								// simply stays empty.
								imageView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
										.setTapToRetryEnabled(false).setOldController(imageView.getController()).build());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}

					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null) {
						title.setText(mTitle);
						// The title colour uses the same "DARK" test as the layouts, so the header
						// matches the chosen theme.
						if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		@Override
		public final int getChildLayoutId() {
			if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			}
			return R.layout.forum_statistics_cardwithlist_item_light;
		}

		@Override
		protected final CardHeader initCardHeader() {
			StatisticsHeaderCard headerCard = new StatisticsHeaderCard(mContext);
			headerCard.mTitle = ForumStatisticsFragment.this.getString(R.string.statistics);
			return headerCard;
		}

		@Override
		protected final void initCard() {
			// Hides the card library's built-in progress bar; the fragment shows its own while
			// loading.
			setUseProgressBar(false);
		}

		@Override
		protected final List<ListObject> initChildren() {
			// Rebuilds the list from rows on every call, with one StatisticsRow per entry, all
			// using the same grey list icon.
			items = new ArrayList<ListObject>();
			for (StatisticItem row : rows) {
				//Init Row
				StatisticsRow rs = new StatisticsRow(this);
				rs.label = row.label;
				rs.value = row.value;
				rs.iconRes = R.drawable.ic_view_list_grey600_18dp;
				items.add(rs);
			}
			return items;
		}

		public final class StatisticsRow extends DefaultListObject {
			public String label;
			public String value;
			public int iconRes;

			public StatisticsRow(Card parentCard) {
				super(parentCard);
				// Tapping a row toasts its full value, which matters when setupChildView has
				// truncated it.
				setOnItemClickListener(new OnItemClickListener() {

					@Override
					public final void onItemClick(ListObject cardItem) {
						StatisticsRow row = (StatisticsRow) cardItem;
						Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		@Override
		public final View setupChildView(ListObject cardItem, View view) {
			TextView rowlabel = (TextView) view.findViewById(R.id.row_label);
			TextView rowvalue = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			StatisticsRow row = (StatisticsRow) cardItem;
			rowlabel.setText(row.label);

			// Values longer than 20 characters show their first 19 followed by "...". A
			// 25-character value becomes 22 characters on screen, while a value of exactly 20 is
			// shown as it is.
			if (row.value.length() > 20) {
				rowvalue.setText(row.value.substring(0, 19) + "...");
			} else {
				rowvalue.setText(row.value);
			}
			icon.setImageResource(row.iconRes);
			// Tints the row icon with a partly transparent blue (alpha 200 of 255) over the grey
			// drawable.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}
	}
}
