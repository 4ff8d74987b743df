package com.gauravk.bubblebarsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.gauravk.bubblebarsample.EventsList.EventsListActivity;
import com.gauravk.bubblebarsample.Maps.MapsActivity;
import com.gauravk.bubblebarsample.PrivacyPolicy.PrivacyPolicyActivity;
import com.gauravk.bubblebarsample.Tickets.TicketsListActivity;
import com.gauravk.bubblebarsample.news.NewsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void signIn() throws Exception {
        StandIn.signIn(StandIn.ALICE);
    }

    @Test
    public void launcherOpensOnHomeWithArticles() throws Exception {
        BottomBarActivity activity = Robolectric.buildActivity(BottomBarActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        final RecyclerView articles = activity.findViewById(R.id.articals_rv);
        StandIn.waitFor(() -> articles.getAdapter() != null && articles.getAdapter().getItemCount() == 2);
        TextView title = StandIn.row(articles, 0).findViewById(R.id.tv_article_title);
        assertEquals("Welcome to the new season", title.getText().toString());
    }

    @Test
    public void positionExtraPicksTheTabAndTheBarSwitchesPages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomBarActivity.class).putExtra("position", 3);
        BottomBarActivity activity = Robolectric.buildActivity(BottomBarActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tab_member_cards).isSelected());

        activity.findViewById(R.id.tab_events).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tab_events).isSelected());
        assertTrue(!activity.findViewById(R.id.tab_member_cards).isSelected());
    }

    @Test
    public void menuReachesTheScreensNoTabHolds() {
        BottomBarActivity activity = Robolectric.buildActivity(BottomBarActivity.class).setup().get();
        int[] items = {R.id.menu_news, R.id.menu_events, R.id.menu_tickets, R.id.menu_maps, R.id.menu_privacy_policy};
        Class<?>[] screens = {NewsActivity.class, EventsListActivity.class, TicketsListActivity.class,
                MapsActivity.class, PrivacyPolicyActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void tabsFetchAgainOnOneQueueEachAndReleaseItWithTheScreen() throws Exception {
        List<ActivityController<BottomBarActivity>> screens = new ArrayList<>();
        List<Fragment> tabs = new ArrayList<>();
        for (int position : new int[]{0, 3}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomBarActivity.class).putExtra("position", position);
            screens.add(Robolectric.buildActivity(BottomBarActivity.class, intent).setup());
            tabs.addAll(screens.get(screens.size() - 1).get().getSupportFragmentManager().getFragments());
        }
        int threads = dispatcherThreads();
        for (Fragment tab : tabs) {
            tab.setUserVisibleHint(true);
        }
        assertEquals(threads, dispatcherThreads());

        for (ActivityController<BottomBarActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        // Home, Events, Tickets and Member cards each release their queue's four network threads.
        StandIn.waitFor(() -> dispatcherThreads() <= threads - 4 * 4);
    }

    @Test
    public void answersArrivingAfterATabIsGoneAreDropped() throws Exception {
        StandIn.signIn(new String[]{"1", "1", "expired-token", "Alice", "Archer", "alice@example.com"});
        for (int position : new int[]{1, 3}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomBarActivity.class).putExtra("position", position);
            FragmentManager fragments = Robolectric.buildActivity(BottomBarActivity.class, intent).setup().get()
                    .getSupportFragmentManager();
            for (Fragment tab : fragments.getFragments()) {
                tab.setUserVisibleHint(true);
                fragments.beginTransaction().remove(tab).commitNow();
            }
        }
        final long answered = System.currentTimeMillis() + 1000;
        StandIn.waitFor(() -> System.currentTimeMillis() > answered);
    }

    private static int dispatcherThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher) count++;
        }
        return count;
    }
}
