/*
 * Drives VideoEditActivity under Robolectric with two videos of 3 s and 2 s and a 4 s image,
 * checking the preview, the export and each editing tool. open builds the clips and the Intent,
 * runs the activity and lets its start-up work run. Tests then tap views, idle the main looper,
 * and read the preview player, the shared TimelineState or the result Intent. The export finishes
 * outside the main looper, so awaitFinish sleeps and idles in turns until the activity finishes.
 * TimelineState and some static fields persist between tests, so tests that depend on them set
 * them first.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.rd.xpkuisdk.EditorFixture.await;
import static com.rd.xpkuisdk.EditorFixture.idle;
import static com.rd.xpkuisdk.EditorFixture.startEngine;
import static com.rd.xpkuisdk.EditorFixture.tap;
import static com.rd.xpkuisdk.EditorFixture.video;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.materialserver.MaterialServer;
import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.transition.TransitionLeft;
import com.rd.xpkuisdk.fragment.DoodleFragment;
import com.rd.xpkuisdk.fragment.FilterCategoryFragment;
import com.rd.xpkuisdk.fragment.MusicPanelFragment;
import com.rd.xpkuisdk.fragment.MvListFragment;
import com.rd.xpkuisdk.fragment.RecordFragment;
import com.rd.xpkuisdk.fragment.ThemeListFragment;
import com.rd.xpkuisdk.fragment.TransitionPickerFragment;
import com.rd.xpkuisdk.manager.ExportConfiguration;
import com.rd.xpkuisdk.manager.UIConfiguration;
import com.rd.xpkuisdk.model.VideoOb;
import com.rd.xpkuisdk.theme.MatrixHolder;
import com.rd.xpkuisdk.ui.AddItem;
import com.rd.xpkuisdk.ui.DraggableGridView;
import com.rd.xpkuisdk.ui.LoadingDialog;
import com.rd.xpkuisdk.ui.ProgressView;
import com.rd.xpkuisdk.util.ContextHolder;
import com.rd.xpkuisdk.util.PathUtil;
import com.rd.xpkuisdk.utils.FileUtil;
import com.rd.xpkuisdk.utils.TimeFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEditActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        startEngine();
    }

    /**
     * Writes a blank 320 × 180 PNG into the cache dir, for use as an image clip.
     */
    private File image(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Two videos (3 s and 2 s) and an image (4 s), as XpkSdk.startEditWithPaths hands them over. */
    private VideoEditActivity open(ExportConfiguration export, UIConfiguration ui) throws IOException {
        return open(export, ui, null);
    }

    /** The same clips with the gaps the clip editor returns. */
    private VideoEditActivity open(ExportConfiguration export, UIConfiguration ui, ArrayList<AddItem> gaps)
            throws IOException {
        // The configuration belongs to XpkSdk as a whole and is set before the activity is built,
        // so it is the one the editor starts with.
        XpkSdk.getConfig().setConfigurations(export, ui);
        ArrayList<MediaObject> list = new ArrayList<>();
        for (File file : new File[] {video("a.mp4", 3000), video("b.mp4", 2000), image("c.png")}) {
            list.add(EnhanceVideoEditor.createMediaObject(file.getPath()));
        }
        Intent intent = new Intent(app, VideoEditActivity.class);
        intent.putParcelableArrayListExtra("extra_media_list", list);
        // Without gaps the extra is left out of the Intent altogether; a gap list holds one entry
        // per clip.
        if (gaps != null) {
            intent.putParcelableArrayListExtra("extra_additem_list", gaps);
        }
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        idle(500);
        return activity;
    }

    private static UIConfiguration.Builder ui() {
        return new UIConfiguration.Builder().setEnableMV(false);
    }

    /**
     * Dispatches one touch at x on the view's vertical centre and recycles the event after
     * dispatch.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Runs the main looper until the activity finishes, while the export thread works. */
    private static void awaitFinish(Activity activity) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s; idling the looper in each round delivers what the
        // export thread posts back.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the editor did not finish", activity.isFinishing());
    }

    @Test
    public void previewPlaysPausesSeeksAndGoesFullScreenWithTheDefaultSoundtrack() throws Exception {
        // Clearing the background audio first makes the editor pick a bundled soundtrack again.
        TimelineState.getInstance().releaseBackgroundAudio();
        VideoEditActivity activity = open(new ExportConfiguration.Builder().build(), ui().build());
        EnhancePlaybackView player = activity.findViewById(R.id.playbackView);
        // 9000 ms is 3000 + 2000 for the videos plus 4000 for the image.
        assertEquals(9000, player.getDuration());
        assertTrue(player.isPlaying());

        // a random bundled soundtrack became the background music
        AudioObject music = TimelineState.getInstance().getBackgroundAudio();
        assertNotNull(music);
        assertTrue(music.getPath(), music.getPath().endsWith("1.mp3") || music.getPath().endsWith("2.mp3"));
        assertTrue(new File(music.getPath()).length() > 0);
        // the music panel names it
        assertEquals(music.getPath().endsWith("1.mp3") ? "轻快" : "舒缓",
                ((TextView) activity.findViewById(R.id.track_name)).getText().toString());

        // a tap on the preview pauses
        player.performClick();
        assertFalse(player.isPlaying());

        // dragging across the preview seeks through the whole duration (half the width, half of it)
        int start = player.getCurrentPosition();
        ProgressView progress = activity.findViewById(R.id.progressView);
        int width = progress.getWidth();
        assertTrue(width > 0);
        // The finger goes down at 0 and comes up at half the width, so the position moves by half
        // of 9000 ms, 4500, from where the pause left it.
        touch(progress, MotionEvent.ACTION_DOWN, 0);
        touch(progress, MotionEvent.ACTION_MOVE, width / 4f);
        touch(progress, MotionEvent.ACTION_MOVE, width / 2f);
        touch(progress, MotionEvent.ACTION_UP, width / 2f);
        idle(100);
        assertEquals(start + 4500, player.getCurrentPosition(), 50);
        assertEquals(TimeFormat.format(player.getCurrentPosition(), true),
                ((TextView) activity.findViewById(R.id.currentTimeText)).getText().toString());
        // Seeking by drag keeps a paused preview paused.
        assertFalse(player.isPlaying());

        // full screen hides the header and the tools; back brings them again
        activity.findViewById(R.id.btnFullScreen).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.headerBar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottomLayout).getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.headerBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomLayout).getVisibility());
    }

    @Test
    public void saveExportsTheCompositionWithItsWatermarkAndReturnsItsPath() throws Exception {
        VideoEditActivity activity = open(new ExportConfiguration.Builder().setEnableWatermark(true).build(), ui().build());
        activity.findViewById(R.id.btnRight).performClick();
        awaitFinish(activity);
        // the export showed its loading dialog and closed it again
        LoadingDialog loading = null;
        // The last LoadingDialog among the shown dialogs is the one the export opened.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingDialog) {
                loading = (LoadingDialog) dialog;
            }
        }
        assertNotNull(loading);
        assertFalse(loading.isShowing());

        assertEquals(0, shadowOf(activity).getResultCode());
        // The exported file's path comes back under this extra key.
        String path = shadowOf(activity).getResultIntent().getStringExtra("\u7f16\u8f91\u8fd4\u56de\u5a92\u4f53\u5730\u5740");
        assertTrue(new File(path).length() > 0);
        MediaObject exported = EnhanceVideoEditor.createMediaObject(path);
        // The export keeps the full 9000 ms of the composition.
        assertEquals(9000, exported.getDuration());
        // the bundled watermark was copied out of the assets for the export
        assertTrue(new File(PathUtil.getAssetCachePath("", "watermark.png")).length() > 0);
    }

    @Test
    public void crossFadesChosenForTheGapsOverlapTheClipsInPreviewAndExport() throws Exception {
        // One gap entry per clip; the second and third entries take type 2 for 1000 ms.
        ArrayList<AddItem> gaps = new ArrayList<>();
        gaps.add(new AddItem());
        gaps.add(new AddItem(2, 1000));
        gaps.add(new AddItem(2, 1000));
        VideoEditActivity activity = open(new ExportConfiguration.Builder().build(), ui().build(), gaps);
        EnhancePlaybackView player = activity.findViewById(R.id.playbackView);
        // Each of the two 1000 ms cross-fades overlaps its neighbouring clips, so the duration is
        // 9000 - 2 × 1000 = 7000 ms.
        assertEquals(7000, player.getDuration());

        activity.findViewById(R.id.btnRight).performClick();
        awaitFinish(activity);
        String path = shadowOf(activity).getResultIntent().getStringExtra("\u7f16\u8f91\u8fd4\u56de\u5a92\u4f53\u5730\u5740");
        assertEquals(7000, EnhanceVideoEditor.createMediaObject(path).getDuration());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheSaveTextExportsToo() throws Exception {
        VideoEditActivity activity = open(new ExportConfiguration.Builder().build(), ui().build());
        assertTrue(activity.isPlaying());
        activity.findViewById(R.id.saveTextLand).performClick();
        awaitFinish(activity);
        assertEquals(0, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("\u7f16\u8f91\u8fd4\u56de\u5a92\u4f53\u5730\u5740");
        assertTrue(new File(path).length() > 0);
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeBackFromTheMusicListReturnsToTheEditor() throws Exception {
        VideoEditActivity activity = open(new ExportConfiguration.Builder().build(), ui().setMusicLayoutType(1).build());
        activity.findViewById(R.id.btnMusicLand).performClick();
        idle(500);
        // The music list covers the landscape save text while it is open.
        assertFalse(activity.findViewById(R.id.saveTextLand).isShown());
        activity.onBackPressed();
        idle(300);
        assertTrue(activity.findViewById(R.id.saveTextLand).isShown());
    }

    @Test
    public void overTheLimitTheEditorAsksBeforeExportingTheCutComposition() throws Exception {
        // A 4000 ms limit is shorter than the 9000 ms composition, so saving asks first.
        VideoEditActivity activity = open(new ExportConfiguration.Builder().setVideoMaxDuration(4000).build(), ui().build());
        // a push chosen in the transition picker for the second gap
        activity.findViewById(R.id.rbTransition).performClick();
        idle(500);
        TransitionPickerFragment picker = (TransitionPickerFragment) panel(activity);
        ((LinearLayout) picker.getView().findViewById(R.id.media_list_container)).getChildAt(3).performClick();
        ((LinearLayout) picker.getView().findViewById(R.id.transition_list_container)).getChildAt(5).performClick();
        confirm(activity);
        Transition push = (Transition) picker.getTransitions().get(0);
        // a caption that ends inside the limit and one that ends past it
        SubtitleEffectsObject inside = new SubtitleEffectsObject(320, 180);
        inside.setTimelineRange(1000, 3000);
        SubtitleEffectsObject past = new SubtitleEffectsObject(320, 180);
        // This caption starts at 3000 but ends at 6000, past the 4000 limit, so the cut export
        // leaves it out.
        past.setTimelineRange(3000, 6000);
        TimelineState.getInstance().setSubtitles(new ArrayList<>(Arrays.asList(inside, past)));

        activity.findViewById(R.id.btnRight).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs main-looper tasks one at a time until the exporter exists, so its contents can be
        // checked before the export completes.
        while (activity.exporter == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNotNull(activity.exporter.getMediaObject(push.getNativeId()));
        assertNotNull(activity.exporter.getMediaObject(inside.getNativeId()));
        assertNull(activity.exporter.getMediaObject(past.getNativeId()));
        awaitFinish(activity);
        assertEquals(0, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("\u7f16\u8f91\u8fd4\u56de\u5a92\u4f53\u5730\u5740");
        assertTrue(new File(path).length() > 0);
        assertEquals(4000, EnhanceVideoEditor.createMediaObject(path).getDuration());
        // TimelineState is shared, so the captions are cleared for later tests.
        TimelineState.getInstance().setSubtitles(new ArrayList<SubtitleEffectsObject>());
    }

    @Test
    public void withReturnToCallerBackHandsTheEditStateBack() throws Exception {
        VideoEditActivity activity = open(new ExportConfiguration.Builder().build(),
                ui().setReturnToCaller(true).setVideoProportion(1).build());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        ArrayList<MediaObject> clips = result.getParcelableArrayListExtra("extra_media_list");
        ArrayList<AddItem> items = result.getParcelableArrayListExtra("extra_additem_list");
        assertEquals(3, clips.size());
        assertEquals(3, items.size());
        assertTrue(clips.get(0).getPath().endsWith("a.mp4"));
        assertEquals(0, result.getIntExtra("edit_proportion_status", -1));
    }

    /** The Intent as the other side of a Binder call reads it: its own copies of the clips. */
    private static Intent acrossProcesses(Intent intent) {
        // Writing the Intent to a Parcel and reading it back gives the receiver new objects, as a
        // Binder call would. The test's class loader lets the extras read the app's parcelable
        // classes.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(VideoEditActivityTest.class.getClassLoader());
        return copy;
    }

    @Test
    public void theListTheClipEditorReturnsReplacesTheClipsAndTheDuration() throws Exception {
        VideoEditActivity activity = open(new ExportConfiguration.Builder().build(), ui().build());
        EnhancePlaybackView player = activity.findViewById(R.id.playbackView);
        assertEquals(9000, player.getDuration());
        activity.findViewById(R.id.rbEditClips).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The clip editor is started for a result with request code 1, and its result is later fed
        // back under that Intent.
        assertEquals(1, started.requestCode);
        EditPreviewActivity clips = Robolectric.buildActivity(EditPreviewActivity.class, acrossProcesses(started.intent))
                .setup().get();
        // the image goes and the second video comes in with a 1 s cross-fade
        DraggableGridView grid = clips.findViewById(R.id.edit_preview_grid);
        // Item 2 is the image, which is selected and deleted; then item 1, b.mp4, gets a
        // transition.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        clips.findViewById(R.id.edit_delete).performClick();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        clips.findViewById(R.id.edit_transition).performClick();
        // The TransitionActivity that the clip editor started is answered with type 2 for 1000 ms,
        // as if the user had chosen it there.
        shadowOf(clips).receiveResult(shadowOf(clips).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("transition_type", 2).putExtra("transition_time", 1000));
        clips.findViewById(R.id.tv_ExtButtonRight).performClick();

        shadowOf(activity).receiveResult(started.intent, shadowOf(clips).getResultCode(),
                acrossProcesses(shadowOf(clips).getResultIntent()));
        idle(500);
        assertTrue(activity.mediaObjects.get(0).getPath().endsWith("a.mp4"));
        assertTrue(activity.mediaObjects.get(1).getPath().endsWith("b.mp4"));
        assertTrue(activity.mediaObjects.get(2) instanceof Transition);
        assertEquals(3, activity.mediaObjects.size());
        // 3000 + 2000 - 1000 of cross-fade gives 4000 ms.
        assertEquals(4000, player.getDuration());

        // a second visit deletes a clip: its entry goes with it, one entry per clip is left
        activity.findViewById(R.id.rbEditClips).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        clips = Robolectric.buildActivity(EditPreviewActivity.class, acrossProcesses(started.intent)).setup().get();
        clips.findViewById(R.id.edit_delete).performClick();
        clips.findViewById(R.id.tv_ExtButtonRight).performClick();
        ArrayList<VideoOb> obs = shadowOf(clips).getResultIntent().getParcelableArrayListExtra("extra_mediaob_list");
        // One entry is left, b.mp4, so a.mp4's entry went along with its clip.
        assertEquals(1, obs.size());
        assertTrue(obs.get(0).item.getPath().endsWith("b.mp4"));
    }

    private static Object panel(VideoEditActivity activity) {
        // The fragment in panelContainer is the tool on show, and MusicPanelFragment is the main
        // panel.
        return activity.getFragmentManager().findFragmentById(R.id.panelContainer);
    }

    private static void confirm(VideoEditActivity activity) {
        tap(activity.findViewById(R.id.btnRight));
        // Confirms through btnRight, then idles 500 ms so the panel change can finish.
        idle(500);
    }

    @Test
    public void eachToolOpensFromTheEditorAndItsConfirmReturnsToMusic() throws Exception {
        VideoEditActivity activity = open(new ExportConfiguration.Builder().build(), ui().build());
        TextView title = activity.findViewById(R.id.titleText);
        assertTrue(panel(activity) instanceof MusicPanelFragment);

        // Each row holds the tab, the fragment it opens and the title it sets.
        Object[][] fragmentTools = {
                {R.id.rbDubbing, RecordFragment.class, R.string.vedit_dubbing},
                {R.id.rbFilter, FilterCategoryFragment.class, R.string.vedit_filter},
                {R.id.rbDoodle, DoodleFragment.class, R.string.vedit_doodle},
                {R.id.rbTransition, TransitionPickerFragment.class, R.string.vedit_transition}};
        for (Object[] tool : fragmentTools) {
            tap(activity.findViewById((Integer) tool[0]));
            idle(500);
            assertTrue(tool[1].toString(), ((Class<?>) tool[1]).isInstance(panel(activity)));
            assertEquals(activity.getString((Integer) tool[2]), title.getText().toString());
            confirm(activity);
            assertTrue(tool[1].toString(), panel(activity) instanceof MusicPanelFragment);
        }

        // the caption and effect tools return to the main panel too, where the next tool is tapped
        tap(activity.findViewById(R.id.rbCaption));
        idle(500);
        assertTrue(activity.subtitleEditor.isShowing());
        confirm(activity);
        assertFalse(activity.subtitleEditor.isShowing());
        assertTrue(panel(activity) instanceof MusicPanelFragment);
        assertEquals(activity.getString(R.string.vedit_music), title.getText().toString());

        tap(activity.findViewById(R.id.rbSpecialEffect));
        idle(500);
        // The effect tool is a view rather than a fragment, so its visibility is checked instead.
        assertTrue(activity.effectPanel.isShown());
        confirm(activity);
        assertFalse(activity.effectPanel.isShown());
        // Playback resumes once the effect tool closes.
        assertTrue(activity.isPlaying());
        tap(activity.findViewById(R.id.rbDubbing));
        idle(500);
        assertTrue(panel(activity) instanceof RecordFragment);
    }

    @Test
    public void aFilterChosenInTheSubPanelIsKeptByConfirmAndUndoneByBack() throws Exception {
        // filterType is static, so it is reset before the editor opens.
        VideoEditActivity.filterType = 0;
        VideoEditActivity activity = open(new ExportConfiguration.Builder().build(), ui().build());
        activity.findViewById(R.id.rbFilter).performClick();
        idle(500);
        // selectedValue is static too; it is set as the sub panel would set it before applyFilter
        // runs.
        FilterCategoryFragment.selectedValue = 3;
        activity.applyFilter(3);
        activity.onBackPressed();
        // Back leaves the tool and restores the filter that was in use before it opened.
        assertEquals(0, VideoEditActivity.filterType);

        activity.findViewById(R.id.rbFilter).performClick();
        idle(500);
        FilterCategoryFragment.selectedValue = 3;
        activity.applyFilter(3);
        confirm(activity);
        assertEquals(3, VideoEditActivity.filterType);
    }

    @SuppressWarnings("unchecked")
    private static List<MediaObject> previewMedia(VideoEditActivity activity) throws Exception {
        // mediaList is private to EnhancePlaybackView, and reflection reads it to see what the
        // preview actually plays.
        Field field = EnhancePlaybackView.class.getDeclaredField("mediaList");
        field.setAccessible(true);
        return (List<MediaObject>) field.get(activity.findViewById(R.id.playbackView));
    }

    @Test
    public void aThemeFromTheEditorCoversTheClipsAndATappedTitleIsEdited() throws Exception {
        // A fresh theme folder unzipped from city.zip gives a known set of themes, and reload
        // makes MatrixHolder read it.
        FileUtil.deleteDir(new File(MatrixHolder.getThemeRoot()));
        FileUtil.unzip(new File("stubs/material/theme/city.zip").getAbsolutePath(), MatrixHolder.getThemeRoot());
        MatrixHolder.reload();
        VideoEditActivity activity = open(new ExportConfiguration.Builder().build(), ui().build());
        EnhancePlaybackView player = activity.findViewById(R.id.playbackView);
        int clipsOnly = previewMedia(activity).size();
        assertTrue(activity.findViewById(R.id.rbTheme).isShown());
        activity.findViewById(R.id.rbTheme).performClick();
        idle(500);
        ThemeListFragment themes = (ThemeListFragment) panel(activity);
        LinearLayout row = themes.getView().findViewById(R.id.ll_theme_container);
        // Waits up to 500 × 10 ms for the theme row to hold at least three items.
        for (int i = 0; i < 500 && row.getChildCount() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        row.getChildAt(2).findViewById(R.id.iv_theme_icon).performClick();
        idle(500);
        assertEquals(500, TimelineState.getInstance().getPosition());
        assertEquals(1000, TimelineState.getInstance().getOffset());
        // the theme's five objects (video, title, scenes, effect) cover the clips in the preview
        assertEquals(clipsOnly + 5, previewMedia(activity).size());

        // paused on the title, a tap on it opens the title editor; the header's OK keeps the new
        // text and redraws the title picture in the preview, an emptied title is not taken
        player.performClick();
        idle(100);
        // The title picture is read before editing, so a change in its bytes shows that it was
        // redrawn.
        File picture = new File(MatrixHolder.getThemeRoot(), "\u90fd\u5e02/title_0.png");
        byte[] before = Files.readAllBytes(picture.toPath());
        editTitle(activity, "\u90fd\u5e02", "New");
        // No overlay is left on screen once the title editor closes.
        assertEquals(0, activity.getOverlayManager().getOverlayCount());
        assertEquals("New", themes.getEffectAt(activity.getCurrentPosition()).getText());
        assertFalse(Arrays.equals(before, Files.readAllBytes(picture.toPath())));
        editTitle(activity, "New", "");
        assertEquals("New", themes.getEffectAt(activity.getCurrentPosition()).getText());
    }

    /**
     * Taps the middle of the progress view, which opens the title editor on the paused title. It
     * then checks the text shown, enters the new text and confirms with the header's OK.
     */
    private static void editTitle(VideoEditActivity activity, String shown, String text) {
        ProgressView progress = activity.findViewById(R.id.progressView);
        touch(progress, MotionEvent.ACTION_DOWN, progress.getWidth() / 2f);
        touch(progress, MotionEvent.ACTION_UP, progress.getWidth() / 2f);
        idle(500);
        EditText title = activity.findViewById(R.id.et_title);
        assertEquals(shown, title.getText().toString());
        title.setText(text);
        tap(activity.findViewById(R.id.btnRight));
        idle(500);
    }

    /**
     * Draws one horizontal stroke: a down, a move to the midpoint and an up, 10 ms apart.
     */
    private static void stroke(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void aDoodleAndATransitionConfirmedInTheEditorReachThePreview() throws Exception {
        ContextHolder.markTutorialShown();
        VideoEditActivity activity = open(new ExportConfiguration.Builder().build(), ui().build());
        activity.findViewById(R.id.rbDoodle).performClick();
        idle(500);
        DoodleFragment doodles = (DoodleFragment) panel(activity);
        doodles.getView().findViewById(R.id.addButton).performClick();
        idle(100);
        View canvas = activity.findViewById(R.id.drawingView);
        // The canvas must be wider than 20 px, because the stroke starts and ends 10 px inside its
        // edges.
        assertTrue(canvas.getWidth() > 20);
        stroke(canvas, 10, canvas.getWidth() - 10, canvas.getHeight() / 2f);
        // The first confirm ends the drawing and stores one doodle, and the second confirms the
        // doodle tool itself.
        confirm(activity);
        assertEquals(1, doodles.getSubtitleEffects().size());
        confirm(activity);
        assertTrue(panel(activity) instanceof MusicPanelFragment);
        SubtitleEffectsObject doodle = doodles.getSubtitleEffects().get(0);
        assertTrue(previewMedia(activity).contains(doodle));

        // the first gap takes "left push"; confirm puts it in the whole composition
        activity.findViewById(R.id.rbTransition).performClick();
        idle(500);
        TransitionPickerFragment transitions = (TransitionPickerFragment) panel(activity);
        ((LinearLayout) transitions.getView().findViewById(R.id.media_list_container)).getChildAt(1).performClick();
        ((LinearLayout) transitions.getView().findViewById(R.id.transition_list_container)).getChildAt(5).performClick();
        confirm(activity);
        assertTrue(panel(activity) instanceof MusicPanelFragment);
        int left = 0;
        for (MediaObject object : previewMedia(activity)) {
            left += object instanceof TransitionLeft ? 1 : 0;
        }
        // Exactly one TransitionLeft, so the push went into the first gap only.
        assertEquals(1, left);
        // The doodle stays in the preview after the transition is applied.
        assertTrue(previewMedia(activity).contains(doodle));
    }

    @Test
    public void theTransitionPickersClipRowShowsEachClipsPictureAtItsItemSize() throws Exception {
        ContextHolder.markTutorialShown();
        XpkSdk.getConfig().setConfigurations(new ExportConfiguration.Builder().build(), ui().build());
        File video = video("framed.mp4", 3000);
        Bitmap red = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // the frame at the clip start only
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000 * 1000L, red);
        MediaObject clip = EnhanceVideoEditor.createMediaObject(video.getPath());
        clip.setClipRange(1000, 3000);
        ArrayList<MediaObject> list = new ArrayList<>(Arrays.asList(clip,
                EnhanceVideoEditor.createMediaObject(image("framed.png").getPath())));
        Intent intent = new Intent(app, VideoEditActivity.class).putParcelableArrayListExtra("extra_media_list", list);
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        idle(500);
        activity.findViewById(R.id.rbTransition).performClick();
        idle(500);
        // Rows alternate clip and gap, so children 0 and 2 are the video and the image.
        final LinearLayout row = ((TransitionPickerFragment) panel(activity)).getView().findViewById(R.id.media_list_container);
        await("the clips' pictures", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picture(row, 0).getDrawable() != null && picture(row, 2).getDrawable() != null;
            }
        });
        idle(100);
        // 50 dp in pixels; at density 2 this is 100 px.
        int size = Math.round(50 * app.getResources().getDisplayMetrics().density);
        for (int i : new int[] {0, 2}) {
            assertEquals(size, picture(row, i).getWidth());
            assertEquals(size, picture(row, i).getHeight());
        }
        // Pixel (10, 10) is read from the drawable's bitmap, which must come from the red frame.
        assertEquals(Color.RED, ((BitmapDrawable) picture(row, 0).getDrawable()).getBitmap().getPixel(10, 10));
    }

    private static ImageView picture(LinearLayout row, int i) {
        return row.getChildAt(i).findViewById(R.id.transition_media_image);
    }

    @Test
    public void anMvChosenInTheEditorCoversTheClipsInThePreview() throws Exception {
        // The MV list is fetched from this local server, and the finally block closes the server
        // even when an assertion fails.
        MaterialServer server = new MaterialServer(new File("stubs/material"));
        try {
            // Clearing the MV folder leaves no MV from an earlier run on disk.
            FileUtil.deleteDir(new File(PathUtil.getMvPath()));
            VideoEditActivity activity = open(new ExportConfiguration.Builder().build(),
                    ui().setEnableMV(true).setMvUrl(server.url("/mv/list")).build());
            int clipsOnly = previewMedia(activity).size();
            // With MV on, the editor opens on the MV list panel.
            MvListFragment mv = (MvListFragment) panel(activity);
            LinearLayout row = mv.getView().findViewById(R.id.itemContainer);
            // Waits up to 1000 × 10 ms for the list to show three items.
            for (int i = 0; i < 1000 && row.getChildCount() < 3; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            row.getChildAt(1).performClick();
            // getMediaObjects stays null until the chosen MV has loaded.
            for (int i = 0; i < 1000 && mv.getMediaObjects() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            idle(500);
            assertEquals(500, TimelineState.getInstance().getPosition());
            assertEquals(1000, TimelineState.getInstance().getOffset());
            int overlays = 0;
            // Only objects that are not audio are counted, and the preview must grow by exactly
            // that count.
            for (MediaObject object : mv.getMediaObjects()) {
                overlays += object instanceof AudioObject ? 0 : 1;
            }
            assertTrue(overlays > 0);
            assertEquals(clipsOnly + overlays, previewMedia(activity).size());
        } finally {
            server.close();
        }
    }
}
