/*
 * Robolectric tests that drive the editor activity's effect-word panel end to end, with its style
 * list served by a MaterialServer built from the files under stubs/material. setUp starts the
 * engine, initialises the HTTP client and icon repository, points RenderBridge at the server's
 * list URL and resets the TimelineState singleton, because that state outlives a single test;
 * tearDown closes the server and releases the singletons. The helpers open the editor on a 10000
 * ms video, open the panel and wait for its strip and both styles, and move the playhead by
 * scrolling the strip. Each test adds a word, styles it, saves it and checks the rendered
 * stickers; the longer one also edits, retimes, discards, goes offline and deletes.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.rd.xpkuisdk.EditorFixture.assertTimeZeroAtCentre;
import static com.rd.xpkuisdk.EditorFixture.await;
import static com.rd.xpkuisdk.EditorFixture.idle;
import static com.rd.xpkuisdk.EditorFixture.startEngine;
import static com.rd.xpkuisdk.EditorFixture.tap;
import static com.rd.xpkuisdk.EditorFixture.video;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.rd.materialserver.MaterialServer;
import com.rd.util.HttpClientUtil;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpkuisdk.data.RenderBridge;
import com.rd.xpkuisdk.database.IconRepository;
import com.rd.xpkuisdk.manager.ExportConfiguration;
import com.rd.xpkuisdk.manager.LegacyRenderBridge;
import com.rd.xpkuisdk.manager.UIConfiguration;
import com.rd.xpkuisdk.model.IconItem;
import com.rd.xpkuisdk.model.Sticker;
import com.rd.xpkuisdk.model.WordInfo;
import com.rd.xpkuisdk.subtitle.ModelListCallback;
import com.rd.xpkuisdk.ui.SubtitleRenderer;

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

/** The effect word panel inside the editor, with its styles from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpecialEffectPanelTest {
    /**
     * Context for the icon repository, the editor intent and the connectivity service used to go
     * offline.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created fresh for each test and closed in tearDown; the second test also closes it part way
     * through to cut the styles off.
     */
    private MaterialServer server;

    @Before
    public void setUp() throws IOException {
        startEngine();
        HttpClientUtil.init("k", "s");
        IconRepository.getInstance().init(app);
        server = new MaterialServer(new File("stubs/material"));
        // The panel fetches its style list from this URL, so both tests see the same two styles
        // from the stub files.
        RenderBridge.setStyleUrl(server.url("/effect/list"));
        // TimelineState is shared across tests, so the playhead and the saved effect words are
        // reset before each one.
        TimelineState.getInstance().setPosition(0);
        TimelineState.getInstance().setSecondWords(new ArrayList<WordInfo>());
    }

    @After
    public void tearDown() {
        server.close();
        IconRepository.getInstance().release();
        LegacyRenderBridge.release();
        RenderBridge.release();
        RenderBridge.setStyleUrl("");
    }

    /**
     * The clip is 10000 ms long, which is the duration that scrollToTime and the drag math divide
     * the strip width by.
     */
    private VideoEditActivity openEditor() throws IOException {
        File file = video("a.mp4", 10000);
        XpkSdk.getConfig().setConfigurations(new ExportConfiguration.Builder().build(),
                new UIConfiguration.Builder().setEnableMV(false).build());
        ArrayList<MediaObject> list = new ArrayList<>();
        list.add(EnhanceVideoEditor.createMediaObject(file.getPath()));
        Intent intent = new Intent(app, VideoEditActivity.class);
        intent.putParcelableArrayListExtra("extra_media_list", list);
        // setup() runs the activity through its create, start and resume steps; the idle
        // afterwards lets the media list load before any tap.
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        idle(500);
        return activity;
    }

    private static void scrollToTime(VideoEditActivity activity, SpecialEffectPanel panel, int ms) {
        // the preview may play on after the panel last closed: pause it, or it moves the strip
        if (activity.isPlaying()) {
            tap(activity.findViewById(R.id.effectLayout).findViewById(R.id.play_button));
        }
        // The strip covers the whole 10000 ms clip, so the offset is proportional: with a line
        // width of 2000 px, 3000 ms scrolls to 3000 * 2000 / 10000 = 600 px.
        panel.timeline.scrollToPosition((int) (ms * panel.thumbLine.getLineWidth() / 10000));
        idle(50);
    }

    private static GridView styles(VideoEditActivity activity) {
        return activity.findViewById(R.id.effectLayout).findViewById(R.id.style_grid);
    }

    /** Taps the effect tool and waits for its strip and the server's two styles. */
    private static SpecialEffectPanel openPanel(VideoEditActivity activity) throws Exception {
        tap(activity.findViewById(R.id.rbSpecialEffect));
        final SpecialEffectPanel panel = activity.effectPanel;
        final GridView styles = styles(activity);
        await("strip and styles", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ready only once the strip has a width, so the time math above is non-zero, and
                // the grid holds exactly the two styles the server lists.
                return panel.thumbLine.getLineWidth() > 0 && styles.getAdapter().getCount() == 2;
            }
        });
        return panel;
    }

    private static void awaitWordView(final SpecialEffectPanel panel) throws Exception {
        await("word view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A parent means the new word's view has been attached to the editor, not merely
                // created.
                return panel.currentWordView != null && panel.currentWordView.getParent() != null;
            }
        });
    }

    @Test
    public void aWordInAStyleWithoutTextIsSavedToStickersAndTheEditorReturnsToItsTools() throws Exception {
        final VideoEditActivity activity = openEditor();
        final SpecialEffectPanel panel = openPanel(activity);
        final GridView styles = styles(activity);
        scrollToTime(activity, panel, 0);
        // Checks the strip's zero point before the scrolls below rely on it.
        assertTimeZeroAtCentre(panel.thumbLine);

        // a word at 2000 in the "wave" style, whose config has no text block
        scrollToTime(activity, panel, 2000);
        // The first tap on the action icon starts a word at the playhead, here 2000 ms.
        tap(activity.findViewById(R.id.effectLayout).findViewById(R.id.action_icon));
        awaitWordView(panel);
        // Position 1 in the grid is the second style; its text starts with "wave", which the wait
        // below checks.
        styles.performItemClick(styles.getChildAt(1), 1, 1);
        await("wave style", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return panel.currentWordView.getText().startsWith("wave");
            }
        });
        tap(activity.findViewById(R.id.effectLayout).findViewById(R.id.hint_text));
        // Plays until the playhead passes 4000 ms, polling at most 100 times at 100 ms, so about
        // 10 s in all.
        for (int i = 0; i < 100 && activity.getCurrentPosition() < 4000; i++) {
            idle(100);
        }
        // The second tap on the action icon ends the word at the current playback position.
        tap(activity.findViewById(R.id.effectLayout).findViewById(R.id.action_icon));

        // saving renders its stickers behind the loading dialog, then the main panel is back
        tap(activity.findViewById(R.id.btnRight));
        await("stickers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The save keeps the loading dialog up while it renders, so its closing marks the
                // end of that render.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals(1, TimelineState.getInstance().getStickers().size());
        // The style lacks text, yet the one sticker must still carry rendered effect frames.
        assertFalse(TimelineState.getInstance().getStickers().get(0).getEffects().isEmpty());
        tap(activity.findViewById(R.id.rbCaption));
        // The caption tool opening its editor shows that the activity is back on its main tools.
        assertTrue(activity.subtitleEditor.isShowing());
    }

    @Test
    public void effectWordsAreAddedStyledRetimedDeletedSavedAndRenderedToStickers() throws Exception {
        VideoEditActivity activity = openEditor();
        final SpecialEffectPanel panel = openPanel(activity);
        final GridView styles = styles(activity);

        // add at 3000: the first style downloads, applies, and playback sets the end
        scrollToTime(activity, panel, 3000);
        // The same add, play and end sequence as the first test, driven by performClick and
        // starting at 3000 ms, with the first style.
        activity.findViewById(R.id.effectLayout).findViewById(R.id.action_icon).performClick();
        awaitWordView(panel);
        activity.findViewById(R.id.effectLayout).findViewById(R.id.hint_text).performClick();
        for (int i = 0; i < 100 && activity.getCurrentPosition() < 5000; i++) {
            idle(100);
        }
        activity.findViewById(R.id.effectLayout).findViewById(R.id.action_icon).performClick();
        idle(100);
        assertEquals(1, panel.wordInfos.size());
        WordInfo word = panel.wordInfos.get(0);
        // Both start checks allow 30 ms either way, because the scroll maps ms to whole pixels.
        assertEquals(3000, word.getStart(), 30);
        // The loop stops once playback reaches 5000 ms, and the 100 ms margin covers how far the
        // end lags behind the playhead.
        assertTrue(word.getEnd() >= 4900);

        // the word not at time 0 plays its outro: near its end the view shows the outro frames
        // (intro frames are orange, loop frames red, outro frames purple)
        panel.syncCurrentWord((int) word.getEnd() - 50);
        SubtitleRenderer view = (SubtitleRenderer) activity.findViewById(R.id.editContainer).findViewById(word.getId());
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // Samples the horizontal centre, 12% down from the top, where the effect's colour shows.
        int pixel = shot.getPixel(view.getWidth() / 2, (int) (view.getHeight() * 0.12f));
        // Purple passes this test, while orange or red fails it on its low blue or high red
        // channel; the message prints the pixel in hex.
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 50 && Color.red(pixel) < 210);

        // save, then render each word to its frame stickers
        activity.findViewById(R.id.btnRight).performClick();
        idle(300);
        assertEquals(1, TimelineState.getInstance().getSecondWords().size());
        final ArrayList<ArrayList<Sticker>> result = new ArrayList<>();
        // Renders the saved words at 1280x720 and collects each list the callback hands back, so
        // the wait below ends at the first result.
        panel.requestThumbnails(1280, 720, new ModelListCallback() {
            @Override
            public void onResult(ArrayList<Sticker> list) {
                result.add(list);
            }
        });
        await("render", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !result.isEmpty();
            }
        });
        assertEquals(1, result.get(0).size());
        ArrayList<SubtitleEffectsObject> frames = result.get(0).get(0).getEffects();
        // One sticker for the one word, split into more than ten frames, each starting inside the
        // word's span and backed by a file that decodes as an image.
        assertTrue(frames.size() > 10);
        for (SubtitleEffectsObject frame : frames) {
            assertTrue(frame.getTimelineStart() >= 3000 - 30 && frame.getTimelineStart() < word.getEnd());
            assertNotNull(BitmapFactory.decodeFile(frame.getPath()));
        }

        // edit: the word under the playhead takes the second style, which downloads now; its
        // text is then the style's frame text instead of the first style's word
        final String savedText = word.getText();
        // saving closed the panel and renders the words behind a loading dialog
        await("effects saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        activity.findViewById(R.id.rbSpecialEffect).performClick();
        await("strip again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The loading view going away marks the reopened strip as ready.
                return panel.loadingView.getVisibility() == View.GONE && styles.getAdapter().getCount() == 2;
            }
        });
        scrollToTime(activity, panel, 4000);
        idle(200);
        // At 4000 ms the playhead lies inside the saved word, so the action icon selects that word
        // instead of adding a new one, as the matching id below confirms.
        activity.findViewById(R.id.effectLayout).findViewById(R.id.action_icon).performClick();
        idle(200);
        styles.performItemClick(styles.getChildAt(1), 1, 1);
        await("second style", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return panel.currentWordView != null && panel.currentWordView.getText().startsWith("wave");
            }
        });
        activity.findViewById(R.id.effectLayout).findViewById(R.id.hint_text).performClick();
        idle(100);
        WordInfo edited = panel.wordInfos.get(0);
        assertEquals(word.getId(), edited.getId());
        assertTrue(edited.getText(), edited.getText().startsWith("wave"));
        // The edited word now records the second style's id as well as its text.
        assertEquals(((IconItem) styles.getAdapter().getItem(1)).styleId, edited.getStyleId());

        // retime: drag the start handle of its strip item from 3000 to about 2000
        panel.thumbLine.setCurrent(word.getId());
        float perMs = panel.thumbLine.getLineWidth() / 10000;
        int pad = panel.thumbLine.getPadding();
        // Presses half a padding to the left of the 3000 ms mark, on the start handle, then drags
        // to 2000 ms; with pad 40 and 0.2 px per ms this is 620 then 440 px.
        float[][] drag = {{MotionEvent.ACTION_DOWN, pad + 3000 * perMs - pad / 2f},
                {MotionEvent.ACTION_MOVE, pad + 2000 * perMs}, {MotionEvent.ACTION_UP, pad + 2000 * perMs}};
        for (float[] step : drag) {
            // Every event is at half the strip's height with no meta state; only x and the action
            // differ.
            MotionEvent event = MotionEvent.obtain(0, 0, (int) step[0], step[1], panel.thumbLine.getHeight() / 2f, 0);
            panel.thumbLine.dispatchTouchEvent(event);
            // Returns the event to MotionEvent's pool once the strip has handled it.
            event.recycle();
        }
        assertEquals(2000, panel.wordInfos.get(0).getStart(), 30);

        // back with changes asks, and discarding keeps the saved word as it was (closing renders
        // the words again, behind a loading dialog)
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button discards, so the panel closes and the stored word is left as last
        // saved.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        assertFalse(panel.isShown());
        WordInfo kept = TimelineState.getInstance().getSecondWords().get(0);
        // The stored word keeps its 3000 ms start and first-style text, not the retimed, restyled
        // copy.
        assertEquals(3000, kept.getStart(), 30);
        assertEquals(savedText, kept.getText());

        // offline, the new session of the reopened panel shows the stored styles; the word is
        // deleted and the empty list saved
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and the server closed, the panel can fill its grid only from
        // stored styles.
        shadowOf(cm).setActiveNetworkInfo(null);
        server.close();
        await("effects saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        activity.findViewById(R.id.rbSpecialEffect).performClick();
        await("stored styles", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The second style counts as downloaded because this test fetched it during the
                // edit above.
                return panel.loadingView.getVisibility() == View.GONE && styles.getAdapter().getCount() == 2
                        && ((IconItem) styles.getAdapter().getItem(1)).downloaded;
            }
        });
        scrollToTime(activity, panel, 4000);
        idle(200);
        // Deletes the word under the playhead at 4000 ms, which leaves the panel's list empty.
        activity.findViewById(R.id.effectLayout).findViewById(R.id.delete_button).performClick();
        assertEquals(0, panel.wordInfos.size());
        activity.findViewById(R.id.btnRight).performClick();
        idle(300);
        // Saving the empty list clears the stored effect words as well.
        assertEquals(0, TimelineState.getInstance().getSecondWords().size());
    }
}
