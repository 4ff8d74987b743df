/*
 * Shows a map document, fetched from a POST service, inside a WebView. onCreate sets up the
 * WebView with JavaScript and a custom client, opens the progress dialog, then calls
 * getMapsMethod. That method either queues a Volley request or, when offline, closes the dialog
 * and shows a toast. On response the JSON body is parsed; error_code 21 loads the returned "map"
 * URL, and the server's "error" text is toasted whenever those keys parse. The back key first
 * steps back through WebView history, and once none is left it leaves for BottomBarActivity.
 */
package com.gauravk.bubblebarsample.Maps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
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
import com.gauravk.bubblebarsample.fragment.WebViewClientImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapsActivity extends AppCompatActivity {
    /**
     * Set in onCreate before any key event can arrive; onKeyDown dereferences it without a null
     * check.
     */
    private WebView webView = null;
    /**
     * Assigned only when the network check passes, so it stays null offline; onDestroy checks for
     * that.
     */
    private RequestQueue queue;
    private Toolbar maps_toolbar;
    private TextView tv_maps_title;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_activity);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        final WebViewClientImpl webViewClient = new WebViewClientImpl(MapsActivity.this);
        webView.setWebViewClient(webViewClient);
        // The progress dialog is opened before the request is queued. It is dismissed in
        // onResponse or onErrorResponse, or at once when offline.
        showPb();
        getMapsMethod();
    }

    private void getMapsMethod() {
        if (AppUtils.isNetworkAvailable(MapsActivity.this)) {
            // The screen's own Volley queue, not shared with other screens; onDestroy stops it.
            queue = Volley.newRequestQueue(MapsActivity.this);
            Log.v("aboutusListURL", "= "+ AppUtils.MAPS_SERVICE);

            final StringRequest mapsRequest = new StringRequest(Request.Method.POST, AppUtils.MAPS_SERVICE,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            String mapsUrl = null;
                            try {
                                // Closed before parsing, so the dialog goes away even when the
                                // body turns out not to be valid JSON.
                                dismissPb();
                                JSONObject obj = new JSONObject(response);
                                Log.v("mapsResponse", "= " + obj.toString());
                                // Only code 21 loads a page; any other code shows the server's
                                // message and leaves the WebView blank.
                                if (obj.getInt("error_code") == 21) {
                                    // The map document is shown through the Google Docs viewer
                                    mapsUrl = obj.getString("map");
                                    webView.loadUrl("https://docs.google.com/viewer?url=" + mapsUrl);
                                    Toast.makeText(MapsActivity.this, obj.getString("error"), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(MapsActivity.this, obj.getString("error"), Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            System.out.println("response" + response);
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Volley calls this once retries are used up, for timeouts, connection
                            // failures or non-2xx replies.
                            error.printStackTrace();
                            dismissPb();
                            showToast("Something went wrong, please try again");
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    System.out.println("params" + params);
                    return params;
                }

            };
            // Each attempt waits 10 seconds; with Volley's defaults of one retry and multiplier 1,
            // the retry waits 20 seconds, so a failure surfaces after about 30.
            mapsRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(mapsRequest);
        } else {
            dismissPb();
            Toast.makeText(MapsActivity.this, "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the WebView has history; otherwise it falls through to
        // onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, then the dashboard is started explicitly rather than relying
        // on the back stack.
        super.onBackPressed();
        Intent dashboard = new Intent(MapsActivity.this, BottomBarActivity.class);
        startActivity(dashboard);
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Halts the queue's dispatch threads so no further requests run for this screen.
        if (queue != null) queue.stop();
    }

    public void dismissPb() {
        // Dismisses the static dialog held in TTUtils, which showPb must have created first.
        TTUtils.progressDialog.dismiss();
    }

    public void showPb(){
        TTUtils.showProgressDialog(MapsActivity.this,true);
    }

    public void showToast(String msg) {
        Toast.makeText(MapsActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

}
