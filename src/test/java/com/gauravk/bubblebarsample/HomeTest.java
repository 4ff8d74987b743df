/*
 * Robolectric tests of the home tab of BottomBarActivity. Each test starts from an ALICE session
 * and waits for the image slider and the articles list to load from the StandIn server. The tests
 * then check row text, the article details screen and what its button does. openArticle replays
 * the intent that a row click records, because Robolectric records started activities instead of
 * launching them.
 */
package com.gauravk.bubblebarsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.gauravk.bubblebarsample.EventsList.BookTicketsActivity;
import com.gauravk.bubblebarsample.homePage.ArticleDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The home screen's articles list, set by setup and read by the tests and openArticle once it
     * has loaded.
     */
    private RecyclerView articles;
    private BottomBarActivity home;

    @Before
    public void openHome() throws Exception {
        StandIn.signIn(StandIn.ALICE);
        // setup() drives create, start and resume, so the home page sends its requests here.
        home = Robolectric.buildActivity(BottomBarActivity.class).setup().get();
        articles = home.findViewById(R.id.articals_rv);
        final SliderLayout slider = home.findViewById(R.id.slider);
        // Waits for the slider and for exactly two articles, since the tests index rows 0 and 1
        // and a partial load would break them.
        StandIn.waitFor(() -> slider.getCurrentSlider() != null
                && articles.getAdapter() != null && articles.getAdapter().getItemCount() == 2);
    }

    @Test
    public void homeShowsSlidesAndArticles() {
        SliderLayout slider = home.findViewById(R.id.slider);
        assertTrue(slider.getCurrentSlider().getUrl().contains("/images/home-"));
        View row = StandIn.row(articles, 1);
        assertEquals("Volunteer with us", ((TextView) row.findViewById(R.id.tv_article_title)).getText().toString());
        assertEquals("Ask at the box office about helping on event nights.",
                ((TextView) row.findViewById(R.id.tv_article_desc)).getText().toString().trim());
    }

    @Test
    public void articleDetailsShowTheArticleAndOpenItsLink() {
        ArticleDetailsActivity details = openArticle(0);
        assertEquals("Welcome to the new season", text(details, R.id.tv_article_title));
        assertTrue(text(details, R.id.tv_article_desc).contains("Concerts, films and talks"));
        assertEquals("See events", text(details, R.id.btn_book_now));

        // Article 0 has a link, so the button opens BookTicketsActivity and passes the link in the
        // EventURL extra.
        details.findViewById(R.id.btn_book_now).performClick();
        Intent booking = shadowOf(details).getNextStartedActivity();
        assertEquals(BookTicketsActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("https://example.com/events", booking.getStringExtra("EventURL"));

        // Back is expected to start BottomBarActivity again with position 0 (the home tab), not
        // just finish this screen.
        details.onBackPressed();
        Intent back = shadowOf(details).getNextStartedActivity();
        assertEquals(BottomBarActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(0, back.getIntExtra("position", -1));
    }

    @Test
    public void articleWithoutLinkKeepsTheLabelAndSaysSo() {
        ArticleDetailsActivity details = openArticle(1);
        // Article 1 has no link, so the button keeps its default label and shows a toast instead
        // of navigating.
        assertEquals("Book Now", text(details, R.id.btn_book_now));
        details.findViewById(R.id.btn_book_now).performClick();
        assertEquals("No Link for booking", ShadowToast.getTextOfLatestToast());
    }

    private ArticleDetailsActivity openArticle(int position) {
        // The click only records an intent on the home activity's shadow, and building
        // ArticleDetailsActivity from that intent gives it the same extras a real launch would.
        StandIn.row(articles, position).findViewById(R.id.layout_article).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(ArticleDetailsActivity.class, intent).setup().get();
    }

    private static String text(ArticleDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
