/*
 * Shows the signed-in user's tickets in a one-column RecyclerView, loading them from a web service
 * when the device is online and from the local ticket store when it is not. The online path posts
 * the session's user id and API token with Volley, rebuilds the shared static list that
 * TicketsListAdapter reads, and replaces the local store with the same records so the offline path
 * can show them later. The offline path reads every stored AppTickets record into ticketsList and
 * hands it to OFFTicketsListAdapter. Both the home button and the back key return to
 * BottomBarActivity and finish this screen.
 */
package com.gauravk.bubblebarsample.Tickets;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gauravk.bubblebarsample.BottomBarActivity;
import com.gauravk.bubblebarsample.OfflineFunctions.DBOperations.TicketsQueryImplementation;
import com.gauravk.bubblebarsample.OfflineFunctions.QueryContract;
import com.gauravk.bubblebarsample.OfflineFunctions.QueryResponse;
import com.gauravk.bubblebarsample.OfflineFunctions.model.AppTickets;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.fragment.TicketsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketsListActivity extends AppCompatActivity {
    /**
     * Local ticket store used for read, delete and create; assigned in onCreate before either
     * loading path runs, since both call it.
     */
    QueryContract.TicketsQuery ticketsQuery;
    private TextView tv_eventslist_title;
    private Toolbar ticketslist_toolbar;
    /**
     * Created only on the online path, so it stays null when the screen opens offline; onDestroy
     * checks for that.
     */
    private RequestQueue queue;
    private SessionManager sessionManager;
    private RecyclerView tickets_list_rc;
    private TicketsListAdapter ticketsListAdapter;
    private OFFTicketsListAdapter offTicketsListAdapter;

    /**
     * Holds the list object TicketsFragment.ticketsListArrayList referred to when this class was
     * initialised; TicketsListAdapter reads TicketsFragment's field directly, so both sides see
     * the same rows only while that field keeps pointing at this list.
     */
    public static ArrayList<HashMap<String, String>> ticketsListArrayList = TicketsFragment.ticketsListArrayList;

    /**
     * Backs OFFTicketsListAdapter only; the online path never touches it.
     */
    private List<AppTickets> ticketsList = new ArrayList<AppTickets>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tickets_fragment);

        sessionManager = new SessionManager(this);

        tickets_list_rc = findViewById(R.id.tickets_list_rc);
        // A span count of 1 with vertical orientation lays the rows out as a plain single-column
        // list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,1);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        tickets_list_rc.setLayoutManager(gridLayoutManager);
        ticketsQuery = new TicketsQueryImplementation();

        // The progress dialog is shown only on the online path, because only the Volley listeners
        // dismiss it.
        if (AppUtils.isNetworkAvailable(this)){
            showPb();
            getTicketsList();
        } else {
            showToast("No Internet");
            getOfflineTickets();
        }

    }

    /**
     * Reads every stored ticket and shows it through a fresh OFFTicketsListAdapter; on failure
     * only the store's message is shown and the list keeps whatever it held.
     */
    private void getOfflineTickets() {
        ticketsQuery.readAllTickets(new QueryResponse<List<AppTickets>>() {
            @Override
            public void onSuccess(List<AppTickets> allAppTickets) {
                // Clearing before addAll makes a repeated read replace the rows instead of
                // appending a second copy.
                ticketsList.clear();
                ticketsList.addAll(allAppTickets);
                offTicketsListAdapter = new OFFTicketsListAdapter(TicketsListActivity.this, ticketsList);
                tickets_list_rc.setAdapter(offTicketsListAdapter);
                offTicketsListAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(String message) {
                showToast(message);

            }
        });
    }

    /**
     * Network availability is checked again here because this method is callable on its own. The
     * screen's RequestQueue is stopped in onDestroy.
     */
    private void getTicketsList() {
        if (AppUtils.isNetworkAvailable(this)){
            queue = Volley.newRequestQueue(TicketsListActivity.this);

            Log.v("ticketsListURL","= " + AppUtils.TICKETS_LIST_SERVICE);

            // The body is sent as form parameters taken from getParams below, and the reply is
            // handled as a raw string parsed into JSON.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.TICKETS_LIST_SERVICE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Dismissed before any parsing, so the dialog closes even when the JSON
                        // below throws.
                        dismissPb();
                        // Cleared before parsing, so a reply whose error_code is not 4 leaves the
                        // shared list empty, and rows added before a JSONException stay in it.
                        ticketsListArrayList.clear();
                        JSONObject object = new JSONObject(response);
                        Log.v("ticketslistResponse", "= " + object.toString());
                        // Only error_code 4 rebuilds the list and the local store; any other value
                        // just shows the server's "error" text.
                        if (object.getInt("error_code") == 4){
                            JSONArray jsonArray = object.getJSONArray("package_list");

                            // The stored tickets are wiped before any insert is requested, so the
                            // store mirrors the latest server reply instead of growing with
                            // duplicates; success needs no action.
                            ticketsQuery.deleteAllTickets(new QueryResponse<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {

                                }

                                @Override
                                public void onFailure(String message) {
                                    showToast(message);

                                }
                            });

                            // Each entry yields one map for the online adapter and one AppTickets
                            // record for the store, built from the same fifteen JSON fields.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject eventObject = jsonArray.getJSONObject(i);

                                // Keys match the JSON names; TicketsListAdapter reads rows back by
                                // these keys, such as event_title, event_date and order_reference.
                                HashMap<String, String> ticketsListMap = new HashMap<>();
                                ticketsListMap.put("id", eventObject.getString("id"));
                                ticketsListMap.put("pro_order_item_id", eventObject.getString("pro_order_item_id"));
                                ticketsListMap.put("event_title", eventObject.getString("event_title"));
                                ticketsListMap.put("event_date", eventObject.getString("event_date"));
                                ticketsListMap.put("event_venue", eventObject.getString("event_venue"));
                                ticketsListMap.put("package_name", eventObject.getString("package_name"));
                                ticketsListMap.put("package_id", eventObject.getString("package_id"));
                                ticketsListMap.put("pro_order_id", eventObject.getString("pro_order_id"));
                                ticketsListMap.put("order_reference", eventObject.getString("order_reference"));
                                ticketsListMap.put("pro_event_id", eventObject.getString("pro_event_id"));
                                ticketsListMap.put("has_arrived", eventObject.getString("has_arrived"));
                                ticketsListMap.put("org_hide_tickets", eventObject.getString("org_hide_tickets"));
                                ticketsListMap.put("event_hide_tickets", eventObject.getString("event_hide_tickets"));
                                ticketsListMap.put("attendee_id", eventObject.getString("attendee_id"));
                                ticketsListMap.put("private_reference_number", eventObject.getString("private_reference_number"));


                                // Here the id string is parsed to an Integer for the stored
                                // record, while the map above keeps it as text.
                                AppTickets appTickets = new AppTickets(
                                        Integer.valueOf(eventObject.getString("id")),
                                        eventObject.getString("pro_order_item_id"),
                                        eventObject.getString("event_title"),
                                        eventObject.getString("event_date"),
                                        eventObject.getString("event_venue"),
                                        eventObject.getString("package_name"),
                                        eventObject.getString("package_id"),
                                        eventObject.getString("pro_order_id"),
                                        eventObject.getString("order_reference"),
                                        eventObject.getString("pro_event_id"),
                                        eventObject.getString("has_arrived"),
                                        eventObject.getString("org_hide_tickets"),
                                        eventObject.getString("event_hide_tickets"),
                                        eventObject.getString("attendee_id"),
                                        eventObject.getString("private_reference_number")
                                        );

                                // Each record is inserted with its own request; a failed insert is
                                // logged and toasted, and the loop goes on with the next entry.
                                ticketsQuery.createTicket(appTickets, new QueryResponse<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean aBoolean) {
                                        Log.v("HAppTickets", " Created");

                                    }

                                    @Override
                                    public void onFailure(String message) {
                                        Log.v("HAppTickets", " failed to create ticket = "+message);
                                        showToast(message);


                                    }
                                });


                                ticketsListArrayList.add(ticketsListMap);
                            }

                            // This adapter takes no list; it reads TicketsFragment's static list,
                            // which the loop above has just refilled.
                            ticketsListAdapter = new TicketsListAdapter(TicketsListActivity.this);
                            tickets_list_rc.setAdapter(ticketsListAdapter);
                            ticketsListAdapter.notifyDataSetChanged();

                            // The server's "error" text is shown on success too, as the reply's
                            // status message.
                            Toast.makeText(TicketsListActivity.this, object.getString("error"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(TicketsListActivity.this, object.getString("error"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // Reached when the reply is not valid JSON or lacks a key read with
                        // getString or getInt.
                        e.printStackTrace();
                        showToast("Something went wrong, please try again");
                    }
                    System.out.println("response" + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    dismissPb();
                    showToast("Something went wrong, please try again");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", sessionManager.getUserId());
                    params.put("api_token", sessionManager.getApiToken());

                    return params;
                }
            };

            // Volley raises the timeout by itself times the backoff multiplier on each retry, up
            // to the default retry count, starting from 10000 ms.
            int socketTimeout = 10000;//10 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            stringRequest.setRetryPolicy(policy);
            queue.add(stringRequest);
        } else {
            // Only reached when this method is called while offline; onCreate routes that case to
            // getOfflineTickets instead.
            Toast.makeText(TicketsListActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is null when the screen opened offline; stop halts its dispatchers once the
        // screen is gone.
        if (queue != null) queue.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button restarts BottomBarActivity and finishes this screen; the superclass is
        // still called and its result returned.
        if (item.getItemId() == android.R.id.home) {
            // app icon in action bar clicked; go home
            Intent intent = new Intent(this, BottomBarActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this screen, and BottomBarActivity is then started
        // explicitly, so back always lands there.
        super.onBackPressed();
        Intent intent = new Intent(this, BottomBarActivity.class);
        startActivity(intent);
        finish();
    }

    public void dismissPb() {
        // Closes the dialog held in TTUtils.progressDialog; it is called from both Volley
        // listeners, which run only after showPb has run in onCreate.
        TTUtils.progressDialog.dismiss();
    }

    public void showPb() {
        // Opens the shared progress dialog that dismissPb later closes.
        TTUtils.showProgressDialog(TicketsListActivity.this, true);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
