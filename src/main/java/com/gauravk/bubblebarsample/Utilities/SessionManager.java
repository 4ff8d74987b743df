/*
 * Opens one private preferences file named PREF_NAME and reads each session field by its key,
 * returning an empty string for any key never written. Only readers are here. The KEY_ constants
 * must stay equal to the keys used when the values are written, or every getter falls back to the
 * empty string.
 */
package com.gauravk.bubblebarsample.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's session, kept in the app's SharedPreferences. Signing in writes it; an
 * unset value reads as an empty string, since the screens post these values into Volley forms.
 */
public class SessionManager {

    /**
     * Renaming this points at a different file, so sessions already stored would read as empty.
     */
    public static final String PREF_NAME = "TicketsAppSession";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_ORG_ID = "org_id";
    public static final String KEY_API_TOKEN = "api_token";
    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_LAST_NAME = "last_name";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_DOB = "date_of_birth";
    public static final String KEY_ADDRESS_LINE = "address_line_1";
    public static final String KEY_POSTCODE = "postcode";
    public static final String KEY_CITY = "city";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_EMPLOYER = "employer";
    public static final String KEY_CERTIFICATE_NUMBER = "certificate_number";
    public static final String KEY_PHONE = "phone";

    /**
     * Set once in the constructor; every SessionManager reads the same file.
     */
    private SharedPreferences pref;

    public SessionManager(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * All getters go through here, so none of them returns null for a missing key.
     */
    private String get(String key) {
        return pref.getString(key, "");
    }

    public String getUserId() {
        return get(KEY_USER_ID);
    }

    public String getOrgId() {
        return get(KEY_ORG_ID);
    }

    public String getApiToken() {
        return get(KEY_API_TOKEN);
    }

    public String getFirstName() {
        return get(KEY_FIRST_NAME);
    }

    public String getLastName() {
        return get(KEY_LAST_NAME);
    }

    public String getEmail() {
        return get(KEY_EMAIL);
    }

    public String getUserDob() {
        return get(KEY_DOB);
    }

    public String getUserAddressLine() {
        return get(KEY_ADDRESS_LINE);
    }

    public String getUserPostcode() {
        return get(KEY_POSTCODE);
    }

    public String getUserCity() {
        return get(KEY_CITY);
    }

    public String getUserCountry() {
        return get(KEY_COUNTRY);
    }

    public String getUserEmployer() {
        return get(KEY_EMPLOYER);
    }

    public String getCertificateNumber() {
        return get(KEY_CERTIFICATE_NUMBER);
    }

    public String getPhoneNumber() {
        return get(KEY_PHONE);
    }
}
