/*
 * Shows a centred modal progress box with an optional message, a progress bar, a percent label and
 * a close icon. Each setter stores its value in a field and also pushes it to the views when they
 * exist, so callers may configure the dialog before it is shown. onCreate then inflates the layout
 * and replays the stored message, indeterminate mode and progress. The close icon and the back key
 * both call the CancelListener when one is set; only when there is no listener does the back key
 * fall back to the default Dialog handling.
 */
package com.rd.xpkuisdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rd.xpkuisdk.ResourceIds;

import java.math.BigDecimal;

/**
 * 加载提示框
 *
 */
public final class LoadingDialog extends Dialog {

    public interface CancelListener {
        void onCancel();
    }

    private TextView titleView;
    private ProgressBar progressBar;
    private TextView percentText;
    private ImageView closeButton;
    private String message;
    private boolean indeterminate;
    /**
     * Upper bound for progress; it starts at 100, and complete() raises it to 1000.
     */
    private int max = 100;
    private int progress = 0;
    private CancelListener cancelListener = null;

    public LoadingDialog(Context context) {
        super(context, ResourceIds.Style.loadingDialog);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(ResourceIds.Layout.loadingDialog, null);
        titleView = (TextView) rootView.findViewById(ResourceIds.Id.loadingMessage);
        progressBar = (ProgressBar) rootView.findViewById(ResourceIds.Id.loadingProgress);
        percentText = (TextView) rootView.findViewById(ResourceIds.Id.loadingPercent);
        closeButton = (ImageView) rootView.findViewById(ResourceIds.Id.loadingClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // 关闭按钮
                if (cancelListener != null) {
                    // Without a listener the close icon does nothing.
                    cancelListener.onCancel();
                }
            }
        });
        setMessage(message);
        setContentView(rootView);
        setIndeterminate(indeterminate);
        // The bar and the percent label are written only when the bar is determinate.
        if (!indeterminate) {
            setProgress(progress);
        }
        super.onCreate(savedInstanceState);
        // Gravity is set after super.onCreate and applied through onWindowAttributesChanged, which
        // keeps the window in the middle of the screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        onWindowAttributesChanged(lp);
    }

    public final void setCancelListener(CancelListener listener) {
        cancelListener = listener;
    }

    @Override
    public final void onBackPressed() {
        // 返回键
        if (cancelListener != null) {
            // The dialog stays open here; the listener has to dismiss it if that is wanted.
            cancelListener.onCancel();
        } else {
            super.onBackPressed();
        }
    }

    public final void setMessage(String msg) {
        message = msg;
        if (titleView != null) {
            titleView.setText(msg);
            // A null or empty message sets the title to GONE, so it takes no space in the layout.
            titleView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        }
    }

    public final void setIndeterminate(boolean v) {
        indeterminate = v;
        if (progressBar != null) {
            progressBar.setIndeterminate(v);
        }
    }

    public final void complete() {
        // Switches to a scale of 1000 and redraws the current progress value on that scale; later
        // setProgress calls are clamped to 0..1000.
        max = 1000;
        setProgress(progress);
    }

    public final void setProgress(int v) {
        // Clamps the value to 0..max first; with max 100, an input of 150 becomes 100 and -5
        // becomes 0.
        progress = Math.max(0, Math.min(max, v));
        if (progressBar != null) {
            progressBar.setMax(max);
            progressBar.setProgress(progress);
            // The percent is rounded half-up to one decimal place, so 45 of 100 shows "45.0%".
            // percentText is assumed to be non-null here because onCreate sets it together with
            // progressBar.
            double p = new BigDecimal(progress / (double) max * 100).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            percentText.setText(p + "%");
        }
    }

    /** Shows the stored progress again, in case the views were made after it was set. */
    public final void refreshProgress() {
        setProgress(progress);
    }
}
