/*
 * Fetches the upcoming events over Volley and lists them, one per row, in a vertical RecyclerView.
 * onCreate sets up the toolbar and the list, shows the shared progress dialog and calls
 * getEventsList, which posts the session's credentials as form fields. The response handler clears
 * the shared list, refills it from the JSON when error_code is 6, and attaches a new
 * ComingEventsAdapter. Every path dismisses the dialog. Up and back both return to
 * BottomBarActivity and finish this screen, and onDestroy stops the request queue.
 */
package com.gauravk.bubblebarsample.EventsList;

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
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.fragment.EventsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsListActivity extends AppCompatActivity {

    private Toolbar eventslist_toolbar;
    private TextView tv_eventslist_title;
    private SessionManager sessionManager;
    private RecyclerView events_list_rc;
    private ComingEventsAdapter comingEventsAdapter;

    /**
     * Shared by every instance and cleared on each response that reaches the parser. It is the
     * list ComingEventsAdapter reads, EventsFragment's.
     */
    public static ArrayList<HashMap<String, String>> upcomingEventsListArrayList = EventsFragment.upcomingEventsListArrayList;

    private RequestQueue queue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_list_activity);

        sessionManager = new SessionManager(this);

        eventslist_toolbar = findViewById(R.id.eventslist_toolbar);
        setSupportActionBar(eventslist_toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tv_eventslist_title = findViewById(R.id.tv_eventslist_title);

        tv_eventslist_title.setText("Events");

        events_list_rc = findViewById(R.id.events_list_rc);
        // A one-column GridLayoutManager lays the rows out as a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(EventsListActivity.this, 1);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        events_list_rc.setLayoutManager(layoutManager);

        // The progress dialog is dismissed when a response or an error arrives, or at once when
        // offline.
        showPb();
        getEventsList();
    }

    /**
     * Posts the session's user, org and token to the upcoming-events service. Without a
     * connection, the dialog is closed, a toast is shown and no request is made.
     */
    private void getEventsList() {

        if (AppUtils.isNetworkAvailable(this)) {
            // The screen's request queue, stopped in onDestroy.
            queue = Volley.newRequestQueue(this);

            Log.v("EventListurl", "= " + AppUtils.UPCOMING_EVENT_LIST_SERVICE);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.UPCOMING_EVENT_LIST_SERVICE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                dismissPb();
                                // The list is cleared before parsing. A code other than 6, or a
                                // body that cannot be parsed, leaves it empty. A JSONException
                                // inside the loop keeps only the events added before it.
                                upcomingEventsListArrayList.clear();
                                JSONObject jsonObject = new JSONObject(response);
                                Log.v("evenlistResponse", "= " + jsonObject.toString());
                                int status = jsonObject.getInt("error_code");
                                // Only error_code 6 counts as success here. The server's "error"
                                // text is shown as a toast in both branches.
                                if (status == 6) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("upcoming_event_list");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject arrData = jsonArray.getJSONObject(i);
                                        HashMap<String, String> event = new HashMap<>();
                                        event.put("title", arrData.getString("title"));
                                        event.put("link", arrData.getString("link"));
                                        event.put("event_image", arrData.getString("event_image"));
                                        event.put("venue", arrData.getString("venue"));
                                        event.put("description", arrData.getString("description"));

                                        // Each event's event_date is a nested object. Its date,
                                        // timezone_type and timezone are flattened into the same
                                        // map, and date is the text the adapter cuts by position.
                                        JSONObject eventDate = arrData.getJSONObject("event_date");
                                        event.put("date", eventDate.getString("date"));
                                        event.put("timezone_type", eventDate.getString("timezone_type"));
                                        event.put("timezone", eventDate.getString("timezone"));
                                        upcomingEventsListArrayList.add(event);
                                    }
                                    // The adapter is set only on this path, so until the first
                                    // successful response the RecyclerView has no adapter.
                                    comingEventsAdapter = new ComingEventsAdapter(EventsListActivity.this);
                                    events_list_rc.setAdapter(comingEventsAdapter);
                                    comingEventsAdapter.notifyDataSetChanged();

                                    Toast.makeText(EventsListActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(EventsListActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs after the try block, so the raw body is printed even when
                            // parsing failed.
                            System.out.println("response" + response);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // Reached on network failures, on timeouts after the retries run out,
                            // and on server error statuses.
                            dismissPb();
                            showToast("Something went wrong, please try again");
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", sessionManager.getUserId());
                    params.put("org_id", sessionManager.getOrgId());
                    params.put("api_token", sessionManager.getApiToken());
                    return params;
                }
            };
            // The timeout is 10,000 ms for each attempt. Volley's default retry count and backoff
            // multiplier apply, and the backoff multiplier grows the timeout on each retry.
            int socketTimeout = 10000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);
            queue.add(stringRequest);
        } else {
            dismissPb();
            Toast.makeText(this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // queue is created only in getEventsList's connected branch, so it stays null when
        // offline. Stopping it halts its dispatch threads.
        if (queue != null) queue.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // No position extra is passed here, unlike in ComingEventDetailsActivity.
            startActivity(new Intent(EventsListActivity.this, BottomBarActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity. BottomBarActivity is then started,
        // the same as with the up button.
        super.onBackPressed();
        startActivity(new Intent(EventsListActivity.this, BottomBarActivity.class));
        finish();
    }

    /**
     * Dismisses the dialog held statically in TTUtils.progressDialog, the same one showPb opens at
     * the start of onCreate.
     */
    public void dismissPb(){
        TTUtils.progressDialog.dismiss();
    }

    public void showPb(){
        TTUtils.showProgressDialog(EventsListActivity.this, true);
    }

    public void showToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
