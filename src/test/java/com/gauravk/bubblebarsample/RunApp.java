/*
 * Builds a plain-text picture of the home screen and prints it to standard output. It shows the
 * activity title, every tab label with the selected one in brackets, and each loaded article's
 * title with its trimmed description.
 */
package com.gauravk.bubblebarsample;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its users do, in Robolectric: the launcher activity, signed in as Alice of the
 * stand-in's data, and prints what the first screen shows once its articles have loaded.
 * Run it with the README's command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        StandIn.signIn(StandIn.ALICE);
        BottomBarActivity activity = Robolectric.buildActivity(BottomBarActivity.class).setup().get();
        final RecyclerView articles = activity.findViewById(R.id.articals_rv);
        // Waits for at least one article rather than a fixed count, so it prints whatever the
        // server returns.
        StandIn.waitFor(() -> articles.getAdapter() != null && articles.getAdapter().getItemCount() > 0);

        StringBuilder screen = new StringBuilder("\n==== " + activity.getTitle() + " ====\nTabs:");
        for (int id : new int[]{R.id.tab_home, R.id.tab_events, R.id.tab_tickets, R.id.tab_member_cards, R.id.tab_profile}) {
            TextView tab = activity.findViewById(id);
            // Brackets mark the selected tab, so a selected tab prints as " [label]" and the
            // others as " label".
            screen.append(tab.isSelected() ? " [" + tab.getText() + "]" : " " + tab.getText());
        }
        screen.append("\nArticles:");
        for (int i = 0; i < articles.getAdapter().getItemCount(); i++) {
            TextView title = StandIn.row(articles, i).findViewById(R.id.tv_article_title);
            // row is called again for the description, and since each call lays the list out at
            // the same size, it returns the same row view.
            TextView text = StandIn.row(articles, i).findViewById(R.id.tv_article_desc);
            screen.append("\n  ").append(title.getText()).append(": ").append(text.getText().toString().trim());
        }
        System.out.println(screen.append("\n====").toString());
    }
}
