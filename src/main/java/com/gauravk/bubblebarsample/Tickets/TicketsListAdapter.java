/*
 * Binds each row of TicketsFragment's static ticket list to a row view showing the event title and
 * date. It keeps no data of its own: row count and every field come from that shared list at bind
 * or click time. Tapping the ticket button opens TicketDetailsActivity with the ticket's details
 * as extras, and tapping the share icon opens ShareTicketActivity with the order reference and id.
 */
package com.gauravk.bubblebarsample.Tickets;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.fragment.TicketsFragment;

public class TicketsListAdapter extends RecyclerView.Adapter<TicketsListAdapter.TicketsListViewHolder>{
    /**
     * Used to start the detail and share screens; startActivity works without
     * FLAG_ACTIVITY_NEW_TASK only when this is an Activity, and TicketsListActivity passes itself.
     */
    Context context;

    public TicketsListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public TicketsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tickets_item_row, parent, false);
        return new TicketsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TicketsListViewHolder holder, final int position) {
        // The position indexes straight into the shared list, so its order is the display order.
        holder.tv_event_name.setText(TicketsFragment.ticketsListArrayList.get(position).get("event_title"));
        holder.tv_event_date.setText(TicketsFragment.ticketsListArrayList.get(position).get("event_date"));

        // Both listeners capture the position from this bind, so a click reads whatever map sits
        // at that index in the shared list when it happens.
        holder.btn_tickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String eventName = TicketsFragment.ticketsListArrayList.get(position).get("event_title");
                String ticketType = TicketsFragment.ticketsListArrayList.get(position).get("package_name");
                String eventDate = TicketsFragment.ticketsListArrayList.get(position).get("event_date");
                String orderRefNum = TicketsFragment.ticketsListArrayList.get(position).get("order_reference");
                String eventVenue = TicketsFragment.ticketsListArrayList.get(position).get("event_venue");
                String private_reference_number = TicketsFragment.ticketsListArrayList.get(position).get("private_reference_number");

                // Carries six text fields to the detail screen under these keys; a key missing
                // from the map gives a null extra.
                Intent ticketDetailsIntent = new Intent(context, TicketDetailsActivity.class);
                ticketDetailsIntent.putExtra("EventName", eventName);
                ticketDetailsIntent.putExtra("TicketType", ticketType);
                ticketDetailsIntent.putExtra("EventDate", eventDate);
                ticketDetailsIntent.putExtra("OrderRefNumber", orderRefNum);
                ticketDetailsIntent.putExtra("EventVenue", eventVenue);
                ticketDetailsIntent.putExtra("private_reference_number", private_reference_number);
                context.startActivity(ticketDetailsIntent);
            }
        });

        holder.iv_share_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String orderRefNum = TicketsFragment.ticketsListArrayList.get(position).get("order_reference");
                String id = TicketsFragment.ticketsListArrayList.get(position).get("id");


                // Passes only the order reference and the ticket id; the share screen gets nothing
                // else from this row.
                Intent shareTicketsIntent = new Intent(context, ShareTicketActivity.class);
                shareTicketsIntent.putExtra("OrderRefNumber", orderRefNum);
                shareTicketsIntent.putExtra("id", id);
                context.startActivity(shareTicketsIntent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count is the shared list's size, so an empty list shows no rows.
        return TicketsFragment.ticketsListArrayList.size();
    }

    public class TicketsListViewHolder extends RecyclerView.ViewHolder{
        /**
         * btn_tickets is a TextView that serves as the row's button.
         */
        TextView tv_event_name, tv_event_date, btn_tickets;
        ImageView iv_share_ticket;
        public TicketsListViewHolder(View itemView) {
            super(itemView);

            iv_share_ticket = itemView.findViewById(R.id.iv_share_ticket);
            tv_event_name = itemView.findViewById(R.id.tv_event_name);
            tv_event_date = itemView.findViewById(R.id.tv_event_date);
            btn_tickets = itemView.findViewById(R.id.btn_tickets);
        }
    }
}
