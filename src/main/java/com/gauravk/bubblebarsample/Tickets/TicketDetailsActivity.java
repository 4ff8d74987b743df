/*
 * Shows one ticket's details from intent extras and draws a QR code for its private reference
 * number. Tapping tv_add_calendar inserts the event into the device calendar. The shown date and
 * time are both cut from the EventDate extra, and the click handler splits those trimmed strings
 * again to build the start time. Calendar permissions are requested when the screen opens, and the
 * click handler checks write access again before inserting. The up arrow and back both reopen
 * BottomBarActivity with position 2 and finish.
 */
package com.gauravk.bubblebarsample.Tickets;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gauravk.bubblebarsample.BottomBarActivity;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.memberCards.CodeGenerator;

import java.util.Calendar;

public class TicketDetailsActivity extends AppCompatActivity {
    /**
     * Set only by the QR result listener: the generated bitmap and the input it was made from.
     */
    private Bitmap output;
    private String inputStr;
    private TextView tv_ticket_details_title, tv_event_name, tv_ticket_type, tv_event_date, tv_event_time;
   private TextView tv_add_calendar;
    private Toolbar ticket_details_toolbar;
    Bundle bundle;
    Intent intent;

    private String eventName = "";
    private String ticketType = "";
    private String eventDate = "";
    private String eventTime = "";
    private String orderRefNumber = "";
    private String eventVenue = "";

    /**
     * Holds the QR payload, which is kept apart from orderRefNumber, the reference shown as text.
     */
    private String private_reference_number = "";

    private TextView tv_order_referece_no, tv_event_venue;
    private ImageView iv_qr_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket_details_activity);

        ticket_details_toolbar = findViewById(R.id.ticket_details_toolbar);

        setSupportActionBar(ticket_details_toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        tv_ticket_details_title = findViewById(R.id.tv_ticket_details_title);
        tv_ticket_details_title.setText("Ticket Details");

        // A launch without extras makes getExtras() null and this throws; a missing EventDate
        // makes the substring calls below throw.
        eventName = getIntent().getExtras().getString("EventName");
        ticketType = getIntent().getExtras().getString("TicketType");
        eventDate = getIntent().getExtras().getString("EventDate");
        // The time is also read from EventDate; the next lines keep different slices of the same
        // value.
        eventTime = getIntent().getExtras().getString("EventDate");
        orderRefNumber = getIntent().getExtras().getString("OrderRefNumber");
        eventVenue = getIntent().getExtras().getString("EventVenue");

        // For a 19-character yyyy-MM-dd HH:mm:ss value, length - 9 = 10 keeps yyyy-MM-dd, and
        // substring(11, 16) keeps HH:mm. A date string shorter than 9 characters, or a time string
        // shorter than 14, throws StringIndexOutOfBoundsException.
        eventDate = eventDate.substring(0, eventDate.length() - 9);
        eventTime = eventTime.substring(11, eventTime.length() - 3);

        tv_event_name = findViewById(R.id.tv_event_name);
        tv_ticket_type = findViewById(R.id.tv_ticket_type);
        tv_event_date = findViewById(R.id.tv_event_date);
        tv_event_time = findViewById(R.id.tv_event_time);
        tv_order_referece_no = findViewById(R.id.tv_order_referece_no);
        tv_event_venue = findViewById(R.id.tv_event_venue);
        iv_qr_code = findViewById(R.id.iv_qr_code);

        private_reference_number = getIntent().getExtras().getString("private_reference_number");

        // The QR code is requested before the permission prompts, so the code does not wait on
        // them.
        generateCode(private_reference_number);

        // READ and WRITE are requested separately with codes 1 and 2. The add-to-calendar handler
        // asks for WRITE again while it is not granted, and inserts nothing until it is.
        if (ContextCompat.checkSelfPermission(TicketDetailsActivity.this,
                Manifest.permission.READ_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(TicketDetailsActivity.this,
                    new String[]{Manifest.permission.READ_CALENDAR},
                    1);
        }
        if (ContextCompat.checkSelfPermission(TicketDetailsActivity.this,
                Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(TicketDetailsActivity.this,
                    new String[]{Manifest.permission.WRITE_CALENDAR},
                    2);

        }
        tv_add_calendar = findViewById(R.id.tv_add_calendar);
        tv_add_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(TicketDetailsActivity.this,
                        Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(TicketDetailsActivity.this,
                            new String[]{Manifest.permission.WRITE_CALENDAR}, 2);
                    return;
                }

                // Expects yyyy-MM-dd: non-numeric parts throw NumberFormatException, and fewer
                // than three parts throw ArrayIndexOutOfBoundsException.
                String eventdateArr[] = eventDate.split("-");

                int year = Integer.valueOf(eventdateArr[0]);
                int month = Integer.valueOf(eventdateArr[1]);
                int day = Integer.valueOf(eventdateArr[2]);
                // The HH:mm event time gives the start's hour and minute.
                String eventTimeArr[] = eventTime.split(":");

                Calendar beginTime = Calendar.getInstance();
                // Calendar months are 0-based, hence month - 1. The start is in the device's
                // default zone.
                beginTime.set(year, month - 1, day, Integer.valueOf(eventTimeArr[0]), Integer.valueOf(eventTimeArr[1]));
                ContentValues cv = new ContentValues();
                // The event always goes to the calendar with id 1.
                cv.put("calendar_id", 1);
                cv.put("title", eventName);
                cv.put("description", ticketType);
                cv.put("eventLocation", eventVenue);
                cv.put("dtstart", beginTime.getTimeInMillis());
                // dtend equals dtstart, so the event has zero length.
                cv.put("dtend", beginTime.getTimeInMillis());
                cv.put("allDay", 0);
                // No recurrence rule: the ticket is for this one date.
                cv.put("eventTimezone", "UK");

                Uri uri;
                // Devices on API 8 and later use the com.android.calendar authority; older ones
                // use the plain calendar authority.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    uri = Uri.parse("content://com.android.calendar/events");
                else
                    uri = Uri.parse("content://calendar/events");

                // The provider returns no uri when nothing was saved.
                Uri added = TicketDetailsActivity.this.getContentResolver().insert(uri, cv);
                Toast.makeText(TicketDetailsActivity.this, added != null ? "Event added to Calendar Successfully"
                        : "Event could not be added to Calendar", Toast.LENGTH_LONG).show();
            }
        });

        tv_event_name.setText(eventName);
        tv_ticket_type.setText(ticketType);
        tv_event_date.setText(eventDate);
        tv_event_time.setText(eventTime);
        tv_order_referece_no.setText(orderRefNumber);
        tv_event_venue.setText(eventVenue);
    }

    /**
     * Asks CodeGenerator for a QR bitmap of input. The listener stores the bitmap with its input
     * and shows it in iv_qr_code, and execute() starts the generation.
     */
    private void generateCode(String input) {
        CodeGenerator codeGenerator = new CodeGenerator();
        codeGenerator.generateQRFor(input);
        codeGenerator.setResultListener(new CodeGenerator.ResultListener() {
            @Override
            public void onResult(Bitmap result) {
                output = result;
                inputStr = input;
                iv_qr_code.setImageBitmap(result);
            }
        });
        codeGenerator.execute();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Codes 1 and 2 match the READ and WRITE requests made in onCreate. Neither branch changes
        // state here; the calendar tap re-checks WRITE_CALENDAR on each press, so a grant takes
        // effect on the next tap.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                } else {

                }
                return;
            }

            case 2: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                } else {

                }

            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow opens the ticket tab at position 2 and finishes this screen before falling
        // through to super.
        if (item.getItemId() == android.R.id.home) {
            bundle = new Bundle();
            bundle.putInt("position", 2);
            intent = new Intent(TicketDetailsActivity.this, BottomBarActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();

        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this activity first; the intent is still started, so back
        // always opens BottomBarActivity at position 2.
        super.onBackPressed();

        bundle = new Bundle();
        bundle.putInt("position", 2);
        intent = new Intent(TicketDetailsActivity.this, BottomBarActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();


    }

}
