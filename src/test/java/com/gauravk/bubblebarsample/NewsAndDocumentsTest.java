/*
 * Robolectric tests of the news list and details screens and of the map and privacy policy
 * screens, all fed by the StandIn server. News items are kept in the static
 * NewsActivity.newsListArrayList, which outlives each test, so it is emptied before every test.
 * The adapter test fills that list by hand instead of through a request. The failure and offline
 * tests check that each screen closes TTUtils.progressDialog and shows a toast with the reason,
 * and the document tests check the URL each WebView loads.
 */
package com.gauravk.bubblebarsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gauravk.bubblebarsample.EventsList.BookTicketsActivity;
import com.gauravk.bubblebarsample.Maps.MapsActivity;
import com.gauravk.bubblebarsample.PrivacyPolicy.PrivacyPolicyActivity;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.fragment.WebViewClientImpl;
import com.gauravk.bubblebarsample.news.NewsActivity;
import com.gauravk.bubblebarsample.news.NewsDetailsActivity;
import com.gauravk.bubblebarsample.news.NewsListAdapter;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsAndDocumentsTest {

    @Before
    public void signIn() throws Exception {
        StandIn.signIn(StandIn.ALICE);
        // Without this, items left by an earlier test would be added to the two that this class
        // expects.
        NewsActivity.newsListArrayList.clear();
    }

    @Test
    public void newsListOpensDetailsWhoseReadMoreFollowsTheLink() throws Exception {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // The shared progress dialog is shown as soon as the screen is set up, and must be closed
        // once the list has loaded.
        assertTrue(ShadowDialog.getShownDialogs().contains(TTUtils.progressDialog));
        final RecyclerView list = news.findViewById(R.id.news_list_rc);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertFalse(TTUtils.progressDialog.isShowing());

        NewsDetailsActivity details = open(news, list, 0);
        assertEquals("Box office hours extended", text(details, R.id.tv_news_headline));
        assertEquals("The box office is now open until 8pm on weekdays.", text(details, R.id.tv_news_details).trim());
        assertEquals("Opening times", text(details, R.id.tv_read_more));
        details.findViewById(R.id.tv_read_more).performClick();
        Intent link = shadowOf(details).getNextStartedActivity();
        assertEquals(BookTicketsActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://example.com/opening-times", link.getStringExtra("EventURL"));

        // Item 1 has no link, so Read more shows a toast and starts nothing.
        details = open(news, list, 1);
        details.findViewById(R.id.tv_read_more).performClick();
        assertEquals("No Link", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkTheNewsScreenSaysSoAndPostsNothing() {
        StandIn.offline();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        assertEquals("Check your Internet connection", ShadowToast.getTextOfLatestToast());
        // No request is made, so the list never gets an adapter.
        assertNull(((RecyclerView) news.findViewById(R.id.news_list_rc)).getAdapter());
    }

    @Test
    public void newsRowWithoutImageShowsNoneWhenItsViewIsReused() {
        // The second item's image is empty, which is the case where a reused row has to drop the
        // first item's picture.
        String[] images = {"http://127.0.0.1/images/news.png", ""};
        for (String image : images) {
            HashMap<String, String> news = new HashMap<>();
            news.put("title", "News");
            news.put("description", "Text");
            news.put("image", image);
            NewsActivity.newsListArrayList.add(news);
        }
        NewsListAdapter adapter = new NewsListAdapter(RuntimeEnvironment.getApplication());
        // The FrameLayout only serves as the parent the row layout is inflated against.
        NewsListAdapter.NewsListViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        ImageView image = holder.itemView.findViewById(R.id.iv_news_image);
        image.setImageDrawable(new ColorDrawable(0xFF3366CC)); // the first item's picture, as loaded
        // Binding the same holder again to item 1 mimics RecyclerView reusing a row, and the image
        // must then be cleared rather than keep showing item 0's picture.
        adapter.onBindViewHolder(holder, 1);
        assertNull(image.getDrawable());
    }

    @Test
    public void newsMapsAndPolicyCloseTheirDialogAndSayWhyWhenTheServerFailsOrOffline() throws Exception {
        // The screens are set up one at a time, and each must close the dialog and show its toast
        // before the next starts, because all of them share TTUtils.progressDialog.
        Class<?>[] screens = {NewsActivity.class, MapsActivity.class, PrivacyPolicyActivity.class};
        try (AutoCloseable failing = StandIn.failingServer()) {
            for (Class<?> screen : screens) {
                Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
                StandIn.awaitDialogClosedSaying(StandIn.FAILED);
            }
        }
        // The failing server is already closed here, so this loop tests only the missing network.
        StandIn.offline();
        for (Class<?> screen : screens) {
            Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
            StandIn.awaitDialogClosedSaying("Check your Internet connection");
        }
    }

    @Test
    public void mapsShowsTheMapDocumentInItsWebView() throws Exception {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        assertDocumentShown(maps.findViewById(R.id.webview), "docs/map.html");
    }

    @Test
    public void privacyPolicyShowsThePolicyDocumentInItsWebView() throws Exception {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertDocumentShown(policy.findViewById(R.id.privacywebview), "docs/privacy.html");
    }

    private static void assertDocumentShown(final WebView web, String document) throws Exception {
        StandIn.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Removing "api/" turns an API base that ends in /api/ into the server root, where the
        // docs/ paths are served.
        String server = AppUtils.BASE_URL.replace("api/", "");
        // The document is expected to open through the docs viewer with its full server URL
        // appended, inside a WebView whose client is WebViewClientImpl.
        assertEquals("https://docs.google.com/viewer?url=" + server + document, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient() instanceof WebViewClientImpl);
    }

    private static NewsDetailsActivity open(NewsActivity news, RecyclerView list, int position) {
        // Records the intent from the click and builds the details screen from it, because
        // Robolectric does not launch activities itself.
        StandIn.row(list, position).findViewById(R.id.news_layout).performClick();
        Intent intent = shadowOf(news).getNextStartedActivity();
        return Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
    }

    private static String text(NewsDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
