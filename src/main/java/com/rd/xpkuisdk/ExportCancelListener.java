package com.rd.xpkuisdk;

import com.rd.xpkuisdk.ui.LoadingDialog;

/** Close button of the clip export's progress dialog: closes the dialog. */
final class ExportCancelListener implements LoadingDialog.CancelListener {
    final ExportCallback callback;

    ExportCancelListener(ExportCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel() {
        if (callback.progressDialog != null) {
            callback.progressDialog.dismiss();
        }
    }
}
