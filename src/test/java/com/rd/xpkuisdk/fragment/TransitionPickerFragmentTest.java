package com.rd.xpkuisdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.transition.TransitionApng;
import com.rd.xpk.editor.transition.TransitionLeft;
import com.rd.xpkuisdk.MoreTransitionActivity;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.data.TransitionRepository;
import com.rd.xpkuisdk.util.ContextHolder;
import com.rd.xpkuisdk.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TransitionPickerFragmentTest {

    private static ImageObject clip(String name) {
        VideoObject clip = new VideoObject("/sdcard/" + name, 5000, 640, 360);
        clip.setClipRange(0, 5000);
        return clip;
    }

    @Test
    public void eachGapGetsAType_randomFillsAll_moreOffersTheDownloadedOne() throws Exception {
        ContextHolder.init(RuntimeEnvironment.getApplication());
        ContextHolder.markTutorialShown();
        FileUtil.deleteDir(new File(TransitionRepository.getRoot()));
        PanelHost host = Robolectric.buildActivity(PanelHost.class).setup().get();
        host.clips.add(clip("a.mp4"));
        host.clips.add(clip("b.mp4"));
        host.clips.add(clip("c.mp4"));
        TransitionPickerFragment fragment = new TransitionPickerFragment();
        host.getFragmentManager().beginTransaction().add(PanelHost.CONTAINER, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View root = fragment.getView();
        LinearLayout slots = (LinearLayout) root.findViewById(R.id.media_list_container);
        LinearLayout types = (LinearLayout) root.findViewById(R.id.transition_list_container);
        // clip, gap, clip, gap, clip; "more", "none" and the seven built-in types
        assertEquals(5, slots.getChildCount());
        assertEquals(9, types.getChildCount());

        // The second gap takes "left push": its two clips and the transition go to the preview.
        slots.getChildAt(3).performClick();
        types.getChildAt(5).performClick();
        assertEquals(3, host.applied.size());
        assertTrue(host.applied.get(2) instanceof TransitionLeft);
        assertEquals(host.getString(R.string.transition_left),
                ((TextView) slots.getChildAt(3).findViewById(R.id.transition_slot_title)).getText().toString());
        fragment.saveState();
        assertEquals(1, fragment.getTransitions().size());

        // Random gives every gap a real transition.
        root.findViewById(R.id.random_transition).performClick();
        fragment.saveState();
        assertEquals(2, fragment.getTransitions().size());

        // "More" opens the more-transitions screen; what it downloads is offered and applied.
        types.getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MoreTransitionActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(255, started.requestCode);
        FileUtil.unzip(new File("stubs/material/transition/heart.zip").getAbsolutePath(), TransitionRepository.getRoot());
        fragment.onActivityResult(255, Activity.RESULT_OK, new Intent().putExtra("checkTransDes", "心形"));
        assertEquals(10, types.getChildCount());
        assertTrue(host.applied.get(2) instanceof TransitionApng);
        assertNotNull(host.applied.get(2));
    }
}
