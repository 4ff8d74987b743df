/*
 * Loads the news list. A progress dialog is shown and a POST with no form params is sent to the
 * news service. On error_code 10 the static newsListArrayList is rebuilt from the news_list array,
 * and a new NewsListAdapter is attached; that adapter reads the same static list by position and
 * opens NewsDetailsActivity on tap. Both branches show the response's "error" text in a toast. Up
 * and Back start BottomBarActivity without extras and finish this screen.
 */
package com.gauravk.bubblebarsample.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gauravk.bubblebarsample.BottomBarActivity;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.Utilities.TTUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends AppCompatActivity {

    private Toolbar news_toolbar;
    private TextView tv_news_title;

    private RecyclerView news_list_rc;
    private NewsListAdapter newsListAdapter;

    /**
     * Static so NewsListAdapter can read it by position. It outlives each activity instance, and
     * its contents are replaced on every response.
     */
    public static ArrayList<HashMap<String, String>> newsListArrayList = new ArrayList<HashMap<String, String>>();

    // Creating RequestQueue.
    private RequestQueue queue;
    private SessionManager sessionManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity);

        news_toolbar = findViewById(R.id.news_toolbar);
        setSupportActionBar(news_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tv_news_title = findViewById(R.id.tv_news_title);
        tv_news_title.setText("News");

        news_list_rc = findViewById(R.id.news_list_rc);
        // A one-column vertical grid lays the rows out as a single list.
        GridLayoutManager gm = new GridLayoutManager(NewsActivity.this, 1);
        gm.setOrientation(LinearLayoutManager.VERTICAL);
        news_list_rc.setLayoutManager(gm);

        showPb();
        getNewsList();


    }


    /**
     * Sends the request when a network is available. Offline, the dialog is closed and a short
     * toast is shown, and the list keeps whatever an earlier load left in it.
     */
    private void getNewsList() {

        if (AppUtils.isNetworkAvailable(NewsActivity.this)) {

            queue = Volley.newRequestQueue(NewsActivity.this);
            Log.v("newsListurl", "= " + AppUtils.NEWS_LIST_SERVICE);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.NEWS_LIST_SERVICE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                dismissPb();
                                // The list is cleared before parsing, so a code other than 10, or
                                // a parse failure before the loop, leaves it empty.
                                newsListArrayList.clear();

                                JSONObject object = new JSONObject(response);
                                Log.v("newslistResponse", "= " + object.toString());

                                // Only error_code 10 builds the list.
                                if (object.getInt("error_code") == 10) {

                                    JSONArray jsonArray = object.getJSONArray("news_list");

                                    // Each entry needs all five keys, or getString throws. If
                                    // entry 3 lacked "image", entries 0 to 2 would already be in
                                    // the list, but no adapter is set, because adapter creation
                                    // follows the loop.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();

                                        map.put("title", jsonObject.getString("title"));
                                        map.put("description", jsonObject.getString("description"));
                                        map.put("image", jsonObject.getString("image"));
                                        map.put("button_name", jsonObject.getString("button_name"));
                                        map.put("button_link", jsonObject.getString("button_link"));

                                        newsListArrayList.add(map);

                                    }
                                    // A new adapter is attached for each successful response. It
                                    // reads the static list, so it sees the entries added above.
                                    newsListAdapter = new NewsListAdapter(NewsActivity.this);
                                    news_list_rc.setAdapter(newsListAdapter);
                                    newsListAdapter.notifyDataSetChanged();

                                    // On the success path the "error" field is also shown, so it
                                    // must be present or the catch runs after the list has been
                                    // attached.
                                    Toast.makeText(NewsActivity.this, object.getString("error"), Toast.LENGTH_LONG).show();

                                } else {

                                    Toast.makeText(NewsActivity.this, object.getString("error"), Toast.LENGTH_LONG).show();


                                }


                            } catch (JSONException e) {
                                // A parse failure is only logged: no toast is shown, unlike the
                                // Volley error path.
                                e.printStackTrace();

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

                    // No entries are put, so the POST carries an empty form body.
                    Map<String, String> params = new HashMap<String, String>();




                    System.out.println("params" + params);

                    return params;
                }
            };

            // 10-second per-attempt timeout, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        } else {
            dismissPb();
            Toast.makeText(NewsActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();


        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                // Unlike MemberCardActivity, no position extra is passed to BottomBarActivity.
                startActivity(new Intent(NewsActivity.this, BottomBarActivity.class));
                finish();

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        startActivity(new Intent(NewsActivity.this, BottomBarActivity.class));
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when getNewsList took the offline branch.
        if (queue != null) queue.stop();
    }

    public void dismissPb() {
        // Dismisses the dialog stored in TTUtils' static field by showPb.
        TTUtils.progressDialog.dismiss();
    }

    public void showPb() {
        TTUtils.showProgressDialog(NewsActivity.this, true);
    }

    public void showToast(String strMessage) {
        Toast.makeText(NewsActivity.this, strMessage, Toast.LENGTH_SHORT).show();
    }


}
