package com.rd.xpkuisdk;

import com.rd.xpkuisdk.ui.LoadingDialog;

/** Cancel listener of the clip export's progress dialog: closes the dialog. */
final class ExportCancelListener implements LoadingDialog.CancelListener {
    private final ExportCallback callback;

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
