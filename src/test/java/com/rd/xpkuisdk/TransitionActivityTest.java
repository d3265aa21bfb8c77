/*
 * Opens TransitionActivity with a transition type and time in its Intent, and checks the result
 * the picker sets: the chosen type, the time shown by the seek bar, and the apply-to-all flag.
 * Each test builds the activity through open, clicks views, and reads the result code and Intent
 * from ShadowActivity. The seek bar and the time label show one value, and the pairs asserted here
 * (progress 50 for 800 ms, 70 for 1000 ms, 90 for 1200 ms, 100 for 1300 ms) all fit 300 ms plus 10
 * ms per step.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TransitionActivityTest {
    /**
     * The extras go under the keys the activity reads, and setup() takes it through create, start
     * and resume so its views are ready.
     */
    private static ActivityController<TransitionActivity> open(int type, int time) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransitionActivity.class);
        intent.putExtra("transition_type", type);
        intent.putExtra("transition_time", time);
        return Robolectric.buildActivity(TransitionActivity.class, intent).setup();
    }

    @Test
    public void choiceReturnsTypeTimeAndApplyToAll() {
        TransitionActivity activity = open(1, 800).get();
        SeekBar bar = activity.findViewById(R.id.seek_bar);
        // 800 ms shows as progress 50 and as 0.80 with the seconds suffix.
        assertEquals(50, bar.getProgress());
        assertEquals("0.80秒", ((TextView) activity.findViewById(R.id.time_text)).getText().toString());

        activity.findViewById(R.id.push).performClick();
        // Calling the listener directly acts as a user drag to progress 90, which gives 1200 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 90, true);
        activity.findViewById(R.id.apply_all_button).performClick();
        activity.findViewById(R.id.tv_ExtButtonRight).performClick();
        // The result is read after the main looper runs any work the button posted.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent data = shadow.getResultIntent();
        // Clicking push turns the type 1 that came in into 4 in the result.
        assertEquals(4, data.getIntExtra("transition_type", -2));
        assertEquals(1200, data.getIntExtra("transition_time", 0));
        assertTrue(data.getBooleanExtra("transition_apply_to_all", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noneDisablesTheDurationAndCloseCancels() {
        TransitionActivity activity = open(2, 1000).get();
        SeekBar bar = activity.findViewById(R.id.seek_bar);
        activity.findViewById(R.id.r_none).performClick();
        assertFalse(bar.isEnabled());
        assertEquals("0.00秒", ((TextView) activity.findViewById(R.id.time_text)).getText().toString());
        activity.findViewById(R.id.fade).performClick();
        assertTrue(bar.isEnabled());
        // Choosing fade afterwards brings back the 1000 ms the activity was opened with, at
        // progress 70.
        assertEquals(70, bar.getProgress());

        activity.findViewById(R.id.tv_ExtButtonLeft).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeApplyButtonTogglesTheDefault() {
        // Type -1 comes in, and the landscape layout has its own apply_button and apply views.
        TransitionActivity activity = open(-1, 1000).get();
        activity.findViewById(R.id.gradient).performClick();
        activity.findViewById(R.id.apply_button).performClick();
        activity.findViewById(R.id.apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One press on apply_button makes the result -1 even though gradient was chosen.
        assertEquals(-1, shadowOf(activity).getResultIntent().getIntExtra("transition_type", -2));

        activity = open(-1, 1000).get();
        activity.findViewById(R.id.gradient).performClick();
        activity.findViewById(R.id.apply_button).performClick();
        activity.findViewById(R.id.apply_button).performClick();
        activity.findViewById(R.id.apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second press undoes the first, so gradient's type 2 comes back.
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("transition_type", -2));
    }

    @Test
    public void returnedTimeIsTheTimeShown() {
        TransitionActivity activity = open(1, 700).get();
        assertEquals("0.70秒", ((TextView) activity.findViewById(R.id.time_text)).getText().toString());
        activity.findViewById(R.id.tv_ExtButtonRight).performClick();
        // With no drag, the returned time is the 700 ms the activity was opened with.
        assertEquals(700, shadowOf(activity).getResultIntent().getIntExtra("transition_time", 0));

        activity = open(1, 700).get();
        SeekBar bar = activity.findViewById(R.id.seek_bar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 100, true);
        // Progress 100 shows 1.30, and the returned time matches the label.
        assertEquals("1.30秒", ((TextView) activity.findViewById(R.id.time_text)).getText().toString());
        activity.findViewById(R.id.tv_ExtButtonRight).performClick();
        assertEquals(1300, shadowOf(activity).getResultIntent().getIntExtra("transition_time", 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wrappedLabelsStayInTheirRow() {
        TransitionActivity activity = open(1, 1000).get();
        View row = (View) activity.findViewById(R.id.fade).getParent();
        // Each label must sit at the top of its parent and end inside it, so wrapped text does not
        // grow past its row.
        for (int id : new int[] { R.id.r_default, R.id.fade, R.id.curtain_level }) {
            View label = activity.findViewById(id);
            assertEquals(0, label.getTop());
            assertTrue(label.getBottom() <= ((View) label.getParent()).getHeight());
        }
        assertTrue(row.getHeight() > 0);
    }
}
