/*
 * Binds each map in EventsFragment's static upcoming-events list to a coming_event_row. It reads
 * that list directly on every bind and every click and keeps no copy of its own. The date string
 * is cut by character position into a day, a month abbreviation and a 12-hour time. Book now packs
 * six fields into extras for ComingEventDetailsActivity, trimming the date's last 7 characters
 * first. Share sends the name, date and link as plain text through a chooser. The context given to
 * the constructor launches both activities.
 */
package com.gauravk.bubblebarsample.EventsList;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.fragment.EventsFragment;

/** Shows the upcoming events held in EventsFragment. */

public class ComingEventsAdapter extends RecyclerView.Adapter<ComingEventsAdapter.ComingEventsViewHolder> {

    /**
     * Used only to start activities from the row buttons.
     */
    Context context;

    public ComingEventsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Holds the row's six TextViews, looked up once for each inflated row.
     */
    public class ComingEventsViewHolder extends RecyclerView.ViewHolder {

        TextView tv_event_name, tv_date_name, tv_month_name, tv_event_time;
        TextView btn_book_now, btn_share;

        public ComingEventsViewHolder(@NonNull View itemView) {
            super(itemView);

            btn_book_now = itemView.findViewById(R.id.btn_book_now);
            btn_share = itemView.findViewById(R.id.btn_share);
            tv_event_time = itemView.findViewById(R.id.tv_event_time);
            tv_event_name = itemView.findViewById(R.id.tv_event_name);
            tv_date_name = itemView.findViewById(R.id.tv_date_name);
            tv_month_name = itemView.findViewById(R.id.tv_month_name);
        }
    }

    @NonNull
    @Override
    public ComingEventsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coming_event_row, parent, false);
        return new ComingEventsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ComingEventsViewHolder holder, final int position) {

        holder.tv_event_name.setText(EventsFragment.upcomingEventsListArrayList.get(position).get("title"));

        /**Date*/
        String eventDate = EventsFragment.upcomingEventsListArrayList.get(position).get("date");

        /**Date*/
        String displayedDate = eventDate.substring(8, eventDate.length() - 16);
        // The cuts count from both ends of the date text, so they assume a fixed length. With 26
        // characters laid out as yyyy-MM-dd HH:mm:ss plus seven more, substring(8, 10) is the day,
        // (5, 7) the month, (11, 13) the hour and (14, 16) the minutes.
        holder.tv_date_name.setText(displayedDate);

        /**Month*/
        String displayedMonth = eventDate.substring(5, eventDate.length() - 19);
        // Maps the two-digit month to its abbreviation. Any other value leaves tv_month_name with
        // the text it already had, which in a recycled row is the previous event's month.
        if (displayedMonth.equalsIgnoreCase("01")) {
            holder.tv_month_name.setText("JAN");
        } else if (displayedMonth.equalsIgnoreCase("02")) {
            holder.tv_month_name.setText("FEB");
        } else if (displayedMonth.equalsIgnoreCase("03")) {
            holder.tv_month_name.setText("MAR");
        } else if (displayedMonth.equalsIgnoreCase("04")) {
            holder.tv_month_name.setText("APR");
        } else if (displayedMonth.equalsIgnoreCase("05")) {
            holder.tv_month_name.setText("MAY");
        } else if (displayedMonth.equalsIgnoreCase("06")) {
            holder.tv_month_name.setText("JUN");
        } else if (displayedMonth.equalsIgnoreCase("07")) {
            holder.tv_month_name.setText("JUL");
        } else if (displayedMonth.equalsIgnoreCase("08")) {
            holder.tv_month_name.setText("AUG");
        } else if (displayedMonth.equalsIgnoreCase("09")) {
            holder.tv_month_name.setText("SEP");
        } else if (displayedMonth.equalsIgnoreCase("10")) {
            holder.tv_month_name.setText("OCT");
        } else if (displayedMonth.equalsIgnoreCase("11")) {
            holder.tv_month_name.setText("NOV");
        } else if (displayedMonth.equalsIgnoreCase("12")) {
            holder.tv_month_name.setText("DEC");
        }

        /**Time*/
        String displayedHour = eventDate.substring(11, eventDate.length() - 13);
        String displayedMinutes = eventDate.substring(14, eventDate.length() - 10);
        // Integer.valueOf throws NumberFormatException if the cut-out hour is not all digits, and
        // the bind fails.
        int hours = Integer.valueOf(displayedHour);
        // Converts to a 12-hour clock: "15" shows "3:30 pm", "09" shows "9:30 am", "12" shows
        // "12:30 pm" and "00" shows "12:30 am".
        if (hours > 12) {
            holder.tv_event_time.setText(String.valueOf(hours - 12) + ":" + displayedMinutes + " pm");
        } else if (hours > 0 && hours < 12) {
            holder.tv_event_time.setText(String.valueOf(hours) + ":" + displayedMinutes + " am");
        } else if (hours == 0) {
            holder.tv_event_time.setText("12:" + displayedMinutes + " am");
        } else if (hours == 12) {
            holder.tv_event_time.setText(String.valueOf(hours) + ":" + displayedMinutes + " pm");
        }

        // position is the index captured at bind time, but the list is read only when the button
        // is tapped. The event used is whatever sits at that index at that moment.
        holder.btn_book_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String event_date = EventsFragment.upcomingEventsListArrayList.get(position).get("date");
                String event_name = EventsFragment.upcomingEventsListArrayList.get(position).get("title");
                String event_venue = EventsFragment.upcomingEventsListArrayList.get(position).get("venue");
                String event_description = EventsFragment.upcomingEventsListArrayList.get(position).get("description");
                String event_image = EventsFragment.upcomingEventsListArrayList.get(position).get("event_image");
                String event_link = EventsFragment.upcomingEventsListArrayList.get(position).get("link");

                // Drops the last 7 characters so the extra matches ComingEventDetailsActivity's
                // yyyy-MM-dd HH:mm:ss parse. A 26-character date becomes its first 19 characters.
                String event_dateTime = event_date.substring(0, event_date.length() - 7);
                Intent intent = new Intent(context, ComingEventDetailsActivity.class);
                intent.putExtra("EventName", event_name);
                intent.putExtra("EventDate", event_dateTime);
                intent.putExtra("EventVenue", event_venue);
                intent.putExtra("EventDescription", event_description);
                intent.putExtra("EventImage", event_image);
                intent.putExtra("EventLink", event_link);
                context.startActivity(intent);
            }
        });

        holder.btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String event_name = EventsFragment.upcomingEventsListArrayList.get(position).get("title");
                String event_date = EventsFragment.upcomingEventsListArrayList.get(position).get("date");
                String event_link = EventsFragment.upcomingEventsListArrayList.get(position).get("link");
                Intent sharingIntent = new Intent();

                sharingIntent.setAction(Intent.ACTION_SEND);
                // Shares the untrimmed date text, with each of the three fields on its own line.
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, event_name + "\n" + event_date + "\n" + event_link);
                sharingIntent.setType("text/plain");

                // A null title lets the system chooser use its default heading.
                Intent shareIntent = Intent.createChooser(sharingIntent, null);
                context.startActivity(shareIntent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts the shared list, so the adapter must be notified whenever that list changes.
        return EventsFragment.upcomingEventsListArrayList.size();
    }
}
