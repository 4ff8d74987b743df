package com.gauravk.bubblebarsample;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gauravk.bubblebarsample.OfflineFunctions.DBOperations.TicketsQueryImplementation;
import com.gauravk.bubblebarsample.OfflineFunctions.QueryResponse;
import com.gauravk.bubblebarsample.OfflineFunctions.model.AppTickets;
import com.gauravk.bubblebarsample.Tickets.ShareTicketActivity;
import com.gauravk.bubblebarsample.Tickets.TicketDetailsActivity;
import com.gauravk.bubblebarsample.Tickets.TicketsListActivity;
import com.gauravk.bubblebarsample.fragment.TicketsFragment;

import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

    private static final AppTickets JAZZ = new AppTickets(101, "9001", "Summer Jazz Night", "2027-07-02 19:30:00",
            "Riverside Pavilion, Leeds", "Standard Entry", "501", "7001", "ORD-7001", "11", "0", "0", "0", "3001", "PRV-101");

    @Before
    public void signIn() throws Exception {
        StandIn.signIn(StandIn.ALICE);
        // As in a fresh process: no rows kept in the tickets list (tab's and screen's) by earlier tests.
        TicketsFragment.ticketsListArrayList.clear();
    }

    @Test
    public void ticketsTabListsTheUsersTicketsFromTheServer() throws Exception {
        RecyclerView list = ticketsTab().findViewById(R.id.tickets_list_rc);
        StandIn.waitFor(() -> titles(list).contains("Autumn Film Festival"));
    }

    @Test
    public void offlineTicketsTabListsStoredTicketsAndOpensTheirDetails() throws Exception {
        Intent details = openStoredTicketOffline();
        assertEquals(TicketDetailsActivity.class.getName(), details.getComponent().getClassName());
        String[] extras = {"EventName", "Summer Jazz Night", "TicketType", "Standard Entry", "EventDate",
                "2027-07-02 19:30:00", "OrderRefNumber", "ORD-7001", "EventVenue", "Riverside Pavilion, Leeds",
                "private_reference_number", "PRV-101"};
        for (int i = 0; i < extras.length; i += 2) assertEquals(extras[i + 1], details.getStringExtra(extras[i]));
    }

    @Test
    public void ticketsScreenStoresExactlyWhatTheServerSentAndShowsItOffline() throws Exception {
        store(ticket(999));
        RecyclerView online = Robolectric.buildActivity(TicketsListActivity.class).setup().get()
                .findViewById(R.id.tickets_list_rc);
        Set<Integer> sent = serverTicketIds(StandIn.ALICE);
        StandIn.waitFor(() -> storedIds().equals(sent) && titles(online).size() == sent.size());
        assertTrue(titles(online).contains("Autumn Film Festival"));

        StandIn.offline();
        RecyclerView list = Robolectric.buildActivity(TicketsListActivity.class).setup().get()
                .findViewById(R.id.tickets_list_rc);
        StandIn.waitFor(() -> titles(list).size() == sent.size() && titles(list).contains("Autumn Film Festival"));
    }

    @Test
    public void storeReadsBackEveryFieldRefusesADuplicateIdAndEmpties() {
        AppTickets ticket = ticket(7);
        store(ticket);
        List<AppTickets> read = read();
        assertEquals(1, read.size());
        assertEquals(fields(ticket), fields(read.get(0)));

        Answer<Boolean> again = new Answer<>();
        new TicketsQueryImplementation().createTicket(ticket, again);
        assertTrue(again.data == null && again.failure != null && !again.failure.isEmpty());

        store();
        assertTrue(read().isEmpty());
    }

    @Test
    public void ticketDetailsSplitTheDateShowTheQrCodeAndAddToCalendar() throws Exception {
        TicketDetailsActivity screen = Robolectric.buildActivity(TicketDetailsActivity.class,
                openStoredTicketOffline()).setup().get();
        assertEquals("2027-07-02", text(screen.findViewById(R.id.tv_event_date)));
        assertEquals("19:30", text(screen.findViewById(R.id.tv_event_time)));
        assertEquals("PRV-101", StandIn.qrText(screen.findViewById(R.id.iv_qr_code)));

        // Until the calendar may be written, the tap asks for that again and inserts nothing.
        PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.findViewById(R.id.tv_add_calendar).performClick();
        assertNotSame(asked, shadowOf(screen).getLastRequestedPermission());
        assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(shadowOf(screen.getContentResolver()).getInsertStatements().isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        screen.findViewById(R.id.tv_add_calendar).performClick();
        List<InsertStatement> inserts = shadowOf(screen.getContentResolver()).getInsertStatements();
        InsertStatement event = inserts.get(inserts.size() - 1);
        assertEquals("content://com.android.calendar/events", event.getUri().toString());
        assertEquals("Summer Jazz Night", event.getContentValues().getAsString("title"));
        // At the ticket's own time, once.
        assertEquals("2027-07-02 19:30", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(event.getContentValues().getAsLong("dtstart")));
        assertFalse(event.getContentValues().containsKey("rrule"));
        assertEquals("Event added to Calendar Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingATicketMovesItToTheRecipient() throws Exception {
        BottomBarActivity tab = ticketsTab();
        RecyclerView list = tab.findViewById(R.id.tickets_list_rc);
        StandIn.waitFor(() -> titles(list).contains("Summer Jazz Night"));
        StandIn.row(list, titles(list).indexOf("Summer Jazz Night")).findViewById(R.id.iv_share_ticket).performClick();
        ShareTicketActivity share = Robolectric.buildActivity(ShareTicketActivity.class,
                shadowOf(tab).getNextStartedActivity()).setup().get();
        EditText link = share.findViewById(R.id.et_share_link);
        StandIn.waitFor(() -> link.getText().toString().contains("/share/1-"));

        ((EditText) share.findViewById(R.id.et_receipient_email)).setText("bob@example.com");
        share.findViewById(R.id.share_card).performClick();
        StandIn.waitFor(share::isFinishing);
        assertBackOnTicketsTab(share);
        assertEquals("Ticket shared with Bob Baker", ShadowToast.getTextOfLatestToast());

        StandIn.signIn(StandIn.BOB);
        store();
        Robolectric.buildActivity(TicketsListActivity.class).setup();
        StandIn.waitFor(() -> storedIds().contains(101));
    }

    @Test
    public void shareFormRefusesMissingPackageAndUnknownEmailAndCancelReturnsToTickets() throws Exception {
        Intent intent = new Intent(app(), ShareTicketActivity.class)
                .putExtra("OrderRefNumber", "ORD-7002").putExtra("id", "102");
        ShareTicketActivity share = Robolectric.buildActivity(ShareTicketActivity.class, intent).setup().get();
        EditText link = share.findViewById(R.id.et_share_link);
        StandIn.waitFor(() -> link.length() > 0);
        EditText packageName = share.findViewById(R.id.et_package_name);
        packageName.setText(" ");
        share.findViewById(R.id.share_card).performClick();
        assertEquals("Package Name missing", ShadowToast.getTextOfLatestToast());

        packageName.setText("ORD-7002");
        ((EditText) share.findViewById(R.id.et_receipient_email)).setText("nobody@example.com");
        share.findViewById(R.id.share_card).performClick();
        StandIn.waitFor(() -> "No user is registered with nobody@example.com".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(share.isFinishing());
        assertNull(shadowOf(share).getNextStartedActivity());

        share.findViewById(R.id.cancel_card).performClick();
        assertTrue(share.isFinishing());
        assertBackOnTicketsTab(share);
    }

    @Test
    public void ticketsAndShareScreensCloseTheirDialogAndSayWhyWhenTheServerFailsOrOffline() throws Exception {
        Intent intent = new Intent(app(), ShareTicketActivity.class)
                .putExtra("OrderRefNumber", "ORD-7002").putExtra("id", "102");
        ShareTicketActivity share;
        try (AutoCloseable failing = StandIn.failingServer()) {
            Robolectric.buildActivity(TicketsListActivity.class).setup();
            StandIn.awaitDialogClosedSaying(StandIn.FAILED);
            share = Robolectric.buildActivity(ShareTicketActivity.class, intent).setup().get();
            StandIn.awaitDialogClosedSaying(StandIn.FAILED);
            share.findViewById(R.id.share_card).performClick();
            StandIn.awaitDialogClosedSaying(StandIn.FAILED);
        }
        StandIn.offline();
        share.findViewById(R.id.share_card).performClick();
        StandIn.awaitDialogClosedSaying("Check your Internet connection");
        Robolectric.buildActivity(ShareTicketActivity.class, intent).setup();
        StandIn.awaitDialogClosedSaying("Check your Internet connection");
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static BottomBarActivity ticketsTab() {
        Intent intent = new Intent(app(), BottomBarActivity.class).putExtra("position", 2);
        return Robolectric.buildActivity(BottomBarActivity.class, intent).setup().get();
    }

    /** Stores JAZZ alone, taps its row on the offline tickets tab, returns the intent started. */
    private static Intent openStoredTicketOffline() throws Exception {
        store(JAZZ);
        StandIn.offline();
        BottomBarActivity tab = ticketsTab();
        RecyclerView list = tab.findViewById(R.id.tickets_list_rc);
        StandIn.waitFor(() -> titles(list).equals(Arrays.asList("Summer Jazz Night")));
        View row = StandIn.row(list, 0);
        assertEquals("2027-07-02 19:30:00", text(row.findViewById(R.id.tv_event_date)));
        row.findViewById(R.id.btn_tickets).performClick();
        return shadowOf(tab).getNextStartedActivity();
    }

    private static void assertBackOnTicketsTab(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(BottomBarActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("position", -1));
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++)
            titles.add(text(StandIn.row(list, i).findViewById(R.id.tv_event_name)));
        return titles;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Empties the offline store and puts these tickets in it. */
    private static void store(AppTickets... tickets) {
        new TicketsQueryImplementation().deleteAllTickets(new Answer<>());
        for (AppTickets ticket : tickets) {
            Answer<Boolean> created = new Answer<>();
            new TicketsQueryImplementation().createTicket(ticket, created);
            assertEquals(Boolean.TRUE, created.data);
        }
    }

    private static List<AppTickets> read() {
        Answer<List<AppTickets>> answer = new Answer<>();
        new TicketsQueryImplementation().readAllTickets(answer);
        assertNotNull(answer.failure, answer.data);
        return answer.data;
    }

    private static Set<Integer> storedIds() {
        Set<Integer> ids = new HashSet<>();
        read().forEach(ticket -> ids.add(ticket.getId()));
        return ids;
    }

    /** Asks the stand-in itself which tickets the user holds. */
    private static Set<Integer> serverTicketIds(String[] user) throws Exception {
        URLConnection connection = new URL(System.getProperty("api.base") + "tickets_list").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("user_id=" + user[0] + "&api_token=" + user[2]).getBytes());
        JSONArray tickets = new JSONObject(new String(connection.getInputStream().readAllBytes()))
                .getJSONArray("package_list");
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < tickets.length(); i++) ids.add(tickets.getJSONObject(i).getInt("id"));
        return ids;
    }

    /** A ticket whose fields all differ, so a swapped column shows. */
    private static AppTickets ticket(int id) {
        return new AppTickets(id, "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n");
    }

    private static List<Object> fields(AppTickets t) {
        return Arrays.asList(t.getId(), t.getProOrderItemId(), t.getEventTitle(), t.getEventDate(), t.getEventVenue(),
                t.getPackageName(), t.getPackageId(), t.getProOrderId(), t.getOrderReference(), t.getProEventId(),
                t.getHasArrived(), t.getOrgHideTickets(), t.getEventHideTickets(), t.getAttendeeId(),
                t.getPrivateRefNumber());
    }

    private static final class Answer<T> implements QueryResponse<T> {
        T data;
        String failure;

        @Override public void onSuccess(T data) { this.data = data; }

        @Override public void onFailure(String message) { failure = message; }
    }
}
