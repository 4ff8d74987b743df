/*
 * Shows one news item passed in as five string extras by NewsListAdapter. The image is loaded with
 * Glide when its URL is non-empty, the title is set as plain text, and the description is rendered
 * from HTML. The read-more button is labelled with buttonName. Tapping it opens
 * BookTicketsActivity with the link as EventURL, or shows a "No Link" toast when the link is
 * empty. Up and Back start NewsActivity again, which fetches the list anew.
 */
package com.gauravk.bubblebarsample.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.gauravk.bubblebarsample.EventsList.BookTicketsActivity;
import com.gauravk.bubblebarsample.R;

public class NewsDetailsActivity extends AppCompatActivity {

    private Toolbar news_details_toolbar;
    private TextView tv_news_details_title;
    private TextView tv_read_more;

    private ImageView iv_news_image;
    private TextView tv_news_headline;
    private TextView tv_news_details;


    /**
     * The empty defaults are replaced in onCreate. A missing extra makes the field null, and the
     * isEmpty checks below need each value non-null.
     */
    private String newsImage = "";
    private String newsTitle = "";
    private String newsDetails = "";
    private String buttonName = "";
    private String buttonLink = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_details_activity);

        news_details_toolbar = findViewById(R.id.news_details_toolbar);
        setSupportActionBar(news_details_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tv_news_details_title = findViewById(R.id.tv_news_details_title);
        tv_news_details_title.setText("News");

        tv_read_more = findViewById(R.id.tv_read_more);

        iv_news_image = findViewById(R.id.iv_news_image);
        tv_news_headline = findViewById(R.id.tv_news_headline);
        tv_news_details = findViewById(R.id.tv_news_details);


        // All five extras must be present; NewsListAdapter puts each key.
        newsImage = getIntent().getExtras().getString("NewsImage");
        newsTitle = getIntent().getExtras().getString("NewsTitle");
        newsDetails = getIntent().getExtras().getString("NewsDetails");
        buttonName = getIntent().getExtras().getString("buttonName");
        buttonLink = getIntent().getExtras().getString("buttonLink");

        tv_read_more.setText(buttonName);
        tv_read_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The link is checked when the button is tapped. An empty link only shows a toast
                // and opens nothing.
                if (buttonLink.isEmpty()) {
                    Toast.makeText(NewsDetailsActivity.this, "No Link", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(NewsDetailsActivity.this, BookTicketsActivity.class);
                    intent.putExtra("EventURL", buttonLink);
                    startActivity(intent);
                }

            }
        });

        // An empty URL skips Glide, so the image view keeps whatever the layout gives it.
        if (!newsImage.isEmpty()) {
            Glide.with(NewsDetailsActivity.this)
                    .load(newsImage)
                    .thumbnail(1f)
                    .into(iv_news_image);
        }


        tv_news_headline.setText(newsTitle);
        // The description is parsed as HTML, so markup from the service is shown as styled text,
        // not as raw tags.
        tv_news_details.setText(Html.fromHtml(newsDetails));

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                // Starting NewsActivity runs its onCreate again, so the list is fetched again
                // instead of reusing the earlier screen.
                startActivity(new Intent(NewsDetailsActivity.this, NewsActivity.class));
                finish();

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        startActivity(new Intent(NewsDetailsActivity.this, NewsActivity.class));
        finish();

    }


}
