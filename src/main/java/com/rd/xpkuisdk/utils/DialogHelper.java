package com.rd.xpkuisdk.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.rd.xpkuisdk.ui.LoadingDialog;

/**
 * The SDK's dialogs: alerts with one or two buttons, short messages, and one shared loading
 * dialog that showLoading opens and dismissLoading closes.
 */
public final class DialogHelper {
    private static LoadingDialog loadingDialog;
    private static Dialog lastDialog;

    private DialogHelper() {
    }

    /** An alert with the message and an OK button, not shown yet. */
    public static Dialog createDialog(Context context, int messageRes, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, listener).create();
    }

    /**
     * An alert, not shown yet, with up to two buttons: a null text leaves a button out. It is kept
     * until releaseDialog.
     */
    public static Dialog createDialog(Context context, String title, String message,
                                      String negativeText, DialogInterface.OnClickListener negativeListener,
                                      String positiveText, DialogInterface.OnClickListener positiveListener,
                                      boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        lastDialog = builder.create();
        return lastDialog;
    }

    public static void releaseDialog() {
        lastDialog = null;
    }

    /** Shows an alert with two buttons. */
    public static Dialog showAlert(Context context, String title, String message,
                                   String negativeText, DialogInterface.OnClickListener negativeListener,
                                   String positiveText, DialogInterface.OnClickListener positiveListener) {
        Dialog dialog = createDialog(context, title, message, negativeText, negativeListener, positiveText,
                positiveListener, true);
        dialog.show();
        return dialog;
    }

    /** Shows an alert whose OK button calls the listener. */
    public static Dialog showAlert(Context context, int titleRes, int messageRes,
                                   DialogInterface.OnClickListener listener) {
        Dialog dialog = new AlertDialog.Builder(context).setTitle(titleRes).setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, listener).create();
        dialog.show();
        return dialog;
    }

    /** Shows an alert with an OK button and the icon (0 for none). */
    public static Dialog showAlert(Context context, int titleRes, int messageRes, int iconRes) {
        Dialog dialog = new AlertDialog.Builder(context).setTitle(titleRes).setMessage(messageRes).setIcon(iconRes)
                .setPositiveButton(android.R.string.ok, null).create();
        dialog.show();
        return dialog;
    }

    /**
     * A short message as a toast, the title (if any) above it; a duration of Toast.LENGTH_LONG or
     * of 3000 ms and more shows it longer.
     */
    public static void showMessage(Context context, String title, String message, int duration) {
        String text = TextUtils.isEmpty(title) ? message : title + "\n" + message;
        Toast.makeText(context, text,
                duration == Toast.LENGTH_LONG || duration >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** As showMessage with string resources; a title of 0 means none. */
    public static void showMessage(Context context, int titleRes, int messageRes, int duration) {
        showMessage(context, titleRes == 0 ? null : context.getString(titleRes), context.getString(messageRes), duration);
    }

    public static LoadingDialog showLoading(Context context, int messageRes) {
        return showLoading(context, context.getString(messageRes));
    }

    public static LoadingDialog showLoading(Context context, String message) {
        return showLoading(context, message, false, null);
    }

    /** Shows the shared loading dialog with the message, replacing one already open. */
    public static LoadingDialog showLoading(Context context, String message, boolean cancelable,
                                            DialogInterface.OnCancelListener cancelListener) {
        dismissLoading();
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(message);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setOnCancelListener(cancelListener);
        loadingDialog.show();
        return loadingDialog;
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /** Shows a progress dialog with the message, whose close button and back key ask the listener. */
    public static LoadingDialog showLoadingDialog(Context context, String message,
                                                  LoadingDialog.CancelListener listener) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(message);
        dialog.setCancelListener(listener);
        dialog.show();
        return dialog;
    }
}
