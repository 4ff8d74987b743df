/*
 * Lets a signed-in user share a ticket package. On start it posts the session's user_id and
 * api_token to fetch a share link into et_share_link. The share card then posts the recipient's
 * details with the order reference and package id. Every request goes through one Volley queue
 * that the activity creates on first use and stops in onDestroy. Each request from onCreate or the
 * share card opens a progress dialog held statically in TTUtils, and that dialog is dismissed on a
 * response, a Volley error or a failed network check. Cancel, the up arrow, back and a reply with
 * error_code 32 all reopen BottomBarActivity with position 2 and finish this screen.
 */
package com.gauravk.bubblebarsample.Tickets;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareTicketActivity extends AppCompatActivity {

    private Toolbar share_ticket_toolbar;
    private RequestQueue queue;
    private SessionManager sessionManager;
    /**
     * Both come from the launching intent: orderRefNumber prefills the package field and is sent
     * as reference_no, and id is sent as package_ids[0].
     */
    private String orderRefNumber = "";
    private String id = "";
    private EditText et_first_name, et_last_name, et_share_link, et_receipient_email;
    private EditText et_mobile_number, et_package_name;
    private CardView cancel_card, share_card;

    Bundle bundle;
    Intent intent;

    MaterialBetterSpinner materialBetterSpinner;

    /**
     * The spinner is given this single "None" entry as its only choice.
     */
    String[] SPINNER_DATA = {"None"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_ticket_activity);

        sessionManager = new SessionManager(this);

        share_ticket_toolbar = findViewById(R.id.share_ticket_toolbar);

        setSupportActionBar(share_ticket_toolbar);

        // If the screen is launched without extras, getExtras() returns null and this line throws;
        // a missing key only yields null.
        orderRefNumber = getIntent().getExtras().getString("OrderRefNumber");
        id = getIntent().getExtras().getString("id");

        et_first_name = findViewById(R.id.et_first_name);
        et_last_name = findViewById(R.id.et_last_name);
        et_share_link = findViewById(R.id.et_share_link);
        et_receipient_email = findViewById(R.id.et_receipient_email);
        et_mobile_number = findViewById(R.id.et_mobile_number);
        et_package_name = findViewById(R.id.et_package_name);

        // The share card's emptiness check reads this field, so with an empty order reference the
        // user must type something before sharing.
        et_package_name.setText(orderRefNumber);


        cancel_card = findViewById(R.id.cancel_card);
        cancel_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This builds the same position-2 bundle as the up arrow, back and the error_code
                // 32 reply, so every exit lands on the same tab.
                bundle = new Bundle();
                bundle.putInt("position", 2);
                intent = new Intent(ShareTicketActivity.this, BottomBarActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();

            }
        });
        share_card = findViewById(R.id.share_card);
        share_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the package field is checked; email, names and mobile are sent as typed,
                // even when empty. The request sends orderRefNumber, not this field's text.
                if (!TextUtils.isEmpty(et_package_name.getText().toString().trim())) {
                    // The dialog opens before the call because sharePackageMethod dismisses it on
                    // each of its paths.
                    showPb();
                    sharePackageMethod();
                } else {
                    showToast("Package Name missing");

                }
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The dialog is opened here and closed by getShareLinkMethod's response or error handler.
        // When the network check fails, no request is sent and the dialog is closed at once.
        showPb();
        getShareLinkMethod();

        /*Spinner */
        materialBetterSpinner = findViewById(R.id.material_spinner1);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout
                .simple_dropdown_item_1line, SPINNER_DATA);

        materialBetterSpinner.setAdapter(adapter);



    }

    /**
     * Posts the share form to the share-package service and reports the result through the
     * server's error text.
     */
    private void sharePackageMethod() {

        if (AppUtils.isNetworkAvailable(this)) {
            // The first call builds the screen's queue, which every later call reuses and
            // onDestroy stops.
            if (queue == null) queue = Volley.newRequestQueue(this);
            Log.v("EventListurl", "= " + AppUtils.POST_SHARE_PACKAGE_SERVICE);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.POST_SHARE_PACKAGE_SERVICE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The dialog is dismissed before parsing, so a reply that is not JSON, or
                        // lacks a key, still closes it and is only logged.
                        dismissPb();
                        JSONObject jsonObject = new JSONObject(response);
                        Log.v("postShareResponse", "= " + jsonObject.toString());
                        // With error_code 32 the screen returns to the ticket tab and finishes.
                        // Any other code leaves the form open for another try, and both branches
                        // show the server's "error" text.
                        if (jsonObject.getInt("error_code") == 32) {
                            bundle = new Bundle();
                            bundle.putInt("position", 2);
                            intent = new Intent(ShareTicketActivity.this, BottomBarActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                            Toast.makeText(ShareTicketActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ShareTicketActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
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
                    dismissPb();
                    showToast("Something went wrong, please try again");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley reads these params when it builds the request body on the network
                    // thread, so the field values are the ones current at send time.
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", sessionManager.getUserId());
                    params.put("email", et_receipient_email.getText().toString().trim());
                    params.put("first_name", et_first_name.getText().toString().trim());
                    params.put("last_name", et_last_name.getText().toString().trim());
                    params.put("mobile", et_mobile_number.getText().toString().trim());
                    params.put("reference_no", orderRefNumber);
                    // Only one package is sent, at index 0 of package_ids.
                    params.put("package_ids[0]", id);
                    params.put("api_token", sessionManager.getApiToken());
                    System.out.println("params" + params.keySet());
                    return params;
                }
            };
            // Each attempt waits up to 10 seconds, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);

        }else {
            dismissPb();
            Toast.makeText(ShareTicketActivity.this,"Check your Internet connection",Toast.LENGTH_SHORT).show();
        }
     }

    /**
     * Fetches this user's share link. Only error_code 29 fills et_share_link from share_url; any
     * other code shows the server's error text and leaves the field as it was.
     */
    private void getShareLinkMethod() {

        if (AppUtils.isNetworkAvailable(this)) {
            if (queue == null) queue = Volley.newRequestQueue(this);
            Log.v("EventListurl", "= " + AppUtils.SHARE_PACKAGE_LINK_SERVICE);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.SHARE_PACKAGE_LINK_SERVICE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        dismissPb();
                        JSONObject jsonObject = new JSONObject(response);
                        Log.v("friendsResponse", "= " + jsonObject.toString());

                        if (jsonObject.getInt("error_code") == 29) {

                            et_share_link.setText(jsonObject.getString("share_url"));

                        } else {
                            Toast.makeText(ShareTicketActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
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
                    dismissPb();
                    showToast("Something went wrong, please try again");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", sessionManager.getUserId());
                    params.put("api_token", sessionManager.getApiToken());

                    System.out.println("params" + params.keySet());
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        }else {
            dismissPb();
            Toast.makeText(ShareTicketActivity.this,"Check your Internet connection",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Posts only the session's credentials to the friends-list service. Whether error_code is 6 or
     * not, the reply's "error" text is shown and nothing else is read from it.
     */
    private void getFriendsListMethod() {
        if (AppUtils.isNetworkAvailable(this)) {
            if (queue == null) queue = Volley.newRequestQueue(this);
            Log.v("EventListurl", "= " + AppUtils.FRIENDS_LIST_SERVICE);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.FRIENDS_LIST_SERVICE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        dismissPb();
                        JSONObject jsonObject = new JSONObject(response);
                        Log.v("friendsResponse", "= " + jsonObject.toString());
                        if (jsonObject.getInt("error_code") == 6) {
                            Toast.makeText(ShareTicketActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();

                        }else {
                            Toast.makeText(ShareTicketActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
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
                    dismissPb();
                    showToast("Something went wrong, please try again");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", sessionManager.getUserId());
                    params.put("api_token", sessionManager.getApiToken());

                    System.out.println("params" + params.keySet());
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        }else {
            dismissPb();
            Toast.makeText(ShareTicketActivity.this,"Check your Internet connection",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow opens the ticket tab and finishes this screen; the call still falls through
        // to super.
        if (item.getItemId() == android.R.id.home) {
            bundle = new Bundle();
            bundle.putInt("position", 2);
            intent = new Intent(ShareTicketActivity.this, BottomBarActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this activity first; the intent is still started, so back
        // opens a fresh BottomBarActivity at position 2.
        super.onBackPressed();

        bundle = new Bundle();
        bundle.putInt("position", 2);
        intent = new Intent(ShareTicketActivity.this, BottomBarActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // queue stays null when no request was ever queued, for example when the network check
        // failed in onCreate, hence the null check.
        if (queue != null) queue.stop();
    }

    public void dismissPb() {
        // This assumes showPb has already set TTUtils.progressDialog; it closes the shared dialog
        // that showPb opened.
        TTUtils.progressDialog.dismiss();  //Cancel the dialog
    }
    public void showPb() {
        TTUtils.showProgressDialog(this, true);  //Show the dialog

    }public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
