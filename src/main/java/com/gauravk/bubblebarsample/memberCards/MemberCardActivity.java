/*
 * Shows one member card. The card and member ids come from the launching intent, and they are
 * posted with the session's user id and API token to the member-card details service through
 * Volley while a progress dialog is shown. A response whose error_code is 28 fills the organiser,
 * package, name, membership number and secret code views, and hands qr_data to CodeGenerator,
 * whose listener puts the resulting bitmap into the image view. Any other code shows the
 * response's error text in a toast. Up and Back both return to BottomBarActivity with position 3
 * in the extras and finish this screen.
 */
package com.gauravk.bubblebarsample.memberCards;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberCardActivity extends AppCompatActivity {

    private Toolbar member_card_toolbar;
    /**
     * Both ids stay empty until onCreate replaces them with the intent extras, which are then
     * passed unchanged into getCardDetails.
     */
    String memberCardID = "";
    String memberID = "";
    private TextView tv_organizer;
    private TextView tv_package;
    private TextView tv_name;
    private TextView tv_membership_number;
    private TextView tv_secret_code;
    private ImageView iv_qr_code;

    ConstraintLayout ticket_layout;
    Bundle bundle;
    Intent intent;

    /**
     * Set together with output in generateCode's result listener: the text that was encoded and
     * the bitmap produced from it.
     */
    private String inputStr;
    private Bitmap output;

    private SessionManager sessionManager;

    // Creating RequestQueue.
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_card_activity);
        
        sessionManager = new SessionManager(MemberCardActivity.this);

        member_card_toolbar = findViewById(R.id.member_card_toolbar);
        setSupportActionBar(member_card_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // getExtras() is dereferenced directly, so the launching intent must carry extras;
        // MemberCardsAdapter puts both keys. A missing key gives null, which is then sent as the
        // param value.
        memberCardID = getIntent().getExtras().getString("memberCardID");
        memberID = getIntent().getExtras().getString("memberID");

        tv_organizer = findViewById(R.id.tv_organizer);
        tv_package = findViewById(R.id.tv_package);
        tv_name = findViewById(R.id.tv_name);
        tv_membership_number = findViewById(R.id.tv_membership_number);
        tv_secret_code = findViewById(R.id.tv_secret_code);
        iv_qr_code = findViewById(R.id.iv_qr_code);

        // The dialog opened here is dismissed in onResponse or onErrorResponse, or at once when
        // offline.
        showPb();
        getCardDetails(memberCardID, memberID);

    }


    /**
     * Posts the two ids as form params when a network is available. Offline, no request is made;
     * the dialog is dismissed and a short toast is shown instead.
     */
    private void getCardDetails(final String mCardID, final String mID) {

        if (AppUtils.isNetworkAvailable(MemberCardActivity.this)) {

            // The screen's request queue, stopped in onDestroy.
            queue = Volley.newRequestQueue(MemberCardActivity.this);
            Log.v("memberCardsURL", "= " + AppUtils.MEMBER_CARDS_DETAILS_SERVICE);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.MEMBER_CARDS_DETAILS_SERVICE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                // The dialog is dismissed before parsing, so it closes even when
                                // the body is not valid JSON and the catch below runs.
                                dismissPb();

                                JSONObject object = new JSONObject(response);
                                Log.v("membercardsInfoResponse", "= " + object.toString());

                                // Only error_code 28 fills the card. Any other value shows the
                                // response's "error" string, which must itself be present or the
                                // catch runs.
                                if (object.getInt("error_code") == 28) {

                                    // Each getString throws JSONException on a missing key. If
                                    // "qr_data" were absent, organiser, package, name and
                                    // membership number would already show their new text, while
                                    // the secret code stays as the layout left it and the generic
                                    // toast appears.
                                    JSONObject jsonObject = object.getJSONObject("member_card_data");

                                    tv_organizer.setText(jsonObject.getString("organiser"));
                                    tv_package.setText(jsonObject.getString("package"));
                                    tv_name.setText("Name : " + jsonObject.getString("name"));
                                    tv_membership_number.setText("Membership No.: " + jsonObject.getString("membership_number"));

                                    // The QR bitmap arrives later through the generator's
                                    // listener, so the secret code is set before the image
                                    // appears.
                                    generateCode(jsonObject.getString("qr_data"));


                                    tv_secret_code.setText(jsonObject.getString("secret_code"));



                                } else {

                                    Toast.makeText(MemberCardActivity.this, object.getString("error"), Toast.LENGTH_LONG).show();


                                }


                            } catch (JSONException e) {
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
                    params.put("member_card_id", mCardID);
                    params.put("member_id", mID);


                    System.out.println("params" + params);

                    return params;
                }
            };

            // Allows 10 seconds for each attempt and keeps Volley's default retry count and
            // backoff multiplier, so a retried attempt waits longer than the first.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        } else {
            dismissPb();
            Toast.makeText(MemberCardActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();


        }
    }

    /**
     * Encodes the input into a QR bitmap off the caller's path. The listener is attached before
     * execute() starts the work, and it sets the image view along with output and inputStr.
     */
    private void generateCode(final String input) {
        CodeGenerator generator = new CodeGenerator();
        generator.generateQRFor(input);
        generator.setResultListener(new CodeGenerator.ResultListener() {
            @Override
            public void onResult(Bitmap bitmap) {
                output = bitmap;
                inputStr = input;
                iv_qr_code.setImageBitmap(bitmap);
            }
        });
        generator.execute();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Up starts BottomBarActivity with position 3 in a bundle and finishes this screen,
            // the same path as onBackPressed.
            case android.R.id.home:

                bundle = new Bundle();
                bundle.putInt("position",3);
                intent = new Intent(MemberCardActivity.this, BottomBarActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();

                break;
        }

        // The superclass result is returned even after the home case has been handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes this activity, and BottomBarActivity is still
        // started afterwards with position 3.
        super.onBackPressed();

        bundle = new Bundle();
        bundle.putInt("position",3);
        intent = new Intent(MemberCardActivity.this, BottomBarActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // queue is null when getCardDetails took the offline branch, because it is only created
        // when a network is available.
        if (queue != null) queue.stop();
    }

    public void dismissPb() {
        // Dismisses the dialog held in TTUtils' static field, which showPb stored for this screen.
        TTUtils.progressDialog.dismiss();
    }

    public void showPb() {
        TTUtils.showProgressDialog(MemberCardActivity.this, true);
    }

    public void showToast(String strMessage) {
        Toast.makeText(MemberCardActivity.this, strMessage, Toast.LENGTH_SHORT).show();
    }


}
