/*
 * Tab index and page index are the same number throughout, so the order of the tabs array, the
 * cases in getItem and getCount's 5 must stay aligned. A tab click only moves the pager. The tab's
 * selected state follows from the page-change listener, so both taps and swipes update the tab
 * row. onCreate sets the start page on the pager and on the tab row, after both listeners are in
 * place.
 */
package com.gauravk.bubblebarsample;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.gauravk.bubblebarsample.EventsList.EventsListActivity;
import com.gauravk.bubblebarsample.Maps.MapsActivity;
import com.gauravk.bubblebarsample.PrivacyPolicy.PrivacyPolicyActivity;
import com.gauravk.bubblebarsample.Tickets.TicketsListActivity;
import com.gauravk.bubblebarsample.fragment.EventsFragment;
import com.gauravk.bubblebarsample.fragment.HomeFragment;
import com.gauravk.bubblebarsample.fragment.MemberCardsFragment;
import com.gauravk.bubblebarsample.fragment.ProfileFragment;
import com.gauravk.bubblebarsample.fragment.TicketsFragment;
import com.gauravk.bubblebarsample.news.NewsActivity;

/**
 * The start screen: the five tabs Home 0, Events 1, Tickets 2, Member cards 3 and Profile 4 as
 * pages, switched by the bottom bar. The "position" extra that the other screens send back picks
 * the page. The toolbar's menu opens the screens that no tab holds.
 */
public class BottomBarActivity extends AppCompatActivity {

    private ViewPager view_pager;
    /**
     * Ordered to match page indexes, and selectTab relies on that order.
     */
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_bar_activity);

        Toolbar main_toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(main_toolbar);

        view_pager = findViewById(R.id.view_pager);
        // FragmentPagerAdapter calls setUserVisibleHint, on which the fragments load their data.
        view_pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The default case covers position 4. FragmentPagerAdapter asks for a page only
                // when it has no fragment kept for that position, so each tab's fragment is
                // normally created once.
                switch (position) {
                    case 0:
                        return new HomeFragment();
                    case 1:
                        return new EventsFragment();
                    case 2:
                        return new TicketsFragment();
                    case 3:
                        return new MemberCardsFragment();
                    default:
                        return new ProfileFragment();
                }
            }

            @Override
            public int getCount() {
                // Must equal the number of tabs and of cases in getItem. A larger count would give
                // extra Profile pages.
                return 5;
            }
        });

        tabs = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_events),
                findViewById(R.id.tab_tickets), findViewById(R.id.tab_member_cards),
                findViewById(R.id.tab_profile)};
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local so each listener keeps its own index, because the
            // anonymous class cannot capture the changing loop variable.
            final int page = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view_pager.setCurrentItem(page);
                }
            });
        }
        view_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        int position = getIntent().getIntExtra("position", 0);
        // ViewPager clamps the value into 0..4 and fires onPageSelected only when the page
        // changes. For position 0 the listener therefore does not run, and the direct selectTab
        // call marks the tab in every case.
        view_pager.setCurrentItem(position);
        selectTab(position);
    }

    /**
     * Marks exactly the tab at position as selected and clears the others; a position outside 0..4
     * leaves none selected.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_news:
                startActivity(new Intent(this, NewsActivity.class));
                return true;
            case R.id.menu_events:
                startActivity(new Intent(this, EventsListActivity.class));
                return true;
            case R.id.menu_tickets:
                startActivity(new Intent(this, TicketsListActivity.class));
                return true;
            case R.id.menu_maps:
                startActivity(new Intent(this, MapsActivity.class));
                return true;
            case R.id.menu_privacy_policy:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                return true;
        }
        // Ids not listed above go to the superclass handling.
        return super.onOptionsItemSelected(item);
    }
}
