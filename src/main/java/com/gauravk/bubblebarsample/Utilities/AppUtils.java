/*
 * Derives every service address from BASE_URL by appending a path, and offers a connectivity check
 * that callers run before queuing requests.
 */
package com.gauravk.bubblebarsample.Utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check and the addresses of the app's API services. BASE_URL is the one setting: it
 * points at the API server, by default the stand-in of stubs/ on this machine's loopback, and the
 * "api.base" system property can name another.
 */
public class AppUtils {

    /**
     * Read once, when the class initialises, so setting the property later has no effect. The
     * value must end with a slash, because the service paths are appended directly.
     */
    public static final String BASE_URL = System.getProperty("api.base", "http://127.0.0.1:8089/api/");

    /**
     * These are not compile-time constants, since BASE_URL comes from a method call. Each is
     * therefore computed at class load rather than inlined into callers.
     */
    public static final String UPCOMING_EVENT_LIST_SERVICE = BASE_URL + "upcoming_event_list";
    public static final String TICKETS_LIST_SERVICE = BASE_URL + "tickets_list";
    public static final String SHARE_PACKAGE_INFO_SERVICE = BASE_URL + "share_package_info";
    public static final String SHARE_PACKAGE_LINK_SERVICE = BASE_URL + "share_package_link";
    public static final String POST_SHARE_PACKAGE_SERVICE = BASE_URL + "post_share_package";
    public static final String FRIENDS_LIST_SERVICE = BASE_URL + "friends_list";
    public static final String HOME_IMAGES_SERVICE = BASE_URL + "home_images";
    public static final String ARTICLES_LIST_SERVICE = BASE_URL + "articles_list";
    public static final String MEMBER_CARDS_SERVICE = BASE_URL + "member_cards";
    public static final String MEMBER_CARDS_DETAILS_SERVICE = BASE_URL + "member_card_details";
    public static final String UPDATE_PROFILE_SERVICE = BASE_URL + "update_profile";
    public static final String NEWS_LIST_SERVICE = BASE_URL + "news_list";
    public static final String MAPS_SERVICE = BASE_URL + "maps";
    public static final String PRIVACY_POLICIES_SERVICE = BASE_URL + "privacy_policies";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network. A true result means a
        // connected network exists, not that the server answers.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
