/*
 * Fetches the upcoming events with a form POST through Volley, parses the JSON answer into one map
 * per event and shows them through ComingEventsAdapter. A fetch starts from onCreateView and again
 * each time the tab becomes visible, and each answer replaces the contents of the shared static
 * list. The request queue is created on the first online fetch and stopped in onDestroy. Every
 * callback first checks that the view still exists.
 */
package com.gauravk.bubblebarsample.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import com.gauravk.bubblebarsample.EventsList.ComingEventsAdapter;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The events tab: the upcoming events from UPCOMING_EVENT_LIST_SERVICE in one vertical column.
 * ComingEventsAdapter reads its rows from the static list, which EventsListActivity fills too.
 */
public class EventsFragment extends Fragment {

    /**
     * Shared by every instance and by the adapter. It outlives the fragment, so a later answer
     * clears and refills the same list.
     */
    public static ArrayList<HashMap<String, String>> upcomingEventsListArrayList = new ArrayList<>();

    private ComingEventsAdapter comingEventsAdapter;

    /**
     * Null until the first online fetch.
     */
    private RequestQueue queue;

    private SessionManager sessionManager;

    /**
     * Package-private; the response callback sets its adapter.
     */
    RecyclerView events_list_rc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.events_fragment, container, false);

        sessionManager = new SessionManager(getContext());

        events_list_rc = view.findViewById(R.id.events_list_rc);
        // One span makes the grid a single column.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);
        mLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        events_list_rc.setLayoutManager(mLayoutManager);

        // Runs on each view creation, so returning to the tab after its view was destroyed fetches
        // again.
        getEventsList();

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // As in the other tabs, the hint can come before onCreateView; the catch keeps that call
        // from crashing.
        if (isVisibleToUser) {
            try {
                getEventsList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers; requests still pending at that point get no callback.
        if (queue != null) queue.stop();
    }

    private void getEventsList() {
        if (AppUtils.isNetworkAvailable(getContext())) {
            // One queue for the fragment's fetches, stopped in onDestroy.
            if (queue == null) queue = Volley.newRequestQueue(getContext());
            Log.v("EventListurl", "= " + AppUtils.UPCOMING_EVENT_LIST_SERVICE);
            StringRequest postRequest = new StringRequest(Request.Method.POST, AppUtils.UPCOMING_EVENT_LIST_SERVICE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A view destroyed while the request ran, or a fragment left, gets nothing.
                            if (getView() == null) return;
                            try {
                                // Cleared before parsing so an earlier answer's events do not
                                // stay. This also empties the list for EventsListActivity.
                                upcomingEventsListArrayList.clear();
                                JSONObject resobj = new JSONObject(response);
                                Log.v("evenlistResponse", "= " + resobj.toString());

                                // Only an error_code of 6 is read as a list; any other answer's
                                // error text is shown as a toast.
                                if (resobj.getInt("error_code") == 6) {
                                    // A missing key throws JSONException, and parsing stops there.
                                    // The events already read stay in the list, and no adapter is
                                    // set.
                                    JSONArray jsonArray = resobj.getJSONArray("upcoming_event_list");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject arrData = jsonArray.getJSONObject(i);
                                        HashMap<String, String> event = new HashMap<>();
                                        event.put("title", arrData.getString("title"));
                                        event.put("link", arrData.getString("link"));
                                        event.put("event_image", arrData.getString("event_image"));
                                        event.put("venue", arrData.getString("venue"));
                                        event.put("description", arrData.getString("description"));

                                        // The date is a nested object; its three fields are
                                        // flattened into the same map as date, timezone_type and
                                        // timezone.
                                        JSONObject eventDate = arrData.getJSONObject("event_date");
                                        event.put("date", eventDate.getString("date"));
                                        event.put("timezone_type", eventDate.getString("timezone_type"));
                                        event.put("timezone", eventDate.getString("timezone"));
                                        upcomingEventsListArrayList.add(event);
                                    }

                                    // A new adapter is made on each answer. It reads the static
                                    // list, which is already filled at this point.
                                    comingEventsAdapter = new ComingEventsAdapter(getContext());
                                    events_list_rc.setAdapter(comingEventsAdapter);
                                    comingEventsAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(getContext(), resobj.getString("error"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // No toast is shown once the view is gone.
                    if (getView() != null) Toast.makeText(getContext(), "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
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
            // 10000 ms for the first attempt. With Volley's default of one retry and a multiplier
            // of 1, the retry waits 10000 + 10000 × 1 = 20000 ms.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(postRequest);

        } else {
            // Offline, no request is made, and the list keeps what it had.
            Toast.makeText(getContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }
}
