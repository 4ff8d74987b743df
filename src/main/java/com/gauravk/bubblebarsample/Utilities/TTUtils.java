/*
 * Builds, configures and shows a ProgressDialog, then stores it in a static field. Each call
 * replaces the reference, so only the latest dialog can be reached through progressDialog.
 */
package com.gauravk.bubblebarsample.Utilities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog every screen shows while a request runs. It is kept here so that the
 * screen's dismissPb can close it when the answer arrives.
 */
public class TTUtils {

    public static Dialog progressDialog;

    public static void showProgressDialog(Context context, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(cancelable);
        dialog.show();
        progressDialog = dialog;
    }
}
