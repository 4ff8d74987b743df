/*
 * Shows one upcoming event passed in through intent extras and counts down to its start time.
 * onCreate reads six string extras, fills in the name, venue, description and a Glide-loaded
 * image, and wires the book button to BookTicketsActivity with the event link. It then starts a
 * Handler runnable that ticks once a second. onStop removes that runnable and onRestart posts it
 * again, so the countdown runs only while the screen is visible. The toolbar's up button and the
 * back key both open BottomBarActivity with a position of 1 and finish this screen.
 */
package com.gauravk.bubblebarsample.EventsList;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.gauravk.bubblebarsample.BottomBarActivity;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ComingEventDetailsActivity extends AppCompatActivity {

    TextView tv_event_name, tv_event_venue, tv_event_description, btn_book_now;
    ImageView iv_event_image;
    String eventName = "";
    String eventDate = "";
    String eventVenue = "";
    String eventDescription = "";
    String eventImage = "";
    String eventLink = "";
    Intent intent;
    private Toolbar eventdetails_toolbar;
    private TextView tv_eventdetails_title;
    private SessionManager sessionManager;

    Bundle extras;
    private LinearLayout linear_layout_1, linear_layout_2;
    private TextView tv_days, tv_hour, tv_minute, tv_second;
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Replaced in onCreate by the EventDate extra. It must match DATE_FORMAT, or every tick's
     * parse throws, prints a stack trace and is retried a second later.
     */
    private String EVENT_DATE_TIME = "2019-12-31 10:30:00";
    private String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coming_event_details_activity);

        sessionManager = new SessionManager(this);

        eventdetails_toolbar = findViewById(R.id.eventdetails_toolbar);
        setSupportActionBar(eventdetails_toolbar);

        // getExtras() and each key are read without checks. eventImage must be non-null, because
        // isEmpty() is called on it below. ComingEventsAdapter supplies all six keys.
        eventName = getIntent().getExtras().getString("EventName");
        eventDate = getIntent().getExtras().getString("EventDate");
        eventVenue = getIntent().getExtras().getString("EventVenue");
        eventDescription = getIntent().getExtras().getString("EventDescription");
        eventImage = getIntent().getExtras().getString("EventImage");
        eventLink = getIntent().getExtras().getString("EventLink");

        iv_event_image = findViewById(R.id.iv_event_image);

        Log.v("EventDate", "= " + eventDate);
        EVENT_DATE_TIME = eventDate;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tv_event_name = findViewById(R.id.tv_event_name);
        tv_event_venue = findViewById(R.id.tv_event_venue);
        tv_event_description = findViewById(R.id.tv_event_description);
        btn_book_now = findViewById(R.id.btn_book_now);

        btn_book_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent bookIntent = new Intent(ComingEventDetailsActivity.this, BookTicketsActivity.class);
                bookIntent.putExtra("EventURL", eventLink);
                startActivity(bookIntent);
            }
        });

        tv_eventdetails_title = findViewById(R.id.tv_eventdetails_title);
        tv_eventdetails_title.setText("Event Details");

        // An empty image URL skips Glide and leaves the ImageView as the layout defines it.
        if (!eventImage.isEmpty()) {
            Glide.with(this).load(eventImage).thumbnail(1f).into(iv_event_image);
        }

        tv_event_name.setText(eventName);
        tv_event_venue.setText(eventVenue);
        tv_event_description.setText(eventDescription);

        // Runs after setContentView so that findViewById can reach the countdown views the
        // runnable writes to.
        initUI();
        countDownStart();
    }

    private void initUI() {

        linear_layout_1 = findViewById(R.id.linear_layout_1);
        linear_layout_2 = findViewById(R.id.linear_layout_2);
        tv_days = findViewById(R.id.tv_days);
        tv_hour = findViewById(R.id.tv_hour);
        tv_minute = findViewById(R.id.tv_minute);
        tv_second = findViewById(R.id.tv_second);
    }

    @SuppressLint("DefaultLocale")
    private void countDownStart() {
        runnable = new Runnable() {
            @SuppressLint("DefaultLocale")
            @Override
            public void run() {
                try {
                    // The runnable reposts itself before doing any work, so a parse failure still
                    // retries a second later. The removeCallbacks in the else branch cancels this
                    // same repost.
                    handler.postDelayed(this, 1000);
                    SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
                    Date event_date = dateFormat.parse(EVENT_DATE_TIME);
                    Date current_date = new Date();
                    if (!current_date.after(event_date)) {
                        // diff is the number of milliseconds left, split into whole days plus the
                        // leftover hours, minutes and seconds. For example, 90,061,000 ms gives
                        // Days 1, Hours 25 % 24 = 1, Minutes 1501 % 60 = 1 and Seconds 90061 % 60
                        // = 1, each shown as "01".
                        long diff = event_date.getTime() - current_date.getTime();
                        long Days = diff / (24 * 60 * 60 * 1000);
                        long Hours = diff / (60 * 60 * 1000) % 24;
                        long Minutes = diff / (60 * 1000) % 60;
                        long Seconds = diff / 1000 % 60;
                        tv_days.setText(String.format("%02d", Days));
                        tv_hour.setText(String.format("%02d", Hours));
                        tv_minute.setText(String.format("%02d", Minutes));
                        tv_second.setText(String.format("%02d", Seconds));
                    } else {
                        // Once the event time has passed, the countdown block is swapped for
                        // linear_layout_1 and the ticking stops.
                        linear_layout_1.setVisibility(View.VISIBLE);
                        linear_layout_2.setVisibility(View.GONE);
                        handler.removeCallbacks(runnable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.postDelayed(runnable, 0);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops the ticking once the activity is no longer visible. onRestart starts it again.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts the ticking that onStop removed, reusing the runnable built once in
        // countDownStart.
        handler.postDelayed(runnable, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            extras = new Bundle();
            extras.putInt("position", 1);
            intent = new Intent(ComingEventDetailsActivity.this, BottomBarActivity.class);
            intent.putExtras(extras);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity first. BottomBarActivity is still started
        // afterwards with position 1, the same as with the up button.
        super.onBackPressed();
        extras = new Bundle();
        extras.putInt("position", 1);
        intent = new Intent(ComingEventDetailsActivity.this, BottomBarActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
        finish();
    }

    /**
     * Dismisses the shared dialog held statically in TTUtils.progressDialog.
     */
    public void dismissPb() {
        TTUtils.progressDialog.dismiss();
    }

    public void showPb() {
        TTUtils.showProgressDialog(this, true);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
