package com.gauravk.bubblebarsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gauravk.bubblebarsample.EventsList.EventsListActivity;
import com.gauravk.bubblebarsample.Maps.MapsActivity;
import com.gauravk.bubblebarsample.PrivacyPolicy.PrivacyPolicyActivity;
import com.gauravk.bubblebarsample.Tickets.TicketsListActivity;
import com.gauravk.bubblebarsample.news.NewsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
