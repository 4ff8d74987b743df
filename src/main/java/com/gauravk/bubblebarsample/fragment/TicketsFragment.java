/*
 * Lists the signed-in user's tickets in a one-column RecyclerView. It loads them either with a
 * Volley POST to the server or by reading the tickets stored in the local database. onCreateView,
 * setUserVisibleHint and onStart each start a load. Online loads go through getTicketsList, and
 * offline loads go through getOfflineTickets, which is also where a network or server error ends
 * up. Server rows are parsed into the static ticketsListArrayList, which outlives any one fragment
 * instance, and onStart checks its size to reuse earlier results. Offline rows go into the
 * instance's own ticketsList.
 */
package com.gauravk.bubblebarsample.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gauravk.bubblebarsample.OfflineFunctions.DBOperations.TicketsQueryImplementation;
import com.gauravk.bubblebarsample.OfflineFunctions.QueryContract;
import com.gauravk.bubblebarsample.OfflineFunctions.QueryResponse;
import com.gauravk.bubblebarsample.OfflineFunctions.model.AppTickets;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Tickets.OFFTicketsListAdapter;
import com.gauravk.bubblebarsample.Tickets.TicketsListAdapter;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's tickets, fetched from the server when the network is up and read from the local
 * database through ticketsQuery when it is not or the request fails.
 */
public class TicketsFragment extends Fragment {


    private RequestQueue queue;
    /**
     * Built in onCreateView; getParams reads the user id and API token from it, so it must exist
     * before the first request is sent.
     */
    private SessionManager sessionManager;
    private OFFTicketsListAdapter offTicketsListAdapter;
    /**
     * Replaced by a new instance after each successful server load and in onStart; it is
     * constructed with only a context.
     */
    private TicketsListAdapter ticketsListAdapter;
    private RecyclerView tickets_list_rc;
    public static Dialog progressDialog;
    /**
     * Static, so parsed server tickets persist across fragment instances in the same process. Each
     * successful response clears it and refills it with one map per ticket, keyed by the JSON
     * field names.
     */
    public static ArrayList<HashMap<String, String>> ticketsListArrayList = new ArrayList<>();
    /**
     * Backing list handed to the offline adapter; each database read clears and refills it in
     * place rather than replacing it.
     */
    private List<AppTickets> ticketsList = new ArrayList<>();

    /**
     * Database access for stored tickets, assigned in onCreateView; getOfflineTickets needs it set
     * first.
     */
    QueryContract.TicketsQuery ticketsQuery;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.tickets_fragment, container, false);

        sessionManager = new SessionManager(getContext());
        ticketsQuery = new TicketsQueryImplementation();

        tickets_list_rc = rootView.findViewById(R.id.tickets_list_rc);
        // A grid with one column and vertical orientation lays the rows out as a plain vertical
        // list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tickets_list_rc.setLayoutManager(gridLayoutManager);

        // Picks the source at creation: the server when connected, otherwise a toast followed by
        // the local database.
        if (AppUtils.isNetworkAvailable(getContext())) {

            getTicketsList();

        } else {
            showToast("No Internet");
            getOfflineTickets();
        }


        return rootView;
    }


    /**
     * Each time the fragment becomes visible, the tickets are loaded again using the same online
     * or offline choice as onCreateView. Any exception thrown by the load is caught and printed,
     * so it does not propagate out of the visibility callback.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // refresh UI, reload data, etc.

            try {

                if (AppUtils.isNetworkAvailable(getContext())) {
                    getTicketsList();
                } else {
                    showToast("No Internet");
                    getOfflineTickets();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reads every stored ticket through ticketsQuery's callback. On success the list is refilled
     * and a fresh offline adapter is attached. On failure only the message is shown, and whatever
     * adapter was already attached stays.
     */
    private void getOfflineTickets() {

        ticketsQuery.readAllTickets(new QueryResponse<List<AppTickets>>() {
            @Override
            public void onSuccess(List<AppTickets> allAppTickets) {
                ticketsList.clear();
                ticketsList.addAll(allAppTickets);
                offTicketsListAdapter = new OFFTicketsListAdapter(getContext(), ticketsList);
                tickets_list_rc.setAdapter(offTicketsListAdapter);
                offTicketsListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v("HomeFragStatus", "= onStart()");

        // A non-empty shared list means an earlier server load succeeded, so its rows are shown
        // without a new request. An empty list starts a fetch, which itself only toasts when
        // offline.
        if (ticketsListArrayList.size() > 0) {
            ticketsListAdapter = new TicketsListAdapter(getContext());
            tickets_list_rc.setAdapter(ticketsListAdapter);
            ticketsListAdapter.notifyDataSetChanged();
        } else {
            getTicketsList();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null) queue.stop();
    }

    /**
     * Posts user_id and api_token to the ticket service. When error_code is 4, it rebuilds
     * ticketsListArrayList from the package_list array and attaches a new TicketsListAdapter. Any
     * other code shows the server's error text, and a Volley error falls back to the stored
     * tickets. When offline it only shows a toast.
     */
    private void getTicketsList() {

        if (AppUtils.isNetworkAvailable(getContext())) {
            // The first call builds the fragment's request queue, which later calls reuse and
            // onDestroy stops.
            if (queue == null) queue = Volley.newRequestQueue(getContext());
            String ticketsListURL = AppUtils.SHARE_PACKAGE_INFO_SERVICE;
            Log.v("ticketsListURL", "= " + ticketsListURL);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ticketsListURL,

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A view destroyed while the request ran, or a fragment left, gets nothing.
                            if (getView() == null) return;
                            try {
                                tickets_list_rc.setVisibility(View.VISIBLE);

                                // Cleared before parsing, so a non-4 code leaves the shared list
                                // empty, and a JSON failure leaves it holding only the rows parsed
                                // before the failure.
                                ticketsListArrayList.clear();
                                JSONObject jsonObj = new JSONObject(response);
                                Log.v("ticketslistResponse", "= " + jsonObj.toString());


                                // getInt throws JSONException when error_code is missing, which
                                // lands in the catch below. Only the value 4 leads to the ticket
                                // list; for example, error_code 4 with a package_list of two
                                // objects yields two maps.
                                int errorCode = jsonObj.getInt("error_code");
                                if (errorCode == 4) {
                                    JSONArray ticketsListjsonArray = jsonObj.getJSONArray("package_list");
                                    for (int i = 0; i < ticketsListjsonArray.length(); i++) {
                                        JSONObject ticketObject = ticketsListjsonArray.getJSONObject(i);
                                        HashMap<String, String> ticketsDetailsMap = new HashMap<>();

                                        // All fifteen fields are copied as strings. getString
                                        // throws when any of them is missing, which stops the loop
                                        // at that ticket and shows the generic error toast.
                                        ticketsDetailsMap.put("id", ticketObject.getString("id"));
                                        ticketsDetailsMap.put("pro_order_item_id", ticketObject.getString("pro_order_item_id"));
                                        ticketsDetailsMap.put("event_title", ticketObject.getString("event_title"));
                                        ticketsDetailsMap.put("event_date", ticketObject.getString("event_date"));
                                        ticketsDetailsMap.put("event_venue", ticketObject.getString("event_venue"));
                                        ticketsDetailsMap.put("package_name", ticketObject.getString("package_name"));
                                        ticketsDetailsMap.put("package_id", ticketObject.getString("package_id"));
                                        ticketsDetailsMap.put("pro_order_id", ticketObject.getString("pro_order_id"));
                                        ticketsDetailsMap.put("order_reference", ticketObject.getString("order_reference"));
                                        ticketsDetailsMap.put("pro_event_id", ticketObject.getString("pro_event_id"));
                                        ticketsDetailsMap.put("has_arrived", ticketObject.getString("has_arrived"));
                                        ticketsDetailsMap.put("org_hide_tickets", ticketObject.getString("org_hide_tickets"));
                                        ticketsDetailsMap.put("event_hide_tickets", ticketObject.getString("event_hide_tickets"));
                                        ticketsDetailsMap.put("attendee_id", ticketObject.getString("attendee_id"));
                                        ticketsDetailsMap.put("private_reference_number", ticketObject.getString("private_reference_number"));

                                        ticketsListArrayList.add(ticketsDetailsMap);

                                    }

                                    ticketsListAdapter = new TicketsListAdapter(getContext());
                                    tickets_list_rc.setAdapter(ticketsListAdapter);
                                    ticketsListAdapter.notifyDataSetChanged();


                                } else {
                                    // Non-4 codes expect an "error" string in the response; if it
                                    // is absent, getString throws and the generic toast appears
                                    // instead.
                                    Toast.makeText(getContext(), jsonObj.getString("error"), Toast.LENGTH_LONG).show();
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast("Something went wrong, please try again");
                            }
                            System.out.println("response" + response);
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            error.printStackTrace();
                            // As when offline, the tickets stored on this device are shown.
                            if (getView() == null) return;
                            showToast("Something went wrong, please try again");
                            getOfflineTickets();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Sent as form parameters in the POST body; the values are read from the
                    // session when Volley builds the body, not when the request object is created.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", sessionManager.getUserId());
                    params.put("api_token", sessionManager.getApiToken());
                    // Only the key names are printed, not the id or token values.
                    System.out.println("params" + params.keySet());
                    return params;
                }
            };

            // Each attempt times out after 10000 ms, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(stringRequest);
        } else {
            Toast.makeText(getContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Dismisses the progress dialog held by TTUtils; showPb opens one through TTUtils.
     */
    public void dismissPb() {
        TTUtils.progressDialog.dismiss();
    }

    public void showPb() {
        TTUtils.showProgressDialog(getContext(), true);
    }

    /**
     * Short toast shown with the fragment's context; used by the offline, failure and error paths.
     */
    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

}
