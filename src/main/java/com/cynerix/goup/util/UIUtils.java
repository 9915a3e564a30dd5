/*
 * Keeps at most one progress dialog in a static field: showDialog replaces it and hideDialog
 * dismisses it. showAlert shows a one-button alert that closes itself.
 */
package com.cynerix.goup.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.cynerix.adao.go.R;

/**
 * The progress dialog, one at a time, and alerts.
 */
public class UIUtils {
    private static ProgressDialog progressDialog;

    /**
     * Replaces any progress dialog already shown.
     */
    public static void showDialog(Context context, int msg) {
        hideDialog();
        // The two final arguments make it indeterminate and not cancelable, so it stays up until
        // hideDialog runs.
        progressDialog = ProgressDialog.show(context, null, context.getText(msg), true, false);
    }

    public static void hideDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes a second hideDialog do nothing.
            progressDialog = null;
        }
    }

    public static void showAlert(int title, int msg, Context context) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(R.string.ok, null).show();
    }
}
