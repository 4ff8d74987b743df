/*
 * Declares the ticket operations for offline storage; each reports its result through a
 * QueryResponse callback instead of a return value.
 */
package com.gauravk.bubblebarsample.OfflineFunctions;

import com.gauravk.bubblebarsample.OfflineFunctions.model.AppTickets;

import java.util.List;

public class QueryContract {
    public interface TicketsQuery {
        void createTicket(AppTickets ticket, QueryResponse<Boolean> response);

        void readAllTickets(QueryResponse<List<AppTickets>> response);

        void deleteAllTickets(QueryResponse<Boolean> response);

    }
}
