/*
 * Shows one article passed in through intent extras: a title, an HTML-formatted body, an optional
 * main image and a button that opens BookTicketsActivity with the article's link. Both the
 * toolbar's up arrow and the back key leave by starting BottomBarActivity with position 0 and
 * finishing this screen.
 */
package com.gauravk.bubblebarsample.homePage;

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

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.gauravk.bubblebarsample.BottomBarActivity;
import com.gauravk.bubblebarsample.EventsList.BookTicketsActivity;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.SessionManager;

public class ArticleDetailsActivity extends AppCompatActivity {

    private Toolbar article_detail_toolbar;
    private RequestQueue queue;
    private SessionManager sessionManager;
    private ImageView iv_article_main_image;
    private TextView tv_article_title, tv_article_desc, btn_book_now;
    Bundle bundle;
    Intent intent;
    /**
     * These start as empty strings, but onCreate overwrites them with the extras, which may be
     * null.
     */
    String articleTitle = "", articleDetails = "", artMainImage = "", buttonName = "",buttonLink = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_details_activity);


        sessionManager = new SessionManager(ArticleDetailsActivity.this);

        article_detail_toolbar = findViewById(R.id.article_detail_toolbar);
        setSupportActionBar(article_detail_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The extras bundle must be present, and mainImage, buttonName and buttonLink must be
        // non-null, because isEmpty is called on them below.
        articleTitle = getIntent().getExtras().getString("artTitle");
        articleDetails = getIntent().getExtras().getString("artDetails");
        artMainImage = getIntent().getExtras().getString("mainImage");
        buttonName = getIntent().getExtras().getString("buttonName");
        buttonLink = getIntent().getExtras().getString("buttonLink");

        iv_article_main_image = findViewById(R.id.iv_article_main_image);
        tv_article_title = findViewById(R.id.tv_article_title);
        tv_article_desc = findViewById(R.id.tv_article_desc);
        btn_book_now = findViewById(R.id.btn_book_now);

        // An empty button name keeps the label defined in the layout.
        if (!buttonName.isEmpty()){
            btn_book_now.setText(buttonName);
        }

        btn_book_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is checked at click time. An empty link shows a toast instead of
                // opening the booking screen; a non-empty one is passed on as the EventURL extra.
                if (buttonLink.isEmpty()){
                    Toast.makeText(ArticleDetailsActivity.this, "No Link for booking", Toast.LENGTH_SHORT).show();
                }else {

                    Intent bookTickets = new Intent(ArticleDetailsActivity.this, BookTicketsActivity.class);
                    bookTickets.putExtra("EventURL", buttonLink);
                    startActivity(bookTickets);

                }
            }
        });

        tv_article_title.setText(articleTitle);
        // Html.fromHtml turns the description's markup into styled text.
        tv_article_desc.setText(Html.fromHtml(articleDetails));

        // An empty image URL leaves the ImageView as the layout defines it.
        if (!artMainImage.isEmpty()) {
            Glide.with(this).load(artMainImage).thumbnail(1.0f).into(iv_article_main_image);
        }



    }

    /**
     * The up arrow goes to the bottom-bar screen at position 0. Every item, including home, is
     * then also passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                bundle = new Bundle();
                bundle.putInt("position", 0);
                intent = new Intent(this, BottomBarActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super handles the back press first; the bottom-bar screen is then started at position 0
        // and finish is called.
        super.onBackPressed();

        bundle = new Bundle();
        bundle.putInt("position", 0);
        intent = new Intent(this, BottomBarActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }
}
