/*
 * Robolectric tests of the member cards tab, the single card screen and the profile tab, each
 * starting from a session that StandIn.signIn writes and talking to the StandIn server. tab picks
 * a BottomBarActivity page through the position extra, and card launches MemberCardActivity the
 * way its list does. awaitToast and StandIn.waitFor idle the main looper until answers arrive.
 * Changes the server accepts last for the whole run, so the profile update uses a fresh last name.
 */
package com.gauravk.bubblebarsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.memberCards.MemberCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberCardsAndProfileTest {

    /**
     * The position extra picks the starting tab: the tests use 3 for member cards and 4 for the
     * profile.
     */
    private static BottomBarActivity tab(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomBarActivity.class).putExtra("position", position);
        return Robolectric.buildActivity(BottomBarActivity.class, intent).setup().get();
    }

    /** The screen as MemberCardsAdapter starts it. */
    private static MemberCardActivity card(String memberCardID, String memberID) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberCardActivity.class)
                .putExtra("memberCardID", memberCardID).putExtra("memberID", memberID);
        return Robolectric.buildActivity(MemberCardActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly without key events, so only the field content that the screen reads
     * later changes.
     */
    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /**
     * Checks only the latest toast, so callers reset ShadowToast first when an earlier toast could
     * have the same text.
     */
    private static void awaitToast(String expected) throws Exception {
        StandIn.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Bob, with the rest of his profile in the session as signing in would leave it. */
    private static BottomBarActivity bobsProfile() throws Exception {
        StandIn.signIn(StandIn.BOB);
        // commit() writes synchronously, so the profile page built by tab(4) reads these values,
        // which are the keys signIn leaves unset.
        RuntimeEnvironment.getApplication().getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(SessionManager.KEY_PHONE, "07700900002")
                .putString(SessionManager.KEY_ADDRESS_LINE, "4 Quay Street")
                .putString(SessionManager.KEY_CITY, "York")
                .putString(SessionManager.KEY_POSTCODE, "EF3 4GH")
                .putString(SessionManager.KEY_DOB, "1985-09-30")
                .commit();
        return tab(4);
    }

    @Test
    public void memberCardsTabListsCardsAndOpensOne() throws Exception {
        StandIn.signIn(StandIn.ALICE);
        BottomBarActivity activity = tab(3);
        RecyclerView list = activity.findViewById(R.id.member_cards_rc);
        // Waits for exactly two cards so that rows 0 and 1 both exist before they are read.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        View first = StandIn.row(list, 0);
        assertEquals("Package : Season Membership 2027", ((TextView) first.findViewById(R.id.tv_package_name)).getText().toString());
        assertEquals("Secret code : K7Q2", ((TextView) first.findViewById(R.id.tv_scecret_code)).getText().toString());
        // The seat line is shown for the first card and GONE for the second, so both ways of
        // binding a row are covered.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_seat_name).getVisibility());
        View second = StandIn.row(list, 1);
        assertEquals("Package : Friends Scheme", ((TextView) second.findViewById(R.id.tv_package_name)).getText().toString());
        assertEquals("Secret code : M4X9", ((TextView) second.findViewById(R.id.tv_scecret_code)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.tv_seat_name).getVisibility());

        second.findViewById(R.id.card_layout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemberCardActivity.class.getName(), started.getComponent().getClassName());
        // Both ids are passed as strings: card 2 belonging to member 11.
        assertEquals("2", started.getStringExtra("memberCardID"));
        assertEquals("11", started.getStringExtra("memberID"));
    }

    @Test
    public void memberCardShowsDetailsAndQrCode() throws Exception {
        StandIn.signIn(StandIn.ALICE);
        MemberCardActivity activity = card("1", "11");
        // The QR text joins the membership number, card id and secret code with '|', so
        // RAC-000011, 1 and K7Q2 give RAC-000011|1|K7Q2.
        assertEquals("RAC-000011|1|K7Q2", StandIn.qrText(activity.findViewById(R.id.iv_qr_code)));
        assertEquals("Riverside Arts Club", text(activity, R.id.tv_organizer));
        assertEquals("Season Membership 2027", text(activity, R.id.tv_package));
        assertEquals("Name : Alice Archer", text(activity, R.id.tv_name));
        assertEquals("Membership No.: RAC-000011", text(activity, R.id.tv_membership_number));
        assertEquals("K7Q2", text(activity, R.id.tv_secret_code));
    }

    @Test
    public void memberCardErrorsAreToasted() throws Exception {
        StandIn.signIn(StandIn.ALICE);
        // Card 3 belongs to member 12, not to the signed-in user, so the server refuses it and no
        // field gets filled.
        MemberCardActivity bobsCard = card("3", "12");
        awaitToast("Member card not found");
        assertEquals("", text(bobsCard, R.id.tv_name));

        // Uses the same user and organisation ids as ALICE, but with a token the server rejects.
        StandIn.signIn(new String[]{"1", "1", "wrong-token", "Alice", "Archer", "alice@example.com"});
        // Clears the earlier "Member card not found" toast so the next wait needs a new toast.
        ShadowToast.reset();
        tab(4); // creates the member cards page beside it, but not the tickets page, which toasts the same
        awaitToast("Invalid user or token");
        ShadowToast.reset();
        MemberCardActivity own = card("1", "11");
        awaitToast("Invalid user or token");
        assertEquals("", text(own, R.id.tv_secret_code));
    }

    @Test
    public void memberCardAndProfileCloseTheirDialogAndSayWhyWhenTheServerFailsOrOffline() throws Exception {
        StandIn.signIn(StandIn.ALICE);
        // The failing server is closed before going offline, which restores the default proxy, so
        // the later checks exercise only the offline path.
        try (AutoCloseable failing = StandIn.failingServer()) {
            card("1", "11");
            StandIn.awaitDialogClosedSaying(StandIn.FAILED);
        }
        // Offline stays in force for the rest of the test, so the profile update below also sees
        // no network.
        StandIn.offline();
        card("1", "11");
        StandIn.awaitDialogClosedSaying("Check your Internet connection");
        BottomBarActivity profile = bobsProfile();
        // The update stops before any request and closes the dialog with the same message.
        profile.findViewById(R.id.tv_update_profile).performClick();
        StandIn.awaitDialogClosedSaying("Check your Internet connection");
    }

    @Test
    public void profileFilledFromSessionAndDatePickerWritesDate() throws Exception {
        BottomBarActivity activity = bobsProfile();
        // Waits until the profile fields are in the view hierarchy before reading them.
        StandIn.waitFor(() -> activity.findViewById(R.id.et_firstname) != null);
        assertEquals("Bob", text(activity, R.id.et_firstname));
        assertEquals("Baker", text(activity, R.id.et_lastname));
        assertEquals("bob@example.com", text(activity, R.id.et_emailid));
        assertEquals("07700900002", text(activity, R.id.et_phoneNumber));
        assertEquals("4 Quay Street", text(activity, R.id.et_address_lone));
        assertEquals("1985-09-30", text(activity, R.id.et_dateofbirth));

        activity.findViewById(R.id.tv_dateofbirth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March and the field is expected to read
        // day-month-year: 5-3-2000.
        picker.updateDate(2000, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper once so the date-set callback runs before the field is read.
        StandIn.waitFor(() -> true);
        assertEquals("5-3-2000", text(activity, R.id.et_dateofbirth));
    }

    @Test
    public void profileRequiresFieldsInOrderAndPostsNothingUntilFilled() throws Exception {
        BottomBarActivity activity = bobsProfile();
        StandIn.waitFor(() -> activity.findViewById(R.id.et_firstname) != null);
        int[] fields = {R.id.et_firstname, R.id.et_lastname, R.id.et_emailid, R.id.et_phoneNumber, R.id.et_address_lone};
        String[] values = {"Bob", "Baker", "bob@example.com", "07700900002", "4 Quay Street"};
        String[] messages = {"Enter First Name", "Enter Last Name", "Enter Email", "Enter Phone Number", "Enter Address Line One"};
        // Whitespace-only values must count as empty, so every field starts out blank in that
        // sense.
        for (int field : fields) {
            type(activity, field, "  ");
        }
        // Each click must name the first field that is still blank, in the order of fields, and
        // filling that field moves the next click on. For example, once the first name is filled
        // the toast becomes "Enter Last Name".
        for (int i = 0; i < fields.length; i++) {
            activity.findViewById(R.id.tv_update_profile).performClick();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            // A null latest dialog means no progress dialog was shown, so no request was started.
            assertNull("no request is started", ShadowDialog.getLatestDialog());
            type(activity, fields[i], values[i]);
        }
    }

    @Test
    public void profileUpdatePostsAndMemberCardShowsNewName() throws Exception {
        BottomBarActivity activity = bobsProfile();
        StandIn.waitFor(() -> activity.findViewById(R.id.et_firstname) != null);
        // The server keeps its data for the whole run, so a fresh last name each time stops the
        // final assertion from passing on a value saved by an earlier test.
        String lastName = "Baker" + System.nanoTime();
        type(activity, R.id.et_lastname, lastName);
        activity.findViewById(R.id.tv_update_profile).performClick();
        awaitToast("Profile updated");

        // Card 3 of member 12 is BOB's card, so its name line is expected to show the last name
        // just saved.
        MemberCardActivity card = card("3", "12");
        StandIn.waitFor(() -> text(card, R.id.tv_name).length() > 0);
        assertEquals("Name : Bob " + lastName, text(card, R.id.tv_name));
    }

    @Test
    public void profileRefusesNewPasswordThatDiffersFromConfirmation() throws Exception {
        BottomBarActivity activity = bobsProfile();
        StandIn.waitFor(() -> activity.findViewById(R.id.et_firstname) != null);
        // The two passwords differ, so the mismatch check has to stop the update before it is
        // posted.
        type(activity, R.id.et_newPassword, "secret-one");
        type(activity, R.id.et_confirmnewPassword, "secret-two");
        activity.findViewById(R.id.tv_update_profile).performClick();
        awaitToast("The new passwords do not match");
    }
}
