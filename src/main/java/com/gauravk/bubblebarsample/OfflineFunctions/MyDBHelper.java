/*
 * Lazily creates one SQLite helper for the tickets database, using the application context held in
 * MyApp. It defines a single tickets table whose column names come from Constants. There is no
 * migration: any version change drops the table and rebuilds it, losing stored tickets.
 */
package com.gauravk.bubblebarsample.OfflineFunctions;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gauravk.bubblebarsample.OfflineFunctions.Utils.Constants;
import com.gauravk.bubblebarsample.OfflineFunctions.Utils.MyApp;

public class MyDBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on existing installs, which wipes ticketsList.
     */
    private static final int DATABASE_VERSION = 3;

    private static final String DATABASE_NAME = "ticketsApp-db";

    private static MyDBHelper myDBHelper;

    /**
     * Built on the first call, so MyApp.context must already be set by then.
     */
    public static MyDBHelper getInstance() {
        if (myDBHelper == null) {
            synchronized (MyDBHelper.class) {
                if (myDBHelper == null) {
                    myDBHelper = new MyDBHelper();
                }
            }
        }
        return myDBHelper;
    }

    public MyDBHelper() {
        super(MyApp.context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ticketID as INTEGER PRIMARY KEY aliases the rowid, so a row inserted without it gets the
        // next id; every other column, flags included, is TEXT.
        String createTicketsSql = "CREATE TABLE " + Constants.TABLE_TICKETS + "("
                + Constants.TICKET_ID + " INTEGER PRIMARY KEY," + Constants.PRO_ORDER_ITEM_ID + " TEXT,"
                + Constants.EVENT_TITLE + " TEXT," + Constants.EVENT_DATE + " TEXT," + Constants.EVENT_VENUE + " TEXT,"
                + Constants.PACKAGE_NAME + " TEXT," + Constants.PACKAGE_ID + " TEXT," + Constants.PRO_ORDER_ID + " TEXT,"
                + Constants.ORDER_REFERENCE + " TEXT," + Constants.PRO_EVENT_ID + " TEXT," + Constants.HAS_ARRIVED + " TEXT,"
                + Constants.ORG_HIDE_TICKETS + " TEXT," + Constants.EVENT_HIDE_TICKETS + " TEXT," + Constants.ATTENDEE_ID + " TEXT,"
                + Constants.PRIVATE_REF_NUMBER + " TEXT" + ")";

        db.execSQL(createTicketsSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Constants.TABLE_TICKETS);
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Runs on every open because SQLite keeps foreign key checks off for each new connection.
        db.execSQL("PRAGMA foreign_keys=ON;");
    }
}
