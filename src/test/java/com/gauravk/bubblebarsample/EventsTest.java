/*
 * Robolectric tests of the events flow. The events tab and the events screen fill from the
 * server's list of three events, and rows format their date and can share or open details. The
 * details screen counts down and switches blocks at the start, and booking opens the link in a
 * WebView. Every test signs in first and empties the shared static event list, because the
 * adapters read that list and one test's events would otherwise reach the next. Activity
 * controllers drive the lifecycles, and shadows read the started intents and the WebView state.
 */
package com.gauravk.bubblebarsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gauravk.bubblebarsample.EventsList.BookTicketsActivity;
import com.gauravk.bubblebarsample.EventsList.ComingEventDetailsActivity;
import com.gauravk.bubblebarsample.EventsList.ComingEventsAdapter;
import com.gauravk.bubblebarsample.EventsList.EventsListActivity;
import com.gauravk.bubblebarsample.fragment.EventsFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Before
    public void signIn() throws Exception {
        StandIn.signIn(StandIn.ALICE);
        EventsFragment.upcomingEventsListArrayList.clear();
    }

    @Test
    public void eventsTabListsUpcomingEventsToShareAndBook() throws Exception {
        // position 1 makes BottomBarActivity open on the events page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomBarActivity.class).putExtra("position", 1);
        BottomBarActivity activity = Robolectric.buildActivity(BottomBarActivity.class, intent).setup().get();
        RecyclerView events = loaded(activity);
        View row = StandIn.row(events, 0);
        assertEquals("Summer Jazz Night", text(row, R.id.tv_event_name));
        // Day, month abbreviation and 12-hour time all come from the first event's date string.
        assertEquals("02", text(row, R.id.tv_date_name));
        assertEquals("JUL", text(row, R.id.tv_month_name));
        assertEquals("7:30 pm", text(row, R.id.tv_event_time));

        row.findViewById(R.id.btn_share).performClick();
        // Share wraps the send intent in a chooser; the inner intent holds the text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, the raw date string with its microseconds, and the link,
        // each on its own line.
        assertEquals("Summer Jazz Night\n2027-07-02 19:30:00.000000\nhttps://example.com/events/11",
                shared.getStringExtra(Intent.EXTRA_TEXT));

        row.findViewById(R.id.btn_book_now).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComingEventDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details extra drops the fraction after the seconds, which the shared text keeps.
        assertEquals("2027-07-02 19:30:00", details.getStringExtra("EventDate"));
    }

    @Test
    public void eventsScreenListsTheServersEventsWithVenueAndDescription() throws Exception {
        EventsListActivity activity = Robolectric.buildActivity(EventsListActivity.class).setup().get();
        RecyclerView events = loaded(activity);
        // Index 2 is the third event, which the details screen must show with its venue and
        // description.
        View row = StandIn.row(events, 2);
        assertEquals("New Year Concert", text(row, R.id.tv_event_name));

        row.findViewById(R.id.btn_book_now).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent the row started is fed straight into a new details activity.
        ComingEventDetailsActivity details = Robolectric.buildActivity(ComingEventDetailsActivity.class, intent).setup().get();
        assertEquals("New Year Concert", text(details.getWindow().getDecorView(), R.id.tv_event_name));
        assertEquals("Town Hall, Leeds", text(details.getWindow().getDecorView(), R.id.tv_event_venue));
        assertEquals("Welcome the new year with the club orchestra.",
                text(details.getWindow().getDecorView(), R.id.tv_event_description));
    }

    @Test
    public void eventsScreenClosesItsDialogAndSaysWhyWhenTheServerFailsOrOffline() throws Exception {
        // The failing server is closed when the block ends, before the offline case runs.
        try (AutoCloseable failing = StandIn.failingServer()) {
            Robolectric.buildActivity(EventsListActivity.class).setup();
            StandIn.awaitDialogClosedSaying(StandIn.FAILED);
        }
        // Offline, no request is sent, yet the dialog must still close with the connection
        // message.
        StandIn.offline();
        Robolectric.buildActivity(EventsListActivity.class).setup();
        StandIn.awaitDialogClosedSaying("Check your Internet connection");
    }

    @Test
    public void rowShowsTwelveHourTime() {
        // Each case holds a date string, the expected time, the day and the month. Hour 09 drops
        // its leading zero, hour 12 is pm and hour 00 becomes 12 am, while the day keeps two
        // digits.
        String[][] cases = {{"2028-03-09 09:05:00.000000", "9:05 am", "09", "MAR"},
                {"2028-12-25 12:45:00.000000", "12:45 pm", "25", "DEC"},
                {"2028-01-31 00:15:00.000000", "12:15 am", "31", "JAN"}};
        // Cleared so positions 0 to 2 are exactly these cases.
        EventsFragment.upcomingEventsListArrayList.clear();
        for (String[] c : cases) {
            HashMap<String, String> event = new HashMap<>();
            event.put("title", "Event");
            event.put("date", c[0]);
            EventsFragment.upcomingEventsListArrayList.add(event);
        }
        // Built without any fetch; it binds rows from the static list.
        ComingEventsAdapter adapter = new ComingEventsAdapter(RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < cases.length; i++) {
            ComingEventsAdapter.ComingEventsViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            assertEquals(cases[i][1], text(holder.itemView, R.id.tv_event_time));
            assertEquals(cases[i][2], text(holder.itemView, R.id.tv_date_name));
            assertEquals(cases[i][3], text(holder.itemView, R.id.tv_month_name));
        }
    }

    @Test
    public void detailsCountDownToTheStartThenSwitchBlocks() {
        // The start is 2 days, 3 hours, 4 minutes and 30 seconds away: ((2 × 24 + 3) × 60 + 4) ×
        // 60000 = 183840000 ms, plus 30000. The extra half-minute keeps the minute reading 04,
        // although the formatter drops milliseconds and time passes before the screen reads the
        // clock.
        long inAWhile = new Date().getTime() + ((2 * 24 + 3) * 60 + 4) * 60_000L + 30_000L;
        View screen = details(new Date(inAWhile)).get().getWindow().getDecorView();
        assertEquals("02", text(screen, R.id.tv_days));
        assertEquals("03", text(screen, R.id.tv_hour));
        assertEquals("04", text(screen, R.id.tv_minute));
        // Before the start, linear_layout_2 is visible and linear_layout_1 is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_layout_2).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.linear_layout_1).getVisibility());

        // A start one minute ago must swap the two blocks.
        screen = details(new Date(new Date().getTime() - 60_000L)).get().getWindow().getDecorView();
        assertEquals(View.GONE, screen.findViewById(R.id.linear_layout_2).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_layout_1).getVisibility());
    }

    @Test
    public void countdownGoesOnAfterReturningFromTheBookingPage() {
        // The start is one hour ahead, so the countdown is running.
        ActivityController<ComingEventDetailsActivity> details = details(new Date(new Date().getTime() + 3_600_000L));
        TextView seconds = details.get().findViewById(R.id.tv_second);
        details.pause().stop();
        // Dashes that only a fresh tick after resume can replace with two digits.
        seconds.setText("--");
        details.restart().start().resume();
        // Runs the tasks queued on the main looper, so any tick posted on resume executes before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(seconds.getText().toString().matches("\\d\\d"));
    }

    @Test
    public void detailsBookNowOpensTheBookingPageAndBackReturnsToTheEventsTab() {
        ComingEventDetailsActivity details = details(new Date()).get();
        details.findViewById(R.id.btn_book_now).performClick();
        Intent booking = shadowOf(details).getNextStartedActivity();
        assertEquals("https://example.com/events/11", booking.getStringExtra("EventURL"));

        BookTicketsActivity page = Robolectric.buildActivity(BookTicketsActivity.class, booking).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("https://example.com/events/11", shadowOf(web).getLastLoadedUrl());
        // With history available, the back key must go back inside the WebView and be consumed,
        // calling goBack exactly once.
        shadowOf(web).setCanGoBack(true);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // Back from details starts BottomBarActivity on page 1, the events tab.
        details.onBackPressed();
        Intent back = shadowOf(details).getNextStartedActivity();
        assertEquals(BottomBarActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("position", -1));
    }

    /**
     * Builds a details screen for a given start time, formatted to whole seconds with the same
     * pattern the row passes as EventDate.
     */
    private static ActivityController<ComingEventDetailsActivity> details(Date start) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComingEventDetailsActivity.class)
                .putExtra("EventName", "Summer Jazz Night")
                .putExtra("EventDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(start))
                .putExtra("EventVenue", "Riverside Pavilion, Leeds")
                .putExtra("EventDescription", "An evening of live jazz by the river.")
                .putExtra("EventImage", "")
                .putExtra("EventLink", "https://example.com/events/11");
        return Robolectric.buildActivity(ComingEventDetailsActivity.class, intent).setup();
    }

    /**
     * Finds the list by id in either screen and requires three rows before returning, since the
     * fetch answers asynchronously.
     */
    private static RecyclerView loaded(Activity activity) throws Exception {
        final RecyclerView events = activity.findViewById(R.id.events_list_rc);
        StandIn.waitFor(() -> events.getAdapter() != null && events.getAdapter().getItemCount() == 3);
        return events;
    }

    /**
     * The view must be a TextView; any other type throws ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
