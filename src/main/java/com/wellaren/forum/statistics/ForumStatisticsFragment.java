/*
 * Shows a forum module's statistics as one card of label/value rows, with a progress bar while
 * loading and an empty text view when nothing can be shown. Once the activity exists, the fragment
 * reads the module id from its arguments and starts a LoadStatisticsTask; the menu's refresh item
 * and an activity result with request code 111 start further tasks. The task fetches statistics
 * through the application's account store in the background and turns each non-null count into a
 * StatisticRow. The rows go to a StatisticsCard, which makes one RowCard per row under a
 * HeaderCard. The theme's PrimaryBgColor picks dark or light layouts and title colors throughout.
 */
package com.wellaren.forum.statistics;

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

import com.wellaren.api.ApiClient.LoadResult;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.StatisticRow;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.util.AsyncLoadTask;
import com.best.of.youtube.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	/**
	 * Read from the "ARG_MODULE_ID" argument in onActivityCreated, so it is unset before then.
	 */
	protected long moduleId;
	private ForumModule module;

	private CardViewNative statsCard;
	private TextView emptyView;

	protected ApplicationContext app;

	/**
	 * The most recently started load; the refresh item checks it so a second load does not start
	 * while one is still running.
	 */
	private LoadStatisticsTask loadTask;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The cast gives access to the theme manager and account store used by every method below.
		app = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Any PrimaryBgColor other than exactly "DARK" falls through to the light layout.
		if (app.themeManager.themeConfig.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_statistics_light, null);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.moduleId = getArguments().getLong("ARG_MODULE_ID");
		module = app.accountStore.getForumModule(moduleId);
		// Views are looked up through the activity rather than this fragment's view; both start
		// hidden so neither the card nor the empty text shows before the first load finishes.
		statsCard = (CardViewNative) getActivity().findViewById(
				R.id.card_statistics_stats);
		statsCard.setVisibility(View.GONE);

		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		loadTask = new LoadStatisticsTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		// If the action bar color string cannot be parsed, Color.parseColor throws and the catch
		// only logs it, leaving the refresh item with the icon the menu resource gives it.
		try {
			MenuItem refreshMenu = menu.findItem(R.id.menu_refresh);
			int iconColor = ColorUtils
					.getContrastColor(Color.parseColor(app.themeManager.themeConfig.ActionBarBgColor));
			// Only an exact white contrast color gets the white icon; any other result gets the
			// black one.
			if (iconColor == Color.WHITE)
				refreshMenu.setIcon(R.drawable.ic_refresh_white_24dp);
			else
				refreshMenu.setIcon(R.drawable.ic_refresh_black_24dp);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_refresh) {
			// Taps on refresh while a load is still running are ignored, so two tasks never update
			// the card at once from this path.
			if (loadTask == null || loadTask.status == AsyncLoadTask.TaskStatus.FINISHED) {
				loadTask = new LoadStatisticsTask();
				loadTask.execute();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 111 reloads, and unlike refresh it does not check whether a load is
		// already running.
		if (requestCode == 111) {
			loadTask = new LoadStatisticsTask();
			loadTask.execute();
		}
	}

	private final class LoadStatisticsTask extends AsyncLoadTask {
		@Override
		protected final void onPreExecute() {
			try {
				// getView() may be null here, so a failure is logged and the spinner simply stays
				// hidden.
				ProgressBar progress = (ProgressBar) getView().findViewById(
						R.id.progress);
				progress.setVisibility(ProgressBar.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			return loadStatistics();
		}

		@Override
		protected final void onPostExecute(Object resultObject) {
			LoadResult<ForumStatistics> result = (LoadResult<ForumStatistics>) resultObject;
			// getString below needs the fragment to be attached; a task that finishes after the
			// fragment is removed returns without touching any view.
			if (!isAdded())
				return;

			// A null result (any exception in loadStatistics), an unsuccessful one, or one without
			// data all take the empty-view branch.
			if (result != null && result.success && result.data != null) {

				// DecimalFormat uses the default locale with grouping, so 1234567 shows as
				// "1,234,567" in an English locale. Rows keep this fixed order and null counts are
				// skipped: with only totalPosts and totalOnline set, the card has two rows.
				DecimalFormat formatter = new DecimalFormat();
				List<StatisticRow> statistics = new ArrayList<StatisticRow>();
				if (result.data.totalThreads != null) {
					StatisticRow row = new StatisticRow();
					row.label = getString(R.string.total_threads);
					row.value = formatter.format(result.data.totalThreads);
					statistics.add(row);
				}
				if (result.data.totalPosts != null) {
					StatisticRow row = new StatisticRow();
					row.label = getString(R.string.total_posts);
					row.value = formatter.format(result.data.totalPosts);
					statistics.add(row);
				}
				if (result.data.totalMembers != null) {
					StatisticRow row = new StatisticRow();
					row.label = getString(R.string.total_members);
					row.value = formatter.format(result.data.totalMembers);
					statistics.add(row);
				}
				if (result.data.activeMembers != null) {
					StatisticRow row = new StatisticRow();
					row.label = getString(R.string.active_members);
					row.value = formatter.format(result.data.activeMembers);
					statistics.add(row);
				}
				if (result.data.totalOnline != null) {
					StatisticRow row = new StatisticRow();
					row.label = getString(R.string.total_online);
					row.value = formatter.format(result.data.totalOnline);
					statistics.add(row);
				}
				if (result.data.guestOnline != null) {
					StatisticRow row = new StatisticRow();
					row.label = getString(R.string.guest_online);
					row.value = formatter.format(result.data.guestOnline);
					statistics.add(row);
				}

				// If all six counts are null, the list stays empty and the empty view shows, as
				// for a failure but without a toast.
				if (statistics.size() > 0) {
					StatisticsCard card = new StatisticsCard(app);
					card.entries = statistics;
					card.A();
					// The first successful load installs the card with setCard; later loads on the
					// same view take the other branch.
					if (statsCard.getCard() == null) {
						statsCard.setCard(card);
					} else {
						statsCard.a(card);
					}
					statsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					statsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				statsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);

				// A toast appears only for a non-empty message, so a null result hides the card
				// silently.
				if (result != null && result.message != null && result.message.length() > 0) {
					Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG)
							.show();
				}
			}

			try {
				// The spinner is faded out here but only hidden by FadeOutListener once the
				// animation ends.
				if (getView() != null) {
					final ProgressBar progress = (ProgressBar) getView()
							.findViewById(R.id.progress);
					Animation animation = AnimationUtils.loadAnimation(
							getActivity(), R.anim.fade_out_fast);
					animation.setAnimationListener(new FadeOutListener(progress));
					progress.startAnimation(animation);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		private LoadResult<ForumStatistics> loadStatistics() {
			// Any exception from either account store call is logged and turned into null, which
			// onPostExecute treats as a failed load.
			try {
				// The forum configuration has to be loaded before statistics can be requested
				if (module.forum == null) {
					app.accountStore.loadForum(moduleId);
				}
				return app.accountStore.getStatistics(moduleId);
			} catch (Exception e) {
				ErrorLogger.log(e);
				return null;
			}
		}

		@Override
		protected final void onCancelled() {

		}
	}
	
	/**
	 * Setting GONE at the end is needed because an animation does not change visibility; without
	 * it the bar would reappear fully opaque after the fade.
	 */
	final class FadeOutListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(ProgressBar.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	public final class StatisticsCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

		/**
		 * Assigned in onPostExecute right after construction; c() iterates it, so it must be set
		 * before c() runs or the loop throws on null.
		 */
		List<StatisticRow> entries;

		/**
		 * Rebuilt from scratch on every c() call, so a reload never keeps rows from an earlier
		 * result.
		 */
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c> cards;

		public StatisticsCard(Context context) {
			super(context);
		}

		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			HeaderCard header = new HeaderCard(m());
			header.a(getString(R.string.statistics));
			return header;
		}

		@Override
		protected final void b() {
			a(false);
		}

		@Override
		protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c> c() {
			cards = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c>();

			for (StatisticRow entry : entries) {
				RowCard card = new RowCard(this);
				card.label = entry.label;
				card.value = entry.value;
				card.iconRes = R.drawable.ic_view_list_grey600_18dp;

				cards.add(card);
			}

			return cards;
		}

		@Override
		public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c card, View convertView) {
			TextView labelText = (TextView) convertView
					.findViewById(R.id.row_label);
			TextView valueText = (TextView) convertView
					.findViewById(R.id.row_value);
			ImageView typeImage = (ImageView) convertView
					.findViewById(android.support.v4.R.id.icon);

			RowCard rowCard = (RowCard) card;
			labelText.setText(rowCard.label);
			// A 25-character value shows its first 19 characters plus "...", 22 in all; a value of
			// exactly 20 characters is shown whole.
			if (rowCard.value.length() > 20)
				valueText.setText(rowCard.value.substring(0, 19) + "...");
			else
				valueText.setText(rowCard.value);
			typeImage.setImageResource(rowCard.iconRes);
			// One fixed tint, alpha 200 of 255, is applied to every row icon whatever the theme.
			typeImage.setColorFilter(Color.argb(200, 60, 178,
					239));
			return convertView;
		}

		@Override
		public final int d() {
			// Uses the same "DARK" test as onCreateView, so rows match the fragment's layout.
			if (app.themeManager.themeConfig.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}

		public final class HeaderCard extends it.gmariotti.cardslib.library.a.i {

			/**
			 * The url to fetch an Icon image
			 * */
			public String imageUrl;

			public HeaderCard(Context context) {
				super(context,
						R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void a(View view) {
				if (view != null) {
					SimpleDraweeView cardHeaderIco = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (cardHeaderIco != null) {
						// With imageUrl null or empty the icon is hidden; otherwise an image
						// request is built from the URL, reusing the view's current controller,
						// and any error is only logged.
						if (TextUtils.isEmpty(imageUrl)) {
							cardHeaderIco.setVisibility(View.GONE);
						} else {
							try {
								ImageRequest imageRequest = ImageRequestBuilder.a(
										Uri.parse(imageUrl)).a();

								com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
										.a(imageRequest);
								builder.d_3 = false;
								cardHeaderIco.setController(builder.a(cardHeaderIco.getController()).c());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}

					TextView cardHeaderTitle = (TextView) view
							.findViewById(R.id.card_header_title);
					if (cardHeaderTitle != null) {
						cardHeaderTitle.setText(A);
						// The title color comes from theme-specific color resources, matching the
						// dark or light layouts.
						if (app.themeManager.themeConfig.PrimaryBgColor.equals("DARK")) {
							cardHeaderTitle.setTextColor(app.getResources()
									.getColor(R.color.theme_dark_title));
						} else {
							cardHeaderTitle.setTextColor(app.getResources()
									.getColor(R.color.theme_light_title));
						}
					}

				}
			}
		}

		public final class RowCard extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

			/**
			 * Set for each row in c(); value holds the already formatted number text.
			 */
			public int iconRes;

			public String value;
			public String label;

			public RowCard(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);
				// The callback shows the row's full value in a long toast on the application
				// context, so a value cut to 19 characters in the list can still be read whole.
				a(new it.gmariotti.cardslib.library.prototypes.a_2.d() {
					@Override
					public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c card) {
						RowCard rowcard = (RowCard) card;
						Toast.makeText(app, rowcard.value, Toast.LENGTH_LONG)
								.show();
					}
				});
			}
		}
	}
}
