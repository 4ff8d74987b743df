/*
 * Loads the home screen's image slider and article list from two POST services and keeps the
 * parsed articles in a static list that outlives the fragment instance. onCreateView wires the
 * views, clears the app cache directory and starts both fetches on one lazily created Volley
 * queue, which onDestroy stops. The article list is requested again from onStart when the static
 * list is empty and each time the fragment becomes visible, so several overlapping requests may
 * run. Both response listeners return early once the view is gone, and on success getArticlesList
 * rebuilds the list and attaches a fresh ArticlesAdapter.
 */
package com.gauravk.bubblebarsample.fragment;

import android.app.Dialog;
import android.content.Context;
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
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.gauravk.bubblebarsample.R;
import com.gauravk.bubblebarsample.Utilities.AppUtils;
import com.gauravk.bubblebarsample.Utilities.TTUtils;
import com.gauravk.bubblebarsample.homePage.ArticlesAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements
        BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {


    /**
     * Static, so it survives recreation of the fragment. getArticlesList clears and refills it on
     * each response, and onStart reads its size to choose between reusing it and fetching again.
     */
    public static ArrayList<HashMap<String, String>> articlesListArrayList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> homeSlidesArrayList = new ArrayList<>();

    public static Dialog progressDialog;
    private SliderLayout homeSlider;

    /**
     * Created on first use by whichever fetch runs first, then shared by both. onDestroy stops it.
     */
    private RequestQueue queue;

    private RecyclerView articals_rv;

    private ArticlesAdapter articlesAdapter;

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.home_fragment, container,
                false);

        Log.v("HomeFragStatus", "= onCreate()");

        homeSlider = rootView.findViewById(R.id.slider);

        // Slides are requested before the RecyclerView is looked up. The response arrives
        // asynchronously and only touches homeSlider, which is already set at this point.
        getSlideImagesMethod();

        articals_rv = rootView.findViewById(R.id.articals_rv);
        // A span count of 1 with vertical orientation lays the articles out as a single-column
        // list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);
        mLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        articals_rv.setLayoutManager(mLayoutManager);

        // Clears the whole cache directory on every view creation, before the article request is
        // queued.
        deleteCache(getContext());
        getArticlesList();


        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Any exception from reaching or deleting the cache directory is printed and swallowed, so
     * view creation carries on.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, because File.delete only removes empty directories, and stops at the
     * first failure. For cache/a.txt and cache/sub/b.txt the order is a.txt, sub/b.txt, sub, then
     * cache itself. A null path, or one that is neither a file nor a directory, returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Adds one slide per entry of "home_images". Nothing is removed first, so slides are appended
     * to whatever homeSlider already holds.
     */
    private void getSlideImagesMethod() {
        // When offline, only a toast is shown and no request is queued.
        if (AppUtils.isNetworkAvailable(getContext())) {
            if (queue == null) queue = Volley.newRequestQueue(getContext());
            Log.v("ticketsListURL", "= " + AppUtils.HOME_IMAGES_SERVICE);
            // POST whose body is the empty map from getParams below.
            StringRequest postRequest = new StringRequest(Request.Method.POST, AppUtils.HOME_IMAGES_SERVICE,
                    new Response.Listener<String>() {
                        @Override

                        public void onResponse(String response) {
                            // A view destroyed while the request ran, or a fragment left, gets nothing.
                            if (getView() == null) return;

                            try {
                                // A malformed body or any missing key throws JSONException, which
                                // is caught below. The raw response is still printed after that.
                                JSONObject resobj = new JSONObject(response);
                                Log.v("imageslistResponse", "= " + resobj.toString());

                                int responseid = resobj.getInt("error_code");

                                // The array is read only for error_code 26. Any other code shows
                                // the server's "error" text instead.
                                if (responseid == 26) {
                                    JSONArray homeImagesArray = resobj.getJSONArray("home_images");

                                    // Keys are the array index as a string, so two images give "0"
                                    // and "1". The index keys also mean two equal URLs still make
                                    // two slides.
                                    HashMap<String, String> file_maps = new LinkedHashMap<>();
                                    file_maps.clear();

                                    for (int i = 0; i < homeImagesArray.length(); i++) {
                                        JSONObject imageObject = homeImagesArray.getJSONObject(i);
                                        String name = String.valueOf(i);

                                        Log.v("SLideImages", "= " + imageObject.getString("image"));

                                        file_maps.put(name, imageObject.getString("image"));

                                    }

                                    // Slides are added in the order of the array, which the
                                    // LinkedHashMap keeps.
                                    for (String key : file_maps.keySet()) {
                                        TextSliderView textSliderView = new TextSliderView(getContext());
                                        textSliderView
                                                .image(file_maps.get(key))
                                                .setScaleType(BaseSliderView.ScaleType.Fit);

                                        homeSlider.addSlider(textSliderView);
                                    }

                                    // Transformer, indicator and the 4000 ms delay between slides
                                    // are set only on the success path, after the slides are
                                    // added.
                                    homeSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
                                    homeSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                                    homeSlider.setDuration(4000);

                                    Log.v("SLideImages", "= " + file_maps.toString());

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
                    // The view check keeps the toast from being shown after the fragment has left
                    // the screen.
                    if (getView() != null) showToast("Something went wrong, please try again");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    System.out.println("params" + params);
                    return params;
                }
            };
            // 10000 ms initial timeout with Volley's default retry count and backoff multiplier.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(postRequest);

        } else {
            Toast.makeText(getContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }


    private void slidersMethod() {


    }


    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v("HomeFragStatus", "= onStart()");

        // When articles are already held, a new adapter is attached without a network call.
        // Otherwise the list is fetched, and the adapter is attached when the response arrives.
        if (articlesListArrayList.size() > 0) {

            articlesAdapter = new ArticlesAdapter(getContext());
            articals_rv.setAdapter(articlesAdapter);
            articlesAdapter.notifyDataSetChanged();
        } else {

            getArticlesList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.v("HomeFragStatus", "= onResume()");


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads, so requests still waiting in it are not processed.
        if (queue != null) queue.stop();
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.v("HomeFragStatus", "= onStop()");

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        // Refetches every time a pager shows this fragment. Any exception is printed rather than
        // thrown out of the callback.
        if (isVisibleToUser) {

            try {

                getArticlesList();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void getArticlesList() {
        if (AppUtils.isNetworkAvailable(getContext())) {
            if (queue == null) queue = Volley.newRequestQueue(getContext());
            Log.v("ticketsListURL", "= " + AppUtils.ARTICLES_LIST_SERVICE);
            StringRequest postRequest = new StringRequest(Request.Method.POST, AppUtils.ARTICLES_LIST_SERVICE,
                    new Response.Listener<String>() {
                        @Override

                        public void onResponse(String response) {
                            // A view destroyed while the request ran, or a fragment left, gets nothing.
                            if (getView() == null) return;

                            try {

                                // Cleared before parsing, so a non-success code or a JSON error
                                // leaves the list empty or holding only the entries read before
                                // the failure.
                                articlesListArrayList.clear();

                                articals_rv.setVisibility(View.VISIBLE);

                                JSONObject resobj = new JSONObject(response);
                                Log.v("articleslistResponse", "= " + resobj.toString());

                                int responseid = resobj.getInt("error_code");

                                // Only error_code 14 fills the list. Each entry becomes a map with
                                // the six keys read below.
                                if (responseid == 14) {

                                    JSONArray articlesArray = resobj.getJSONArray("article_list");

                                    for (int i = 0; i < articlesArray.length(); i++) {

                                        JSONObject articleObject = articlesArray.getJSONObject(i);
                                        HashMap<String, String> articleMap = new HashMap<>();
                                        // getString throws if any of the six keys is absent. The
                                        // loop then stops, and no adapter is attached for that
                                        // response.
                                        articleMap.put("title", articleObject.getString("title"));
                                        articleMap.put("description", articleObject.getString("description"));
                                        articleMap.put("button_name", articleObject.getString("button_name"));
                                        articleMap.put("button_link", articleObject.getString("button_link"));
                                        articleMap.put("headline_image", articleObject.getString("headline_image"));
                                        articleMap.put("main_image", articleObject.getString("main_image"));

                                        articlesListArrayList.add(articleMap);
                                    }

                                    // A new adapter is attached on every successful response
                                    // instead of updating the old one.
                                    articlesAdapter = new ArticlesAdapter(getContext());
                                    articals_rv.setAdapter(articlesAdapter);
                                    articlesAdapter.notifyDataSetChanged();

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
                    if (getView() != null) showToast("Something went wrong, please try again");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    System.out.println("params" + params);
                    return params;
                }
            };
            postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(postRequest);

        } else {
            Toast.makeText(getContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dismisses the dialog held in TTUtils, not this class's progressDialog field. It relies on
     * TTUtils.progressDialog being non-null.
     */
    public void dismissPb() {
        TTUtils.progressDialog.dismiss();
    }

    public void showPb() {
        TTUtils.showProgressDialog(getContext(), true);
    }

    /**
     * Uses getContext directly, so callers check getView first when running from a network
     * callback.
     */
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

}
