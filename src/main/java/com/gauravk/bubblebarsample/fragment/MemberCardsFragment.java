/*
 * Fetches the signed-in user's member cards from a POST service and shows them in a single-column
 * RecyclerView. The request carries the user id and API token from SessionManager. On success it
 * refills the static memberCardsArrayList and attaches a new MemberCardsAdapter. Fetches start
 * from onCreateView, from onStart when the static list is empty, and whenever the fragment becomes
 * visible; all of them share one lazily created queue.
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
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.memberCards.MemberCardsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberCardsFragment extends Fragment {


    private MemberCardsAdapter memberCardsAdapter;

    /**
     * Static, so cards loaded once survive fragment recreation. onStart uses its size to decide
     * whether to skip the network.
     */
    public static ArrayList<HashMap<String, String>> memberCardsArrayList = new ArrayList<>();

    private RequestQueue queue;

    private SessionManager sessionManager;

    RecyclerView member_cards_rc;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.member_card_fragment, container, false);

        // Must be set before any fetch, because getParams reads it when the request is sent.
        sessionManager = new SessionManager(getContext());

        member_cards_rc = view.findViewById(R.id.member_cards_rc);

        // Span count 1 with vertical orientation gives a plain one-column list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);
        mLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        member_cards_rc.setLayoutManager(mLayoutManager);

        getMemberCardsList();

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        // Each time a pager makes this fragment visible, the cards are requested again. Exceptions
        // are printed and dropped.
        if (isVisibleToUser) {

            try {

                getMemberCardsList();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v("HomeFragStatus", "= onStart()");

        // A non-empty list is shown at once with a new adapter. An empty one triggers a fetch
        // instead.
        if (memberCardsArrayList.size() > 0) {

            memberCardsAdapter = new MemberCardsAdapter(getContext());
            member_cards_rc.setAdapter(memberCardsAdapter);
            memberCardsAdapter.notifyDataSetChanged();
        } else {

            getMemberCardsList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null) queue.stop();
    }

    private void getMemberCardsList() {
        // Offline, only a toast is shown and no request is queued.
        if (AppUtils.isNetworkAvailable(getContext())) {
            // One queue for the fragment's fetches, stopped in onDestroy.
            if (queue == null) queue = Volley.newRequestQueue(getContext());
            Log.v("memberCardsURL", "= " + AppUtils.MEMBER_CARDS_SERVICE);
            StringRequest postRequest = new StringRequest(Request.Method.POST, AppUtils.MEMBER_CARDS_SERVICE,
                    new Response.Listener<String>() {
                        @Override

                        public void onResponse(String response) {
                            // A view destroyed while the request ran, or a fragment left, gets nothing.
                            if (getView() == null) return;

                            try {

                                // Cleared before parsing, so any failure below leaves the list
                                // empty or holding only the cards read before it.
                                memberCardsArrayList.clear();

                                JSONObject resobj = new JSONObject(response);
                                Log.v("membercardsResponse", "= " + resobj.toString());

                                int responseid = resobj.getInt("error_code");

                                // Only error_code 8 reads "member_card_list". Other codes show the
                                // server's "error" text.
                                if (responseid == 8) {

                                    JSONArray memberCardsArray = resobj.getJSONArray("member_card_list");

                                    for (int i = 0; i < memberCardsArray.length(); i++) {

                                        JSONObject memberCardObject = memberCardsArray.getJSONObject(i);
                                        HashMap<String, String> memberCardMap = new HashMap<>();
                                        // Each card map keeps the six string fields below. A
                                        // missing key throws JSONException, which ends the loop
                                        // and skips attaching the adapter.
                                        memberCardMap.put("member_card_id", memberCardObject.getString("member_card_id"));
                                        memberCardMap.put("member_id", memberCardObject.getString("member_id"));
                                        memberCardMap.put("package_name", memberCardObject.getString("package_name"));
                                        memberCardMap.put("item_name", memberCardObject.getString("item_name"));
                                        memberCardMap.put("seat_name", memberCardObject.getString("seat_name"));
                                        memberCardMap.put("secret_code", memberCardObject.getString("secret_code"));


                                        memberCardsArrayList.add(memberCardMap);
                                    }

                                    // A new adapter is attached per successful response.
                                    memberCardsAdapter = new MemberCardsAdapter(getContext());
                                    member_cards_rc.setAdapter(memberCardsAdapter);
                                    memberCardsAdapter.notifyDataSetChanged();

                                } else {
                                    Toast.makeText(getContext(), resobj.getString("error"), Toast.LENGTH_LONG).show();
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            System.out.println("response" + response);

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    error.printStackTrace();
                    // The toast is shown only while the view still exists.
                    if (getView() != null) Toast.makeText(getContext(), "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    // Both values are read at send time, so they reflect the session as it is when
                    // the request leaves.
                    params.put("user_id", sessionManager.getUserId());
                    params.put("api_token", sessionManager.getApiToken());

                    // only the keys are printed so the token stays out of the log
                    System.out.println("params" + params.keySet());
                    return params;
                }
            };
            // 10000 ms initial timeout, Volley's default retry count and backoff multiplier.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(postRequest);

        } else {
            Toast.makeText(getContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

}
