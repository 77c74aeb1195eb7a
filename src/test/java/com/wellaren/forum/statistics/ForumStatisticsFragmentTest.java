/*
 * Opens ForumStatisticsActivity on the forum module and checks the statistics card against what
 * the forum server sends: counts, empty and failed answers, refresh, and how long values are cut
 * and shown whole on tap.
 */
package com.wellaren.forum.statistics;

import static com.wellaren.AppTestSupport.FORUM;
import static com.wellaren.AppTestSupport.app;
import static com.wellaren.AppTestSupport.await;
import static com.wellaren.AppTestSupport.forum;
import static com.wellaren.AppTestSupport.tapRow;
import static com.wellaren.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.best.of.youtube.app.R;
import com.wellaren.AppTestSupport;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.entity.StatisticRow;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsFragmentTest {

    @Before
    public void startServer() throws Exception {
        // Each test needs the server, including the ones that send other paths to it.
        AppTestSupport.startForumServer();
    }

    private static ForumStatisticsActivity open() {
        // The screen takes its module from "ARG_MODULE_ID", the extra the forum card's Statistics
        // row sets.
        Intent intent = new Intent(app(), ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", FORUM);
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        View progress = activity.findViewById(R.id.progress);
        // The progress view goes away when the load ends, whether it succeeded, came back empty or
        // failed.
        await(() -> progress.getVisibility() == View.GONE);
        return activity;
    }

    private static List<String> values(CardViewNative card) {
        List<String> values = new ArrayList<>();
        // Starts at 1 because child 0 is the header, which has no value.
        for (int i = 1; i < card.getChildCount(); i++) {
            values.add(((TextView) card.getChildAt(i).findViewById(R.id.row_value)).getText().toString());
        }
        return values;
    }

    @Test
    public void showsTheServersCountsAndRefreshes() {
        ForumStatisticsActivity activity = open();
        CardViewNative card = (CardViewNative) activity.findViewById(R.id.card_statistics_stats);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        // Seven texts are the header plus six rows, matching the six values checked next.
        assertEquals(Arrays.asList("Statistics", "Threads", "Posts", "Members", "Active members", "Online", "Guests online"),
                texts(card));
        assertEquals(Arrays.asList("2", "3", "3", "2", "1,521", "1,520"), values(card));
        tapRow(card, "Guests online");
        // Tapping a row toasts its full value.
        assertEquals("1,520", ShadowToast.getTextOfLatestToast());

        Object before = card.getCard();
        Toolbar bar = (Toolbar) activity.findViewById(R.id.action_bar);
        // Refresh is reached through the toolbar's menu item.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, bar.getMenu().findItem(R.id.menu_refresh));
        // The old Card stays bound until the reload ends, so the wait is for a new object.
        await(() -> card.getCard() != before);
        assertEquals(6, values(card).size());
    }

    @Test
    public void nothingSentOrAFailureShowsTheEmptyView() {
        String server = forum().serverUrl;
        // Only the path changes, so the same server answers with no statistics; that shows the
        // empty view and no toast.
        forum().serverUrl = server.replace("/main", "/empty");
        ForumStatisticsActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());

        // This path makes the server report an error, which shows the empty view and toasts the
        // server's message.
        forum().serverUrl = server.replace("/main", "/none");
        activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals("No such forum", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLongValueIsCutAndToastedWhole() {
        ForumStatisticsActivity activity = open();
        ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // A hand-built row with a 25-character value is bound to a card made directly from the
        // fragment, with no server round trip.
        StatisticRow row = new StatisticRow();
        row.label = "Posts";
        row.value = "1,234,567,890,123,456,789";
        ForumStatisticsFragment.StatisticsCard statistics = fragment.new StatisticsCard(app());
        statistics.entries = Collections.singletonList(row);
        statistics.A();
        CardViewNative card = (CardViewNative) activity.findViewById(R.id.card_statistics_stats);
        card.a(statistics);
        // The test expects the first 19 characters plus "...", 22 in all, in place of the
        // 25-character value.
        assertEquals(Collections.singletonList("1,234,567,890,123,4..."), values(card));
        tapRow(card, "Posts");
        // The toast still carries the full value.
        assertEquals(row.value, ShadowToast.getTextOfLatestToast());
    }
}
