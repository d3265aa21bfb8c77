/*
 * Checks LoadingDialog both as DialogHelper.showLoadingDialog builds it and as built by its own
 * constructor. With a CancelListener, the close button and back each call the listener once and
 * the dialog stays open; without one, back dismisses it. Progress is shown as a percent with one
 * decimal and is also set on the bar, and an empty message hides the message row.
 */
package com.rd.xpkuisdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rd.xpkuisdk.ResourceIds;
import com.rd.xpkuisdk.utils.DialogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    /**
     * A one-element array lets the anonymous listener raise a count the test can read.
     */
    private final int[] cancels = new int[1];
    private final LoadingDialog.CancelListener listener = new LoadingDialog.CancelListener() {
        @Override
        public void onCancel() {
            cancels[0]++;
        }
    };

    @Test
    public void showsMessageAndPercentAndCloseAsksTheCancelListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = DialogHelper.showLoadingDialog(activity, "导出中", listener);
        // 333 is above the range, yet the percent reads 100.0%, so the shown value stops at 100.
        dialog.setProgress(333);
        TextView message = (TextView) dialog.findViewById(ResourceIds.Id.loadingMessage);
        assertEquals("导出中", message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("100.0%", ((TextView) dialog.findViewById(ResourceIds.Id.loadingPercent)).getText().toString());
        // 40 shows as 40.0% and also sets the bar's progress to 40.
        dialog.setProgress(40);
        assertEquals("40.0%", ((TextView) dialog.findViewById(ResourceIds.Id.loadingPercent)).getText().toString());
        assertEquals(40, ((ProgressBar) dialog.findViewById(ResourceIds.Id.loadingProgress)).getProgress());

        // Close and back give two listener calls, and the dialog is still showing, so with a
        // listener set, closing is left to the listener.
        dialog.findViewById(ResourceIds.Id.loadingClose).performClick();
        dialog.onBackPressed();
        assertEquals(2, cancels[0]);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void withoutListenerBackClosesAndEmptyMessageHidesItsRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = new LoadingDialog(activity);
        // An empty message must hide its row with GONE, not just show an empty text.
        dialog.setMessage("");
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(ResourceIds.Id.loadingMessage).getVisibility());
        dialog.onBackPressed();
        // The main looper is idled so any posted dismiss work has run before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
