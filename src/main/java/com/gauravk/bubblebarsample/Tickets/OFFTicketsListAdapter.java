/*
 * Fills RecyclerView rows from a list of AppTickets, each row showing the event title and date.
 * Each row's button opens TicketDetailsActivity and passes six fields of that row's ticket as
 * string extras. Rows are inflated from tickets_item_row and bound by list position.
 */
package com.gauravk.bubblebarsample.Tickets;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gauravk.bubblebarsample.OfflineFunctions.model.AppTickets;
import com.gauravk.bubblebarsample.R;

import java.util.List;

public class OFFTicketsListAdapter extends RecyclerView.Adapter<OFFTicketsListAdapter.OFFTicketsListViewHolder> {
    /**
     * Kept as the caller's own list; if the caller changes it later, the adapter must be notified
     * or rows go stale.
     */
    private List<AppTickets> appTicketsList;
    /**
     * Used to start the details screen, so it must be a context that can launch activities.
     */
    Context context;
    public class OFFTicketsListViewHolder extends RecyclerView.ViewHolder {
        TextView tv_event_name, tv_event_date, btn_tickets;

        public OFFTicketsListViewHolder(View view) {
            super(view);
            tv_event_name =  view.findViewById(R.id.tv_event_name);
            tv_event_date =  view.findViewById(R.id.tv_event_date);
            btn_tickets =  view.findViewById(R.id.btn_tickets);
        }
    }

    public OFFTicketsListAdapter(Context context, List<AppTickets> appTicketsList) {
        this.context = context;
        this.appTicketsList = appTicketsList;

    }

    @Override
    public OFFTicketsListAdapter.OFFTicketsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tickets_item_row, parent, false);
        return new OFFTicketsListAdapter.OFFTicketsListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OFFTicketsListViewHolder holder, final int position) {
        // Captured as final so the click listener reads this row's ticket even after the holder is
        // rebound.
        final AppTickets appTickets = appTicketsList.get(position);
        holder.tv_event_name.setText(appTickets.getEventTitle());
        holder.tv_event_date.setText(appTickets.getEventDate());
        holder.btn_tickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String eventName = appTickets.getEventTitle();
                String ticketType = appTickets.getPackageName();
                String eventDate = appTickets.getEventDate();
                // The order reference travels under the key "OrderRefNumber", even though the
                // local variable is called ticketNumber.
                String ticketNumber = appTickets.getOrderReference();
                String eventVenue = appTickets.getEventVenue();
                String privateRefNumber = appTickets.getPrivateRefNumber();
                // The extra keys below must match the ones TicketDetailsActivity reads, or it
                // receives nulls.
                Intent ticketDetailsIntent = new Intent(context, TicketDetailsActivity.class);
                ticketDetailsIntent.putExtra("EventName",eventName);
                ticketDetailsIntent.putExtra("TicketType",ticketType);
                ticketDetailsIntent.putExtra("EventDate",eventDate);
                ticketDetailsIntent.putExtra("OrderRefNumber",ticketNumber);
                ticketDetailsIntent.putExtra("EventVenue",eventVenue);
                ticketDetailsIntent.putExtra("private_reference_number",privateRefNumber);
                context.startActivity(ticketDetailsIntent);
            }
        });


    }

    @Override
    public int getItemCount() {
        // Row count follows the list size, so an empty list shows no rows.
        return appTicketsList.size();
    }

}
