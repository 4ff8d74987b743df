package com.gauravk.bubblebarsample;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
