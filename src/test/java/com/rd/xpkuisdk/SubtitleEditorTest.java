/*
 * Drives the caption tool of VideoEditActivity under Robolectric against a local MaterialServer
 * that serves caption styles, effects and fonts from stubs/material. setUp points the style and
 * font loaders at that server and clears the shared TimelineState. tearDown closes the server and
 * resets the static URLs and loaders, because they outlive each test. openEditor loads one 10 s
 * video, and openCaptions opens the tool with time zero at the centre of the strip. addCaption
 * then places a caption, types its text, applies it and ends it by letting playback run, and the
 * tests build on these helpers in that order.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.rd.xpkuisdk.EditorFixture.assertTimeZeroAtCentre;
import static com.rd.xpkuisdk.EditorFixture.await;
import static com.rd.xpkuisdk.EditorFixture.drag;
import static com.rd.xpkuisdk.EditorFixture.idle;
import static com.rd.xpkuisdk.EditorFixture.startEngine;
import static com.rd.xpkuisdk.EditorFixture.tap;
import static com.rd.xpkuisdk.EditorFixture.video;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.rd.materialserver.MaterialServer;
import com.rd.util.HttpClientUtil;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpkuisdk.config.AppConfigManager;
import com.rd.xpkuisdk.data.LocalAdLoader;
import com.rd.xpkuisdk.data.RenderBridge;
import com.rd.xpkuisdk.database.IconRepository;
import com.rd.xpkuisdk.manager.ExportConfiguration;
import com.rd.xpkuisdk.manager.LegacyRenderBridge;
import com.rd.xpkuisdk.manager.UIConfiguration;
import com.rd.xpkuisdk.model.IconItem;
import com.rd.xpkuisdk.model.WordInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The caption panel inside the editor, with its styles and fonts from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubtitleEditorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened in setUp and closed in tearDown; its url() gives the addresses that the style, effect
     * and font loaders fetch from.
     */
    private MaterialServer server;

    @Before
    public void setUp() throws IOException {
        startEngine();
        HttpClientUtil.init("k", "s");
        IconRepository.getInstance().init(app);
        AppConfigManager.getInstance().init(app);
        server = new MaterialServer(new File("stubs/material"));
        LegacyRenderBridge.setStyleUrl(server.url("/caption/list"));
        RenderBridge.setStyleUrl(server.url("/effect/list"));
        LocalAdLoader.setFontUrl(server.url("/font/list"));
        // TimelineState is a singleton that every test in the run shares, so the playhead and the
        // caption words left by an earlier test are cleared before the editor reads them.
        TimelineState.getInstance().setPosition(0);
        TimelineState.getInstance().setWords(new ArrayList<WordInfo>());
    }

    @After
    public void tearDown() {
        // The URLs are static, so leaving them on the closed server would send the next test's
        // requests there; each one is reset after the server closes.
        server.close();
        IconRepository.getInstance().release();
        LegacyRenderBridge.release();
        RenderBridge.release();
        LegacyRenderBridge.setStyleUrl("");
        RenderBridge.setStyleUrl("");
        LocalAdLoader.setFontUrl("");
        LocalAdLoader.clear();
    }

    /** The editor over one 10 s video, as XpkSdk.startEditWithPaths hands it over. */
    VideoEditActivity openEditor() throws IOException {
        // With MV off, the editor opens on its music panel rather than the MV list, which is the
        // panel the caption tool returns to.
        XpkSdk.getConfig().setConfigurations(new ExportConfiguration.Builder().build(),
                new UIConfiguration.Builder().setEnableMV(false).build());
        ArrayList<MediaObject> list = new ArrayList<>();
        list.add(EnhanceVideoEditor.createMediaObject(video("a.mp4", 10000).getPath()));
        Intent intent = new Intent(app, VideoEditActivity.class);
        intent.putParcelableArrayListExtra("extra_media_list", list);
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        // Gives the editor's start-up work time to run before the tests touch its views.
        idle(500);
        return activity;
    }

    /** Opens the caption tool and waits for the strip and the server's style list. */
    private SubtitleEditor openCaptions(VideoEditActivity activity) throws Exception {
        tap(activity.findViewById(R.id.rbCaption));
        final SubtitleEditor editor = activity.subtitleEditor;
        // The strip's line width stays 0 until the strip is laid out, so a positive width marks
        // the tool as ready.
        await("strip and styles", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.thumbNailLine.getLineWidth() > 0;
            }
        });
        idle(300);
        // Each test starts from time zero, so the offsets that scrollToTime later computes line up
        // with the playhead.
        scrollToTime(editor, 0);
        assertTimeZeroAtCentre(editor.thumbNailLine);
        return editor;
    }

    /** A view of the caption panel (the landscape tool bar repeats some of its ids). */
    @SuppressWarnings("unchecked")
    static <T extends View> T panel(VideoEditActivity activity, int id) {
        // Searching from subtitleLayout keeps a lookup from landing on a view with the same id in
        // the landscape tool bar.
        return (T) activity.findViewById(R.id.subtitleLayout).findViewById(id);
    }

    /**
     * Maps a time to a scroll offset on the assumption that the strip's line width spans the whole
     * 10 s video: with a 1000 px line, 2000 ms scrolls to 200 px, truncated to whole pixels. This
     * only fits the single 10 s clip that openEditor loads.
     */
    private static void scrollToTime(SubtitleEditor editor, int ms) {
        editor.timelineScroll.scrollToPosition((int) (ms * editor.thumbNailLine.getLineWidth() / 10000));
    }

    /** Adds a caption at ms with the first style and this text, playing until end. */
    private void addCaption(VideoEditActivity activity, final SubtitleEditor editor, int ms, String text, int end) throws Exception {
        // the preview may play on after the last tool closed: pause it, or it moves the strip
        if (activity.isPlaying()) {
            tap(panel(activity, R.id.play_stop_ib));
        }
        // Scrolling the strip moves the playhead, and the new caption starts wherever the playhead
        // is.
        scrollToTime(editor, ms);
        idle(50);
        tap(panel(activity, R.id.add_subtitle_ib));
        // the first style downloads from the server when it is not stored yet, and is then applied
        await("caption view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.currentSubtitleView != null && editor.currentSubtitleView.getParent() != null;
            }
        });
        // the caption shows over the video
        Rect video = new Rect();
        Rect caption = new Rect();
        activity.findViewById(R.id.playbackView).getGlobalVisibleRect(video);
        editor.currentSubtitleView.getGlobalVisibleRect(caption);
        assertTrue(caption + " " + video, video.contains(caption.centerX(), caption.centerY()));
        // the text field is on the screen to type into, the apply button beside it
        tap(editor.inputEdit);
        assertTrue(editor.inputEdit.hasFocus());
        editor.inputEdit.setText(text);
        tap(panel(activity, R.id.btn_apply));
        // The label check shows that apply went through before playback is left to run.
        assertEquals(activity.getString(R.string.add_ok), ((TextView) panel(activity, R.id.add_label_tv)).getText().toString());
        // its end follows playback until "add ok"
        for (int i = 0; i < 100 && activity.getCurrentPosition() < end; i++) {
            idle(100);
        }
        assertTrue(editor.currentWord.getEnd() > ms);
        // A second tap on the add button ends the caption, so its end stays near the position that
        // playback reached.
        tap(panel(activity, R.id.add_subtitle_ib));
        idle(100);
    }

    /**
     * Finds a caption by its text; returns null when none matches, and the first match when texts
     * repeat.
     */
    private static WordInfo word(SubtitleEditor editor, String text) {
        for (WordInfo w : editor.wordList) {
            if (text.equals(w.getText())) {
                return w;
            }
        }
        return null;
    }

    @Test
    public void captionsAreAddedAtThePlaybackPositionWhereTheStripHasRoom() throws Exception {
        VideoEditActivity activity = openEditor();
        SubtitleEditor editor = openCaptions(activity);
        addCaption(activity, editor, 2000, "first", 3500);
        WordInfo first = word(editor, "first");
        assertNotNull(first);
        // Start is checked within 30 ms because scrollToTime truncates the offset to whole pixels.
        assertEquals(2000, first.getStart(), 30);
        // Playback ran to at least 3500 before the caption was ended, and the check allows 100 ms
        // of slack below that.
        assertTrue(first.getEnd() >= 3400);
        // A style id other than 0 shows that the first server style was applied to the new
        // caption.
        assertTrue(first.getStyleId() != 0);

        // no room just before the first caption
        scrollToTime(editor, 1800);
        idle(50);
        tap(panel(activity, R.id.add_subtitle_ib));
        assertEquals(activity.getString(R.string.add_inline_sp), ShadowToast.getTextOfLatestToast());

        addCaption(activity, editor, 6000, "second", 7000);
        // Two words, not three, confirms that the refused tap at 1800 ms added nothing.
        assertEquals(2, editor.wordList.size());
        assertEquals(6000, word(editor, "second").getStart(), 30);
    }

    @Test
    public void aCaptionIsEditedRetimedAndDeleted() throws Exception {
        VideoEditActivity activity = openEditor();
        final SubtitleEditor editor = openCaptions(activity);
        addCaption(activity, editor, 1000, "hello", 2500);
        // The id is kept so the checks after editing and retiming can tell that this caption
        // changed and no new one was created.
        final int id = word(editor, "hello").getId();

        // "modify" opens the caption under the playhead
        scrollToTime(editor, 1500);
        idle(50);
        // With the playhead inside the caption (1000 ms to about 2500 ms), the add button opens
        // that caption for editing instead of adding a new one.
        tap(panel(activity, R.id.add_subtitle_ib));
        await("edit view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.currentSubtitleView != null && editor.currentSubtitleView.getParent() != null;
            }
        });
        // style: the second style is not stored yet; it downloads from the server, then the caption uses it
        final GridView styles = panel(activity, R.id.horizontal_font_lv);
        // Item 1 of the style grid is the second style; it must not be downloaded yet, so the
        // click goes through the download.
        final IconItem second = (IconItem) styles.getAdapter().getItem(1);
        assertFalse(second.downloaded);
        styles.performItemClick(styles.getChildAt(1), 1, 1);
        await("second style", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.currentWord.getStyleId() == second.styleId;
            }
        });
        editor.inputEdit.setText("changed");

        // colour: the picker's third swatch; stroke: the yellow square
        tap(panel(activity, R.id.rb_color));
        idle(100);
        View picker = panel(activity, R.id.color_picker);
        int[] xy = new int[2];
        picker.getLocationInWindow(xy);
        // The picker is taken as twelve equal cells across, and 2.5/12 of its width is the centre
        // of the third cell, e.g. 125 px into a 600 px picker. The distance of 0 makes this a
        // touch with no movement.
        drag(picker.getRootView(), xy[0] + picker.getWidth() * 2.5f / 12, xy[1] + picker.getHeight() / 2f, 0);
        tap(panel(activity, R.id.color_sv_yellow));

        // size: the ruler scrolled to its end gives the largest scale
        tap(panel(activity, R.id.rb_size));
        idle(400);
        // 100000 px is past the ruler's end, and the scale read there is 3.
        editor.timeLine.scrollTo(100000, 0);
        assertEquals(3f, editor.currentSubtitleView.getScale(), 0.01f);

        // font: the server's font downloads and reaches the caption through action_ttf
        tap(panel(activity, R.id.rb_font));
        final GridView fonts = panel(activity, R.id.effect_grid);
        await("font list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until both the adapter and the grid's laid-out children hold the two
                // fonts, because the click below needs child 1 to exist as a view.
                return fonts.getAdapter().getCount() == 2 && fonts.getChildCount() == 2;
            }
        });
        // Deleting any local copy of font 1 means the click has to fetch it from the server,
        // whatever an earlier run left on disk.
        new File(((com.rd.xpkuisdk.model.AdItem) fonts.getAdapter().getItem(1)).path).delete();
        fonts.performItemClick(fonts.getChildAt(1), 1, 1);
        await("font", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.currentSubtitleView.getFont() != null;
            }
        });
        String font = editor.currentSubtitleView.getFont();
        // The font reaches the caption as a file path, and that file must exist on disk.
        assertTrue(font, new File(font).isFile());

        tap(panel(activity, R.id.btn_apply));
        idle(100);
        // The caption is read back from wordList after apply, to check that every change was
        // stored on the same word.
        WordInfo edited = editor.wordList.get(0);
        assertEquals(id, edited.getId());
        assertEquals("changed", edited.getText());
        assertEquals(second.styleId, edited.getStyleId());
        assertEquals(0xFFFF0000, edited.getTextColor());
        assertEquals(activity.getResources().getColor(R.color.yellow), edited.getStrokeColor());
        assertEquals(font, edited.getFont());
        assertEquals(3f, edited.getScale(), 0.01f);

        // retime: a finger drags the end handle of its strip item 60 px on; the strip stays put
        editor.thumbNailLine.setCurrent(id);
        // Pixels per millisecond on the strip, used to turn the drag distance back into time.
        float perMs = editor.thumbNailLine.getLineWidth() / 10000;
        int end = (int) editor.wordList.get(0).getEnd();
        // the screen's frames run on: the strip's settling scroll ends before the finger comes
        idle(300);
        View window = activity.getWindow().getDecorView();
        // Drawing the whole window once makes the views draw a frame, as the screen would, before
        // the scroll position and the bounds are read.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        int scroll = editor.timelineScroll.getScrollX();
        editor.thumbNailLine.getLocationInWindow(xy);
        // The finger starts at the item's end bound plus half the padding, which is the middle of
        // the end handle, at the strip's vertical centre, and then moves 60 px.
        drag(window, xy[0] + editor.thumbNailLine.getItemBounds(id)[1]
                + editor.thumbNailLine.getPadding() / 2f, xy[1] + editor.thumbNailLine.getHeight() / 2f, 60);
        assertEquals(scroll, editor.timelineScroll.getScrollX());
        // the end follows the finger, which took the handle half a handle past the end
        assertEquals(end + (editor.thumbNailLine.getPadding() / 2f + 60) / perMs, editor.wordList.get(0).getEnd(), 30);

        // delete the caption under the playhead
        scrollToTime(editor, 1500);
        idle(50);
        tap(panel(activity, R.id.confirm_show_bt));
        // The list is empty because the edited caption was the only one.
        assertEquals(0, editor.wordList.size());
    }

    @Test
    public void backWithChangesAsksAndRestoresWhileConfirmSavesTheCaptions() throws Exception {
        VideoEditActivity activity = openEditor();
        SubtitleEditor editor = openCaptions(activity);
        addCaption(activity, editor, 1000, "kept", 2000);
        // btnRight confirms the tool: the panel closes and the words are copied into
        // TimelineState.
        tap(activity.findViewById(R.id.btnRight));
        idle(300);
        assertFalse(editor.isShowing());
        // back on the main panel with its tools
        assertTrue(activity.findViewById(R.id.toolBarLayout).isShown());
        assertEquals(1, TimelineState.getInstance().getWords().size());
        assertEquals("kept", TimelineState.getInstance().getWords().get(0).getText());

        editor = openCaptions(activity);
        addCaption(activity, editor, 5000, "dropped", 6000);
        // Back with an unsaved caption asks first, and the positive button discards the caption.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        assertFalse(editor.isShowing());
        assertTrue(activity.findViewById(R.id.toolBarLayout).isShown());
        // Only the confirmed caption is left: the words go back to those saved by the first
        // confirm, and the one added after it is dropped.
        assertEquals(1, TimelineState.getInstance().getWords().size());
        assertEquals("kept", TimelineState.getInstance().getWords().get(0).getText());
    }

    @Test
    public void eachCaptionRendersToAPngPlacedAtItsTimeInTheExportSize() throws Exception {
        VideoEditActivity activity = openEditor();
        SubtitleEditor editor = openCaptions(activity);
        addCaption(activity, editor, 1000, "one", 2000);
        addCaption(activity, editor, 4000, "two", 5000);
        editor.saveAll();
        // buildEffects answers through a callback, so the list is collected here and the test
        // waits until one arrives.
        final ArrayList<ArrayList<SubtitleEffectsObject>> result = new ArrayList<>();
        editor.buildEffects(1280, 720, new com.rd.xpkuisdk.subtitle.EffectListCallback() {
            @Override
            public void onResult(ArrayList<SubtitleEffectsObject> list) {
                result.add(list);
            }
        });
        await("render", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !result.isEmpty();
            }
        });
        assertEquals(2, result.get(0).size());
        for (SubtitleEffectsObject effect : result.get(0)) {
            int start = effect.getTimelineStart();
            // Each picture starts at one of the two caption starts, within 30 ms.
            assertTrue("" + start, Math.abs(start - 1000) < 30 || Math.abs(start - 4000) < 30);
            assertNotNull(BitmapFactory.decodeFile(effect.getPath()));
            // Width must lie within the 1280 px export width the pictures were rendered for.
            assertTrue(effect.getWidth() > 0 && effect.getWidth() <= 1280);
        }
        // the same words again, without a new render
        assertEquals(2, editor.getEffects(1280, 720).size());
    }

    @Test
    public void aCaptionKeptWhenAnotherIsDeletedAndOneAddedKeepsItsOwnPicture() throws Exception {
        VideoEditActivity activity = openEditor();
        SubtitleEditor editor = openCaptions(activity);
        addCaption(activity, editor, 1000, "one", 2000);
        addCaption(activity, editor, 4000, "two", 5000);
        // Confirming renders both captions, so each has its own picture before the second round.
        saveCaptions(activity, 2);

        editor = openCaptions(activity);
        scrollToTime(editor, 1500);
        idle(50);
        // Deletes "one", the caption under the playhead at 1500 ms.
        tap(panel(activity, R.id.confirm_show_bt));
        addCaption(activity, editor, 7000, "three", 8000);
        ArrayList<SubtitleEffectsObject> pictures = saveCaptions(activity, 2);
        // Different paths show that the new caption's picture did not take over the file of the
        // kept one.
        assertNotEquals(pictures.get(0).getPath(), pictures.get(1).getPath());
    }

    /** Confirms the caption tool, which renders the captions, and returns their pictures. */
    private static ArrayList<SubtitleEffectsObject> saveCaptions(VideoEditActivity activity, final int count) throws Exception {
        // Clearing the subtitles first means the wait below counts only the pictures from this
        // confirm.
        TimelineState.getInstance().setSubtitles(new ArrayList<SubtitleEffectsObject>());
        tap(activity.findViewById(R.id.btnRight));
        // The pictures reach TimelineState some time after the confirm, so the wait polls until
        // the expected count is there.
        await("render", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TimelineState.getInstance().getSubtitles().size() == count;
            }
        });
        idle(300);
        return TimelineState.getInstance().getSubtitles();
    }
}
