/*
 * Shows the user's profile as an editable form prefilled from SessionManager and posts the edited
 * values to the update-profile service. Tapping the date-of-birth label opens a date picker that
 * writes a day-month-year string into the date field. The update button checks five required
 * fields in a fixed order, then shows a progress dialog and queues one POST on a queue created on
 * first use and stopped in onDestroy. Every path out of updateUserProfile dismisses that dialog
 * and ends in a toast.
 */
package com.gauravk.bubblebarsample.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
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
import com.gauravk.bubblebarsample.Utilities.TTUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    private TextView tv_update_profile;

    /**
     * Input fields, all filled from the session in onCreateView except the two password fields.
     * Their trimmed text is read in getParams when the request is sent.
     */
    private EditText et_firstname, et_lastname, et_emailid, et_address_lone, et_cityname,
            et_country_name, et_phoneNumber, et_employer, et_certificate,
            et_newPassword, et_confirmnewPassword, et_postcode;

    /**
     * Tapping tv_dateofbirth opens the picker. The chosen date is written to et_dateofbirth.
     */
    private TextView tv_dateofbirth;
    private EditText et_dateofbirth;

    /**
     * Replaced by a new dialog on every tap of the date label.
     */
    DatePickerDialog picker;

    private SessionManager sessionManager;

    private RequestQueue queue;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.profile_fragment, container, false);

        sessionManager = new SessionManager(getContext());

        et_firstname = view.findViewById(R.id.et_firstname);
        et_lastname = view.findViewById(R.id.et_lastname);
        et_emailid = view.findViewById(R.id.et_emailid);
        et_dateofbirth = view.findViewById(R.id.et_dateofbirth);
        et_address_lone = view.findViewById(R.id.et_address_lone);
        et_postcode = view.findViewById(R.id.et_postcode);
        et_cityname = view.findViewById(R.id.et_cityname);
        et_country_name = view.findViewById(R.id.et_country_name);
        et_phoneNumber = view.findViewById(R.id.et_phoneNumber);
        et_employer = view.findViewById(R.id.et_employer);
        et_certificate = view.findViewById(R.id.et_certificate);
        tv_dateofbirth = view.findViewById(R.id.tv_dateofbirth);
        et_newPassword = view.findViewById(R.id.et_newPassword);
        et_confirmnewPassword = view.findViewById(R.id.et_confirmnewPassword);

        tv_dateofbirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date, not on the stored date of birth.
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);
                // date picker dialog
                picker = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // monthOfYear counts from 0, so it gets +1. Choosing 5 March 1990
                                // yields "5-3-1990", with no zero padding.
                                et_dateofbirth.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);

                            }
                        }, year, month, day);
                picker.show();
            }
        });

        // Prefill from the session. The new-password and confirmation fields start empty, and
        // their text is sent as is.
        et_firstname.setText(sessionManager.getFirstName());
        et_lastname.setText(sessionManager.getLastName());
        et_emailid.setText(sessionManager.getEmail());
        et_dateofbirth.setText(sessionManager.getUserDob());
        et_address_lone.setText(sessionManager.getUserAddressLine());
        et_postcode.setText(sessionManager.getUserPostcode());
        et_cityname.setText(sessionManager.getUserCity());
        et_country_name.setText(sessionManager.getUserCountry());
        et_employer.setText(sessionManager.getUserEmployer());
        et_certificate.setText(sessionManager.getCertificateNumber());
        et_phoneNumber.setText(sessionManager.getPhoneNumber());

        tv_update_profile = view.findViewById(R.id.tv_update_profile);

        tv_update_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Fields are checked in this order, and only the first empty one is reported. If
                // both first name and phone are blank, just "Enter First Name" appears. Trimming
                // makes text of spaces count as empty.
                if (!TextUtils.isEmpty(et_firstname.getText().toString().trim())) {
                    if (!TextUtils.isEmpty(et_lastname.getText().toString().trim())) {

                        if (!TextUtils.isEmpty(et_emailid.getText().toString().trim())) {

                            if (!TextUtils.isEmpty(et_phoneNumber.getText().toString().trim())) {

                                if (!TextUtils.isEmpty(et_address_lone.getText().toString().trim())) {

                                    // showPb is paired with the dismissPb calls in both the
                                    // success and error listeners of the request, and offline.
                                    showPb();

                                    updateUserProfile();


                                } else {
                                    showToast("Enter Address Line One");
                                }


                            } else {
                                showToast("Enter Phone Number");
                            }

                        } else {
                            showToast("Enter Email");
                        }
                    } else {
                        showToast("Enter Last Name");
                    }

                } else {

                    showToast("Enter First Name");

                }

            }
        });


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads, so requests still waiting in it are not processed.
        if (queue != null) queue.stop();
    }

    private void updateUserProfile() {
        // Offline, the dialog opened by the caller is dismissed and a toast is shown.
        if (AppUtils.isNetworkAvailable(getContext())) {
            // One queue for every update, stopped in onDestroy.
            if (queue == null) queue = Volley.newRequestQueue(getContext());
            Log.v("updateProfileURL", "= " + AppUtils.UPDATE_PROFILE_SERVICE);
            StringRequest postRequest = new StringRequest(Request.Method.POST, AppUtils.UPDATE_PROFILE_SERVICE,
                    new Response.Listener<String>() {
                        @Override

                        public void onResponse(String response) {

                            try {

                                // Dismissed before the context check, so the dialog closes even
                                // when the screen has been left.
                                dismissPb();
                                // The screen was left while the update ran: nothing to show.
                                if (getContext() == null) return;

                                JSONObject resobj = new JSONObject(response);
                                Log.v("profileUpdateResponse", "= " + resobj.toString());

                                // For both code 14 and any other code, the server's "error" text
                                // is shown as a long toast. A missing key throws JSONException and
                                // shows nothing.
                                int responseid = resobj.getInt("error_code");

                                if (responseid == 14) {


                                    Toast.makeText(getContext(), resobj.getString("error"), Toast.LENGTH_LONG).show();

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
                    // Dismisses the dialog before the toast, and the toast appears only while a
                    // context exists.
                    dismissPb();
                    if (getContext() != null) showToast("Something went wrong, please try again");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Built when Volley sends the request, so the form's text at that moment is
                    // posted. Every editable value is trimmed.
                    Map<String, String> params = new HashMap<>();

                    params.put("api_token", sessionManager.getApiToken());
                    params.put("user_id", sessionManager.getUserId());
                    params.put("organiser_id", sessionManager.getOrgId());
                    // The email sent comes from the session, not from et_emailid, even though that
                    // field is required above.
                    params.put("email", sessionManager.getEmail());
                    params.put("phone", et_phoneNumber.getText().toString().trim());
                    params.put("first_name", et_firstname.getText().toString().trim());
                    params.put("last_name", et_lastname.getText().toString().trim());
                    params.put("country", et_country_name.getText().toString().trim());
                    params.put("address_line_1", et_address_lone.getText().toString().trim());
                    params.put("city", et_cityname.getText().toString().trim());
                    params.put("postcode", et_postcode.getText().toString().trim());
                    params.put("employer", et_employer.getText().toString().trim());
                    params.put("date_of_birth", et_dateofbirth.getText().toString().trim());
                    params.put("certificate_number", et_certificate.getText().toString().trim());
                    // Both password fields are always sent, empty when left blank.
                    params.put("new_password", et_newPassword.getText().toString().trim());
                    params.put("new_password_confirmation", et_confirmnewPassword.getText().toString().trim());


                    // only the keys are printed so the token and passwords stay out of the log
                    System.out.println("params" + params.keySet());
                    return params;
                }
            };
            // 10000 ms initial timeout, Volley's default retry count and backoff multiplier.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(postRequest);

        } else {
            dismissPb();
            Toast.makeText(getContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Relies on TTUtils.progressDialog being non-null, as after showPb.
     */
    public void dismissPb() {
        TTUtils.progressDialog.dismiss();
    }

    /**
     * Opens the TTUtils dialog that dismissPb later closes.
     */
    public void showPb() {
        TTUtils.showProgressDialog(getContext(), true);
    }

    /**
     * Short toast on the current context. The network callbacks check for a context before calling
     * it.
     */
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

}
