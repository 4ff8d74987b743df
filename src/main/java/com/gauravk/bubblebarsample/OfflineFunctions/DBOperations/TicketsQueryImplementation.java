/*
 * Maps AppTickets to and from rows of the tickets table through ContentValues and a Cursor, using
 * the column names from Constants. Each method runs synchronously on the caller's thread and
 * reports through the callback before it returns. Writes go through the writable database and
 * reads through the readable one.
 */
package com.gauravk.bubblebarsample.OfflineFunctions.DBOperations;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.gauravk.bubblebarsample.OfflineFunctions.MyDBHelper;
import com.gauravk.bubblebarsample.OfflineFunctions.QueryContract;
import com.gauravk.bubblebarsample.OfflineFunctions.QueryResponse;
import com.gauravk.bubblebarsample.OfflineFunctions.Utils.Constants;
import com.gauravk.bubblebarsample.OfflineFunctions.model.AppTickets;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the tickets on the device in MyDBHelper's tickets table. Every result, and every refusal
 * of the database, is reported through the QueryResponse.
 */
public class TicketsQueryImplementation implements QueryContract.TicketsQuery {

    /**
     * Taken from MyDBHelper.getInstance() when the object is built; every method opens its
     * database through it.
     */
    private final MyDBHelper dbHelper = MyDBHelper.getInstance();

    @Override
    public void createTicket(AppTickets ticket, QueryResponse<Boolean> response) {
        ContentValues values = new ContentValues();
        // The id is written explicitly from the ticket, like every other field.
        values.put(Constants.TICKET_ID, ticket.getId());
        values.put(Constants.PRO_ORDER_ITEM_ID, ticket.getProOrderItemId());
        values.put(Constants.EVENT_TITLE, ticket.getEventTitle());
        values.put(Constants.EVENT_DATE, ticket.getEventDate());
        values.put(Constants.EVENT_VENUE, ticket.getEventVenue());
        values.put(Constants.PACKAGE_NAME, ticket.getPackageName());
        values.put(Constants.PACKAGE_ID, ticket.getPackageId());
        values.put(Constants.PRO_ORDER_ID, ticket.getProOrderId());
        values.put(Constants.ORDER_REFERENCE, ticket.getOrderReference());
        values.put(Constants.PRO_EVENT_ID, ticket.getProEventId());
        values.put(Constants.HAS_ARRIVED, ticket.getHasArrived());
        values.put(Constants.ORG_HIDE_TICKETS, ticket.getOrgHideTickets());
        values.put(Constants.EVENT_HIDE_TICKETS, ticket.getEventHideTickets());
        values.put(Constants.ATTENDEE_ID, ticket.getAttendeeId());
        values.put(Constants.PRIVATE_REF_NUMBER, ticket.getPrivateRefNumber());
        try {
            // insertOrThrow throws SQLException where insert would return -1, for example on a
            // constraint of the table, and that becomes onFailure. nullColumnHack is null because
            // values always holds fifteen entries.
            dbHelper.getWritableDatabase().insertOrThrow(Constants.TABLE_TICKETS, null, values);
            response.onSuccess(true);
        } catch (SQLException e) {
            response.onFailure(e.getMessage());
        }
    }

    @Override
    public void readAllTickets(QueryResponse<List<AppTickets>> response) {
        List<AppTickets> tickets = new ArrayList<>();
        // Reads all columns and all rows, in no set order. Try-with-resources closes the cursor
        // even when a read throws. An empty table gives onSuccess with an empty list.
        try (Cursor cursor = dbHelper.getReadableDatabase().query(Constants.TABLE_TICKETS,
                null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // Arguments follow the AppTickets constructor's order. Only TICKET_ID is read as
                // an int; every other column is read as text.
                tickets.add(new AppTickets(
                        cursor.getInt(cursor.getColumnIndexOrThrow(Constants.TICKET_ID)),
                        text(cursor, Constants.PRO_ORDER_ITEM_ID),
                        text(cursor, Constants.EVENT_TITLE),
                        text(cursor, Constants.EVENT_DATE),
                        text(cursor, Constants.EVENT_VENUE),
                        text(cursor, Constants.PACKAGE_NAME),
                        text(cursor, Constants.PACKAGE_ID),
                        text(cursor, Constants.PRO_ORDER_ID),
                        text(cursor, Constants.ORDER_REFERENCE),
                        text(cursor, Constants.PRO_EVENT_ID),
                        text(cursor, Constants.HAS_ARRIVED),
                        text(cursor, Constants.ORG_HIDE_TICKETS),
                        text(cursor, Constants.EVENT_HIDE_TICKETS),
                        text(cursor, Constants.ATTENDEE_ID),
                        text(cursor, Constants.PRIVATE_REF_NUMBER)));
            }
            response.onSuccess(tickets);
        } catch (SQLException e) {
            response.onFailure(e.getMessage());
        }
    }

    @Override
    public void deleteAllTickets(QueryResponse<Boolean> response) {
        try {
            // A null where clause deletes every row, and onSuccess gets true whether or not any
            // rows existed.
            dbHelper.getWritableDatabase().delete(Constants.TABLE_TICKETS, null, null);
            response.onSuccess(true);
        } catch (SQLException e) {
            response.onFailure(e.getMessage());
        }
    }

    /**
     * Looks the column up by name on each call, so reads do not depend on column order. A missing
     * column makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    private static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
