package com.gauravk.bubblebarsample.EventsList;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.gauravk.bubblebarsample.R;

/**
 * Shows the booking page for one event inside a WebView. Back presses step through the page
 * history before leaving the screen.
 */
public class BookTicketsActivity extends AppCompatActivity {

    private WebView webView = null;
    private String bookingURL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.book_tickets_activity);

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        // Requires the "EventURL" extra, which ComingEventDetailsActivity fills from the event's
        // link.
        bookingURL = getIntent().getExtras().getString("EventURL");
        webView.loadUrl(bookingURL);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history

        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }
}
