/*
 * Drives EditPreviewActivity, the clip list editor, through the extras it exchanges with the main
 * editor and its sub-screens. openFromEditor builds the launch Intent with lists that run in
 * parallel by clip index: media, AddItem transitions and VideoOb entries. Each test acts on the
 * DraggableGridView or the toolbar buttons, and answers each started sub-screen through
 * receiveResult as if it had returned RESULT_OK. The result Intent must keep the parallel lists
 * the same length and in step with the new clip order. Further tests cover rendering a clip into a
 * new file, the host-entry path that forwards to VideoEditActivity, and the discard prompt on
 * back.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.model.VideoOb;
import com.rd.xpkuisdk.ui.AddItem;
import com.rd.xpkuisdk.ui.DraggableGridView;
import com.rd.xpkuisdk.util.ContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class EditPreviewActivityTest {
    /**
     * JUnit builds a new test instance per method, so these clips are fresh in each test. The
     * picture has duration 0, and all three are 640 wide.
     */
    private final VideoObject first = new VideoObject("/sdcard/first.mp4", 6000, 640, 360);
    private final VideoObject second = new VideoObject("/sdcard/second.mp4", 4000, 640, 360);
    private final ImageObject picture = new ImageObject("/sdcard/picture.jpg", 0, 640, 480);

    @Before
    public void setUp() {
        // Both ContextHolder and the editor are initialised before any activity is built.
        ContextHolder.init(RuntimeEnvironment.getApplication());
        EnhanceVideoEditor.init(RuntimeEnvironment.getApplication(), "1.0", "1.0", "com.rd.xpkuisdk", "");
    }

    /**
     * A new list on every call, although the clip objects inside it are the shared fields.
     */
    private ArrayList<MediaObject> clips() {
        return new ArrayList<MediaObject>(Arrays.asList(first, second, picture));
    }

    /** Opens the clip editor with the Intent that VideoEditActivity sends as request 1. */
    private static EditPreviewActivity openFromEditor(ArrayList<MediaObject> clips) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPreviewActivity.class);
        ArrayList<AddItem> addItems = new ArrayList<>();
        // One AddItem per clip keeps the transition list the same length as the media list.
        for (int i = 0; i < clips.size(); i++) {
            addItems.add(new AddItem());
        }
        intent.putExtra("extra_additem_list", addItems);
        intent.putExtra("extra_media_list", clips);
        // Proportion 0 with status 0. The host-entry test, which presses the proportion button,
        // reports status 1 and proportion 1.0 instead.
        intent.putExtra("extra_media_proportion", 0.0F);
        intent.putExtra("extra_mediaob_list", new ArrayList<VideoOb>());
        intent.putExtra("edit_proportion_status", 0);
        intent.putExtra("xpk_all_media_mute", false);
        // setup() runs the activity through create, start and resume, so its views exist when the
        // test reads them.
        return Robolectric.buildActivity(EditPreviewActivity.class, intent).setup().get();
    }

    private static void select(EditPreviewActivity activity, int index) {
        DraggableGridView grid = activity.findViewById(R.id.edit_preview_grid);
        // The position and id passed are both the index.
        grid.performItemClick(grid.getChildAt(index), index, index);
    }

    /** A long press on one grid cell, released over another. */
    private static void drag(EditPreviewActivity activity, int from, int to) {
        // All three events share down time t. The 1000 ms of idle between down and move makes the
        // press long enough for the grid to start a drag, and the move and up over the target drop
        // the cell there.
        DraggableGridView grid = activity.findViewById(R.id.edit_preview_grid);
        View source = grid.getChildAt(from), target = grid.getChildAt(to);
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                source.getLeft() + source.getWidth() / 2f, source.getTop() + source.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        float x = target.getLeft() + target.getWidth() / 2f, y = target.getTop() + target.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x, y, 0));
        // Runs any work the drop posted before the test reads the new order.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button and answers the screen it opens with RESULT_OK and the data. */
    private static void answer(EditPreviewActivity activity, int button, Class<?> screen, Intent data) {
        // getNextStartedActivity removes the Intent it returns, so each call sees the next screen
        // started. The class check makes sure the expected sub-screen is the one being answered.
        activity.findViewById(button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
    }

    /**
     * A 1024-byte file registered as a 5000 ms, 640x360 video, so createMediaObject and the picker
     * path treat it as a video.
     */
    private static String sampleVideo(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[1024]);
        out.close();
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        return file.getPath();
    }

    @Test
    public void editsTheClipsAndReturnsTheLists() throws IOException {
        EditPreviewActivity activity = openFromEditor(clips());
        // Dropping cell 0 on cell 1 swaps the two videos, and the picture stays third.
        drag(activity, 0, 1);
        assertEquals(Arrays.asList(second, first, picture), activity.mediaObjects);

        // trim the first video, now second in the list
        select(activity, 1);
        // Index 1 now holds first, so the trim screen is opened for it, as the path check shows.
        activity.findViewById(R.id.edit_trim).performClick();
        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrimMediaActivity.class.getName(), trim.getComponent().getClassName());
        // The trim screen gets the selected clip under intercept_media_objects, and the edited
        // clip comes back under the same key.
        VideoObject trimmed = trim.getParcelableExtra("intercept_media_objects");
        assertEquals(first.getPath(), trimmed.getPath());
        trimmed.setClipRange(1000, 3000);
        shadowOf(activity).receiveResult(trim, Activity.RESULT_OK,
                new Intent().putExtra("intercept_media_objects", trimmed));

        // the transition into it
        Intent transition = new Intent().putExtra("transition_type", 3).putExtra("transition_time", 800);
        // Type 3 at 800 ms; the result below shows it stored at index 1, the slot of the clip it
        // leads into.
        answer(activity, R.id.edit_transition, TransitionActivity.class, transition);

        // crop it
        activity.findViewById(R.id.edit_crop).performClick();
        // The crop screen gets the same clip under video_info_key.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropVideoVerActivity.class.getName(), crop.getComponent().getClassName());
        VideoObject cropped = crop.getParcelableExtra("video_info_key");
        // One rect entry added at 1000 ms, which comes back as a rect count of 1.
        cropped.addRectEntry(new Rect(0, 0, 360, 360), 1000);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("video_info_key", cropped));

        // delete the picture
        select(activity, 2);
        activity.findViewById(R.id.edit_delete).performClick();

        // add a video from the picker after the selected clip
        Intent picked = new Intent().putStringArrayListExtra("媒体地址列表",
                new ArrayList<>(Arrays.asList(sampleVideo("added.mp4"))));
        // After the picture is deleted, the added video fills the third place.
        answer(activity, R.id.edit_add, SelectMediaActivity.class, picked);
        assertEquals(3, activity.mediaObjects.size());

        // The right title button confirms, finishing with RESULT_OK and the lists.
        activity.findViewById(R.id.tv_ExtButtonRight).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        ArrayList<MediaObject> list = result.getParcelableArrayListExtra("extra_media_list");
        assertEquals(3, list.size());
        assertEquals(second.getPath(), list.get(0).getPath());
        assertEquals(first.getPath(), list.get(1).getPath());
        // The trim range set earlier survives into the result for the clip that moved to index 1.
        assertEquals(1000, list.get(1).getClipStart());
        assertEquals(3000, list.get(1).getClipEnd());
        assertEquals(1, ((VideoObject) list.get(1)).getRectCount());
        assertTrue(list.get(2).getPath().endsWith("added.mp4"));
        ArrayList<AddItem> addItems = result.getParcelableArrayListExtra("extra_additem_list");
        assertEquals(3, addItems.size());
        // The transition chosen for the clip at index 1 is still at index 1 after the reorder, the
        // delete and the add.
        assertEquals(3, addItems.get(1).type);
        assertEquals(800, addItems.get(1).duration);
        ArrayList<VideoOb> videoObs = result.getParcelableArrayListExtra("extra_mediaob_list");
        // One VideoOb per clip, although the launch Intent sent an empty list.
        assertEquals(3, videoObs.size());
        assertEquals(0, result.getIntExtra("edit_proportion_status", -1));
    }

    @Test
    public void aTransitionAppliedToAllGoesIntoEveryClipButTheFirst() {
        EditPreviewActivity activity = openFromEditor(clips());
        // The picture at index 2 is selected, but apply-to-all sets the transition for every clip
        // regardless.
        select(activity, 2);
        Intent transition = new Intent().putExtra("transition_type", 5).putExtra("transition_time", 600)
                .putExtra("transition_apply_to_all", true);
        answer(activity, R.id.edit_transition, TransitionActivity.class, transition);
        activity.findViewById(R.id.tv_ExtButtonRight).performClick();
        ArrayList<AddItem> addItems = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("extra_additem_list");
        // The first clip keeps type -1; from index 1 on, each entry has type 5 and 600 ms.
        assertEquals(-1, addItems.get(0).type);
        for (int i = 1; i < 3; i++) {
            assertEquals(5, addItems.get(i).type);
            assertEquals(600, addItems.get(i).duration);
        }
    }

    @Test
    public void renderPutsTheClipsNewFileInItsPlace() throws IOException {
        // A probed video with a real file, which the render step reads.
        VideoObject video = (VideoObject) EnhanceVideoEditor.createMediaObject(sampleVideo("source.mp4"));
        EditPreviewActivity activity = openFromEditor(new ArrayList<MediaObject>(Arrays.asList(video, picture)));
        activity.findViewById(R.id.edit_render).performClick();
        // Polls up to 50 times, advancing the looper 100 ms each time, until the activity reports
        // the export finished.
        for (int i = 0; i < 50 && !activity.exportFinished; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(activity.exportFinished);
        MediaObject rendered = activity.mediaObjects.get(0);
        // The rendered clip points at a new existing file whose path contains "reverse", with the
        // source's duration.
        assertTrue(rendered.getPath().contains("reverse"));
        assertTrue(new File(rendered.getPath()).exists());
        assertEquals(video.getDuration(), rendered.getDuration());
        // The new clip replaces the old one in three places: mediaObjects, the adapter's items and
        // its VideoOb entry. videoObs still has one entry per clip.
        assertEquals(rendered, activity.adapter.getItems().get(0));
        assertEquals(rendered, EditPreviewActivity.findVideoOb(activity, rendered).item);
        assertEquals(2, activity.videoObs.size());
    }

    @Test
    public void asTheHostsEntryConfirmOpensTheEditorInItsPlace() {
        // Only the media list and temp_file are given. With no AddItem or VideoOb list, the
        // activity is being used as the host's entry point.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPreviewActivity.class);
        intent.putExtra("extra_media_list", clips());
        intent.putExtra("temp_file", first.getPath());
        EditPreviewActivity activity = Robolectric.buildActivity(EditPreviewActivity.class, intent).setup().get();

        // The proportion button changes the status to 1 and the proportion to 1.0, as the
        // forwarded extras show.
        activity.findViewById(R.id.edit_proportion).performClick();
        activity.findViewById(R.id.edit_save).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        // FLAG_ACTIVITY_FORWARD_RESULT makes the editor's result go to whoever started this
        // activity, which then finishes.
        assertTrue((editor.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        // All three lists are built with one entry per clip, even though the launch Intent carried
        // only the media list.
        assertEquals(3, editor.getParcelableArrayListExtra("extra_media_list").size());
        assertEquals(3, editor.getParcelableArrayListExtra("extra_additem_list").size());
        assertEquals(3, editor.getParcelableArrayListExtra("extra_mediaob_list").size());
        assertEquals(1, editor.getIntExtra("edit_proportion_status", -1));
        assertEquals(1.0F, editor.getFloatExtra("extra_media_proportion", 0), 0);
        assertFalse(editor.getBooleanExtra("xpk_all_media_mute", true));
        // temp_file is passed on unchanged.
        assertEquals(first.getPath(), editor.getStringExtra("temp_file"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeavesAtOnceOnlyWhenNothingChanged() {
        EditPreviewActivity unchanged = openFromEditor(clips());
        // With nothing changed, back finishes at once with RESULT_CANCELED and shows no prompt.
        unchanged.findViewById(R.id.tv_ExtButtonLeft).performClick();
        assertTrue(unchanged.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).getResultCode());

        EditPreviewActivity changed = openFromEditor(clips());
        // Delete with no clip selected still counts as a change, so back shows the discard prompt
        // instead of finishing.
        changed.findViewById(R.id.edit_delete).performClick();
        changed.findViewById(R.id.tv_ExtButtonLeft).performClick();
        assertFalse(changed.isFinishing());
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(dialog);
        assertEquals(changed.getString(R.string.edit_discard_prompt), dialog.getMessage().toString());
        // The positive button confirms the discard. Idling runs the work it posts, and then the
        // activity finishes with RESULT_CANCELED.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(changed).getResultCode());
    }
}
