/*
 * Tests that drive the editor activity, built under Robolectric with a 3000 ms and a 2000 ms clip,
 * through clicks and raw touch events, then check the views and the process-wide TimelineState
 * singleton that the music, dubbing and timeline tools write to. setUp starts the engine, grants
 * microphone access, makes every shadowed MediaPlayer report a 3004 ms source and clears any
 * background music a previous test left in TimelineState. Activities the editor starts for a
 * result are never run by themselves: each test takes the started intent from the shadow activity
 * and hands a built result back with receiveResult. Touches go straight to a view in its own
 * coordinates, and the looper is advanced by hand with idle or settle so posted and worker work
 * lands before each assertion.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.rd.xpkuisdk.EditorFixture.idle;
import static com.rd.xpkuisdk.EditorFixture.startEngine;
import static com.rd.xpkuisdk.EditorFixture.video;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.rd.http.HashUtil;
import com.rd.materialserver.MaterialServer;
import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpkuisdk.data.MusicLibrary;
import com.rd.xpkuisdk.manager.ExportConfiguration;
import com.rd.xpkuisdk.manager.UIConfiguration;
import com.rd.xpkuisdk.model.AudioMusicInfo;
import com.rd.xpkuisdk.ui.ExpRangeSeekBarBaidu;
import com.rd.xpkuisdk.ui.RdWebView;
import com.rd.xpkuisdk.ui.VerticalSeekBar;
import com.rd.xpkuisdk.web.IJSSinger;
import com.rd.xpkuisdk.web.IJSWebMusic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The editor's music and dubbing tools, opened from the editor as a user does: the music panel
 * over the music library, the music page of musicLayoutType 2, and dubbing.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorMusicTest {
    /**
     * The Robolectric application, used for the cache directory, permissions and string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs the engine setup the SDK's init would do, so the editor can create media objects
        // and a player.
        startEngine();
        // Dubbing records from the microphone, so the permission is granted up front and no prompt
        // stops the record button.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every MediaPlayer the editor prepares gets this info, whatever its data source.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // A 3004 ms duration with no preparation delay, the same length the library track
                // is registered with below.
                return new ShadowMediaPlayer.MediaInfo(3004, 0);
            }
        });
        // TimelineState is a singleton that outlives a test, so music chosen in an earlier test
        // would otherwise already be set here.
        TimelineState.getInstance().releaseBackgroundAudio();
    }

    /** Runs the main looper while a worker thread posts to it. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 10 ms sleep plus a full idle give a worker thread about 200 ms to post
        // its results and run them on the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            // idle runs only what is already due on the main looper; the sleep before it lets the
            // worker post first.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A song of the stand-in material server, copied where a download would put it. */
    private String song(String name) throws IOException {
        // The copy lands in the app's cache directory, so the editor gets a real file path to play
        // and store.
        File file = new File(app.getCacheDir(), name);
        // A relative path, resolved against the test run's working directory.
        FileInputStream in = new FileInputStream(new File("stubs/material/music", name));
        FileOutputStream out = new FileOutputStream(file);
        byte[] buf = new byte[8192];
        // Copies in 8 KB chunks until read returns -1 at end of file.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        out.close();
        // Tests compare this exact path with the path of the audio the editor puts on the
        // timeline.
        return file.getPath();
    }

    /** Two videos of 3 s and 2 s, as XpkSdk.startEditWithPaths hands them over. */
    private VideoEditActivity open(UIConfiguration ui) throws IOException {
        // The configuration is set before the activity is built so its setup reads these UI
        // options; each test passes its own music layout type and URLs.
        XpkSdk.getConfig().setConfigurations(new ExportConfiguration.Builder().build(), ui);
        ArrayList<MediaObject> list = new ArrayList<>();
        // Each file gets a retriever duration of its ms, so the editor sees clips of 3000 and 2000
        // ms, 5000 ms in all.
        list.add(EnhanceVideoEditor.createMediaObject(video("a.mp4", 3000).getPath()));
        list.add(EnhanceVideoEditor.createMediaObject(video("b.mp4", 2000).getPath()));
        Intent intent = new Intent(app, VideoEditActivity.class);
        intent.putParcelableArrayListExtra("extra_media_list", list);
        // setup moves the activity through create, start and resume and makes it visible, so its
        // views have sizes for the touch steps.
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        // 500 ms of looper time for work the activity posts after it is shown.
        idle(500);
        return activity;
    }

    /**
     * Unlike the fixture's tap, the event goes directly to the view with view-local coordinates,
     * so it reaches the view even where a window-level tap would miss it.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aLibrarySongBecomesTheBackgroundMusicWithItsRangeAndVolumeAndClearRemovesIt() throws Exception {
        String river = song("river.mp3");
        // The library singleton needs the context before a track can be added to it.
        MusicLibrary.getInstance().init(app);
        // Registered with 3004 ms, matching the media player's duration, so the range bar covers
        // the same length the player reports.
        MusicLibrary.getInstance().addTrack(river, "河畔", 3004);
        VideoEditActivity activity = open(new UIConfiguration.Builder().setEnableMV(false).build());

        activity.findViewById(R.id.rbMusic).performClick();
        settle();
        ListView songs = (ListView) activity.findViewById(R.id.album_list);
        assertTrue(songs.getAdapter().getCount() >= 1);
        // The first row is expected to be the song just added; the click picks it as the
        // background music.
        songs.performItemClick(songs.getChildAt(0), 0, 0);
        settle();
        AudioObject music = TimelineState.getInstance().getBackgroundAudio();
        assertEquals(river, music.getPath());
        assertEquals("河畔", ((TextView) activity.findViewById(R.id.track_name)).getText().toString());

        // the edit panel: the range bar and the volume bar
        activity.findViewById(R.id.alt).performClick();
        idle(100);
        // The music edit panel holds both the range bar and the volume bar and is shown only after
        // the edit button.
        View wave = activity.findViewById(R.id.musicWaveLayout);
        assertEquals(View.VISIBLE, wave.getVisibility());
        ExpRangeSeekBarBaidu range = (ExpRangeSeekBarBaidu) wave.findViewById(R.id.range_seek);
        float y = range.getHeight() / 2f;
        // A drag of the left thumb from the bar's start to a third of its width.
        touch(range, MotionEvent.ACTION_DOWN, 0, y);
        touch(range, MotionEvent.ACTION_MOVE, range.getWidth() / 3f, y);
        touch(range, MotionEvent.ACTION_UP, range.getWidth() / 3f, y);
        long start = range.getSelectedMinValue();
        // If the bar spans the 3004 ms song, a third of it is about 1001 ms; the check only needs
        // more than 500 to allow for thumb and padding.
        assertTrue(start > 500);
        VerticalSeekBar volume = (VerticalSeekBar) activity.findViewById(R.id.dep);
        // A press a quarter down from the top of the vertical bar; 75 is expected, that is three
        // quarters of a 0..100 range counted from the bottom.
        touch(volume, MotionEvent.ACTION_DOWN, volume.getWidth() / 2f, volume.getHeight() / 4f);
        touch(volume, MotionEvent.ACTION_UP, volume.getWidth() / 2f, volume.getHeight() / 4f);
        assertEquals(75, volume.getProgress());

        // confirm: the timeline's music plays from the chosen start at the chosen volume
        activity.findViewById(R.id.btnRight).performClick();
        // Confirm hands the chosen range and volume to the timeline through posted work, so the
        // looper is run first.
        settle();
        music = TimelineState.getInstance().getBackgroundAudio();
        assertEquals(river, music.getPath());
        // The clip start is allowed 1 ms of difference from the bar's value.
        assertEquals(start, music.getClipStart(), 1);
        // The factor carries the volume bar's 75.
        assertEquals(75, music.getFactor());
        assertEquals(View.GONE, wave.getVisibility());

        // the original-sound switch mutes the clips' own sound and turns it on again
        View original = activity.findViewById(R.id.toggleButton);
        // The switch toggles the enabled flag of the clips; only the first video clip is checked,
        // found by firstVideo.
        original.performClick();
        assertTrue(firstVideo(activity).isEnabledFlag());
        original.performClick();
        assertFalse(firstVideo(activity).isEnabledFlag());

        // clear removes the music from the timeline
        activity.findViewById(R.id.ahead).performClick();
        // After clear the timeline has no background audio at all and the name label falls back to
        // its prompt text.
        assertNull(TimelineState.getInstance().getBackgroundAudio());
        assertEquals(app.getString(R.string.press_select_msc),
                ((TextView) activity.findViewById(R.id.track_name)).getText().toString());

        // a song the panel's own browser returns (request 226) becomes the music with its range
        activity.findViewById(R.id.track_name).performClick();
        // The name label opens the music browser for a result, and the test answers it by hand.
        ShadowActivity.IntentForResult browser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MoreMusicActivity.class.getName(), browser.intent.getComponent().getClassName());
        assertEquals(226, browser.requestCode);
        String night = song("night.mp3");
        Intent result = new Intent();
        // The result carries the song with 500 and 3500, read back below as clip start and end,
        // and 4022 as its length.
        result.putExtra("musicinfo.....", new AudioMusicInfo(night, "夜色", 500, 3500, 4022));
        shadowOf(activity).receiveResult(browser.intent, Activity.RESULT_OK, result);
        settle();
        music = TimelineState.getInstance().getBackgroundAudio();
        assertEquals(night, music.getPath());
        // The range comes from the result, not from the panel's range bar.
        assertEquals(500, music.getClipStart());
        assertEquals(3500, music.getClipEnd());
        assertEquals("夜色", ((TextView) activity.findViewById(R.id.track_name)).getText().toString());
    }

    @Test
    public void theMusicPageOfLayoutTwoPicksASongSwitchesOriginalSoundAndOpensDubbing() throws Exception {
        // Layout type 2 brings a different music page; its list URL points at a local port, so no
        // list can load from it.
        VideoEditActivity activity = open(new UIConfiguration.Builder().setEnableMV(false).setMusicLayoutType(2)
                .setMusicUrl("http://127.0.0.1:1/music/list").build());
        activity.findViewById(R.id.rbMusic).performClick();
        // Time for the music page to be shown and its posted setup to run.
        idle(300);

        // the music browser answers request 1000 and its song becomes the background music
        assertEquals(View.GONE, activity.findViewById(R.id.music_library_cloud).getVisibility());
        // The more button opens the same music browser, answered with the same result as in the
        // first test.
        activity.findViewById(R.id.music_library_more).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MoreMusicActivity.class.getName(), browser.getComponent().getClassName());
        String night = song("night.mp3");
        Intent result = new Intent();
        result.putExtra("musicinfo.....", new AudioMusicInfo(night, "夜色", 500, 3500, 4022));
        shadowOf(activity).receiveResult(browser, Activity.RESULT_OK, result);
        // On this page the result is applied through the looper only, so a short idle is enough
        // instead of settle.
        idle(100);
        AudioObject music = TimelineState.getInstance().getBackgroundAudio();
        assertEquals(night, music.getPath());
        assertEquals(500, music.getClipStart());
        assertEquals(3500, music.getClipEnd());
        assertEquals("夜色", ((TextView) activity.findViewById(R.id.music_library_name)).getText().toString());
        // the preview plays the clips again, with the song
        EnhancePlaybackView player = activity.findViewById(R.id.playbackView);
        // 5000 ms: the 3000 ms and 2000 ms clips played one after the other.
        assertEquals(5000, player.getDuration());
        // The song is loaded into the player's editor under the audio object's native id, not only
        // stored in TimelineState.
        assertNotNull(player.getEditor().getMediaObject(music.getNativeId()));
        assertTrue(player.isPlaying());

        // the original-sound switch mutes and unmutes the clips
        View original = activity.findViewById(R.id.music_library_original);
        original.performClick();
        // This switch works through the activity's own mute state rather than a clip flag.
        assertTrue(activity.isAllMediaMute());
        original.performClick();
        assertFalse(activity.isAllMediaMute());

        // the dubbing tool button opens dubbing
        activity.findViewById(R.id.dubbingEntryAlt).performClick();
        idle(300);
        // The fragment is kept in a field of the activity, so its presence and isAdded show that
        // dubbing opened.
        assertNotNull(activity.recordFragment);
        assertTrue(activity.recordFragment.isAdded());
    }

    @Test
    public void dubbingRecordsWhileThePreviewPlaysRefusesShortTakesDeletesAndSaves() throws Exception {
        // The default music layout type, with the dubbing tab used directly.
        VideoEditActivity activity = open(new UIConfiguration.Builder().setEnableMV(false).build());
        activity.findViewById(R.id.rbDubbing).performClick();
        idle(600);
        // All record controls live in the dubbing fragment's view.
        View panel = activity.recordFragment.getView();
        View record = panel.findViewById(R.id.record_button);

        // a take too short to keep is refused with its message
        touch(record, MotionEvent.ACTION_DOWN, 1, 1);
        // Down and up with no looper time between them make a take of almost zero length.
        touch(record, MotionEvent.ACTION_UP, 1, 1);
        settle();
        assertEquals(app.getString(R.string.record_too_short), ShadowToast.getTextOfLatestToast());
        // The refused take adds nothing to the fragment's segments.
        assertEquals(0, activity.recordFragment.getMediaObjects().size());

        // holding the button records while the video plays: a segment is added
        touch(record, MotionEvent.ACTION_DOWN, 1, 1);
        // 1.5 s of looper time while the button is held, so the preview plays and the take has
        // length.
        idle(1500);
        touch(record, MotionEvent.ACTION_UP, 1, 1);
        settle();
        assertEquals(1, activity.recordFragment.getMediaObjects().size());
        // hasChanges is what makes back ask before leaving.
        assertTrue(activity.recordFragment.hasChanges());

        // back with a new take asks first
        activity.findViewById(R.id.btnLeft).performClick();
        // Back with unsaved changes shows a dialog instead of closing the panel.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button is pressed, and later steps go on using the same panel.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // at the end of the video, with no time left for a take, it is refused
        activity.seekTo(4990);
        // 4990 of the 5000 ms leaves 10 ms, too little for a take, so the press is refused with
        // its own message.
        touch(record, MotionEvent.ACTION_DOWN, 1, 1);
        touch(record, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(app.getString(R.string.record_not_enough_time), ShadowToast.getTextOfLatestToast());

        // confirm saves the take to the timeline
        panel.findViewById(R.id.record_confirm).performClick();
        idle(100);
        // Confirm moves the kept take into TimelineState as one effect.
        assertEquals(1, TimelineState.getInstance().getEffects().size());

        // a press inside the take deletes it
        activity.seekTo(TimelineState.getInstance().getEffects().get(0).getStartRecordTime() + 100);
        // The press lands 100 ms after the saved take's start, inside it, so the press deletes the
        // take instead of recording.
        touch(record, MotionEvent.ACTION_DOWN, 1, 1);
        touch(record, MotionEvent.ACTION_UP, 1, 1);
        // The take is gone from the fragment's segments.
        assertEquals(0, activity.recordFragment.getMediaObjects().size());
    }

    @Test
    public void theCloudButtonOpensTheWebMusicPageWhosePickBecomesTheMusic() throws Exception {
        // Serves the files under this directory over local HTTP; closed in finally so a failing
        // step does not leave it running.
        MaterialServer server = new MaterialServer(new File("stubs/material"));
        try {
            // Layout type 2 with a cloud URL, which makes the cloud button usable on the music
            // page.
            VideoEditActivity activity = open(new UIConfiguration.Builder().setEnableMV(false).setMusicLayoutType(2)
                    .setCloudMusicUrl(server.url("/music/singers.html")).build());
            activity.findViewById(R.id.rbMusic).performClick();
            idle(300);
            activity.findViewById(R.id.music_library_cloud).performClick();
            ShadowActivity.IntentForResult browser = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(WebMusicActivity.class.getName(), browser.intent.getComponent().getClassName());
            // The web page is started with request 1000, a different code from the panel browser's
            // 226.
            assertEquals(1000, browser.requestCode);

            // the page of the material server lists singers; one singer's page downloads a song
            WebMusicActivity web = Robolectric.buildActivity(WebMusicActivity.class, browser.intent).setup().get();
            // The web view sits nested inside RdWebView; webOf digs it out so its shadow can be
            // read.
            WebView singers = webOf((RdWebView) web.findViewById(R.id.music_web_view));
            // The page the editor asked for is the one loaded.
            assertEquals(server.url("/music/singers.html"), shadowOf(singers).getLastLoadedUrl());
            ((IJSWebMusic) shadowOf(singers).getJavascriptInterface("android"))
                    .PersonalMusic(server.url("/music/singer.html?singer=1"));
            // Opening a singer shows a second web view with that singer's songs.
            WebView songs = webOf((RdWebView) web.findViewById(R.id.singer_web_view));
            String url = server.url("/music/night.mp3");
            // Where the download is expected to land: a TempDownLoad folder on external storage,
            // named by the hash of the song URL plus "_.mp3".
            String temp = new File(new File(Environment.getExternalStorageDirectory(), "TempDownLoad"),
                    HashUtil.hash(url) + "_.mp3").getAbsolutePath();
            // The download is a raw file, so the retriever is told its length in advance for that
            // path.
            ShadowMediaMetadataRetriever.addMetadata(temp, MediaMetadataRetriever.METADATA_KEY_DURATION, "4022");
            ((IJSSinger) shadowOf(songs).getJavascriptInterface("android")).DowningMusic(url, "102", 8000, "夜色", "乐队乙");
            TextView finish = (TextView) web.findViewById(R.id.tv_ExtButtonRight);
            // The finish button turns enabled only once the song is ready; up to 500 settle rounds
            // of about 200 ms, roughly 100 s of waiting at most.
            for (int i = 0; i < 500 && !finish.isEnabled(); i++) {
                settle();
            }
            assertTrue(finish.isEnabled());
            // One more settle so work posted along with enabling the button has run before the
            // click.
            settle();
            finish.performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

            // its result in the editor: the downloaded song is the background music
            shadowOf(activity).receiveResult(browser.intent, Activity.RESULT_OK, shadowOf(web).getResultIntent());
            idle(100);
            AudioObject music = TimelineState.getInstance().getBackgroundAudio();
            assertEquals(temp, music.getPath());
            // The clip ends at the 4022 ms registered for the downloaded file.
            assertEquals(4022, music.getClipEnd());
            assertEquals("夜色", ((TextView) activity.findViewById(R.id.music_library_name)).getText().toString());
        } finally {
            // Shuts the local server whether the test passed or failed.
            server.close();
        }
    }

    private static WebView webOf(RdWebView view) {
        // Three levels down, each the first child: RdWebView, its container, then an inner group
        // holding the WebView.
        return (WebView) ((ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0)).getChildAt(0);
    }

    /**
     * Answers the browser the editor started last with a song that plays whole, from 0 to its
     * duration.
     */
    private static void pick(VideoEditActivity activity, String path, String name, int duration) {
        // Takes and clears the next started intent, so each call answers one browser opening.
        Intent browser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MoreMusicActivity.class.getName(), browser.getComponent().getClassName());
        Intent result = new Intent();
        result.putExtra("musicinfo.....", new AudioMusicInfo(path, name, 0, duration, duration));
        shadowOf(activity).receiveResult(browser, Activity.RESULT_OK, result);
        // A short idle lets the editor apply the result before the caller checks segments.
        idle(100);
    }

    @Test
    public void timelineMusicSegmentsAreAddedAppliedMovedAndReset() throws Exception {
        // Starts from an empty music list in the singleton, so only this test's two segments are
        // counted.
        TimelineState.getInstance().setMusicList(new ArrayList<com.rd.xpkuisdk.model.MoreMusicInfo>());
        String morning = song("morning.mp3");
        // Layout type 1 shows the music panel as a fragment with its own thumbnail strip and
        // segments.
        VideoEditActivity activity = open(new UIConfiguration.Builder().setEnableMV(false).setMusicLayoutType(1).build());
        activity.findViewById(R.id.rbMusic).performClick();
        idle(300);
        // The panel fragment is looked up in the activity's panel container.
        com.rd.xpkuisdk.fragment.MusicSelectFragment music = (com.rd.xpkuisdk.fragment.MusicSelectFragment)
                activity.getFragmentManager().findFragmentById(R.id.panelContainer);
        View panel = music.getView();

        // two songs at two times: each plays once from where the playhead was
        activity.seekTo(1000);
        panel.findViewById(R.id.left_button).performClick();
        // The same 2011 ms song is picked twice, for two separate segments.
        pick(activity, morning, "晨光", 2011);
        activity.seekTo(3500);
        panel.findViewById(R.id.left_button).performClick();
        pick(activity, morning, "晨光", 2011);
        java.util.List<MediaObject> segments = music.getMediaObjects();
        assertEquals(2, segments.size());
        assertEquals(1000, segments.get(0).getTimelineStart());
        // 1000 + 2011 = 3011.
        assertEquals(3011, segments.get(0).getTimelineEnd());
        assertEquals(3500, segments.get(1).getTimelineStart());
        // 3500 + 2011 would be 5511, but the segment is cut at the video's end, 5000.
        assertEquals(5000, segments.get(1).getTimelineEnd());

        // apply saves them to the timeline
        panel.findViewById(R.id.right_button).performClick();
        assertEquals(2, TimelineState.getInstance().getMusicList().size());

        // the first segment's start handle is dragged from 1 s to 1.5 s on the strip
        com.rd.xpkuisdk.ui.ThumbNailLine line =
                (com.rd.xpkuisdk.ui.ThumbNailLine) panel.findViewById(R.id.thumbnail_line);
        // All touches on the strip go along its vertical middle.
        float y = line.getHeight() / 2f;
        // The segment that spans 1000..3011 is looked up by its times, because its item id is not
        // known.
        int[] first = lineBounds(line, 1000, 3011);
        // An up alone at the segment's centre comes before the drag; the drag that follows grabs
        // the start handle.
        touch(line, MotionEvent.ACTION_UP, (first[0] + first[1]) / 2f, y);
        // Half a padding left of the segment's left edge, on its start handle.
        touch(line, MotionEvent.ACTION_DOWN, first[0] - line.getPadding() / 2f, y);
        // 500/2011 of the segment's width is 500 ms of its 2011 ms, so the start should move from
        // 1000 to 1500.
        touch(line, MotionEvent.ACTION_MOVE, first[0] + (first[1] - first[0]) * 500f / 2011, y);
        touch(line, MotionEvent.ACTION_UP, first[0] + (first[1] - first[0]) * 500f / 2011, y);
        // 40 ms of leeway for rounding from pixels to time.
        assertEquals(1500, music.getMediaObjects().get(0).getTimelineStart(), 40);
        // The drag changes only the panel; the timeline keeps 1000 until apply is pressed again.
        assertEquals(1000, TimelineState.getInstance().getMusicList().get(0).getAudioObject().getTimelineStart());

        // back asks, and discarding resets the panel to the timeline's segments
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button discards the change and resets the panel from the timeline.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // The first segment is back at the 1000 ms the timeline holds.
        assertEquals(1000, music.getMediaObjects().get(0).getTimelineStart());
        // Discarding leaves the timeline's two segments untouched.
        assertEquals(2, TimelineState.getInstance().getMusicList().size());
    }

    /** {left, right} on the strip of the segment that spans start..end. */
    private static int[] lineBounds(com.rd.xpkuisdk.ui.ThumbNailLine line, int start, int end) {
        // Item ids are not exposed, so ids 1 to 999 are tried; getItemTimes gives null for an id
        // with no item.
        for (int id = 1; id < 1000; id++) {
            int[] times = line.getItemTimes(id);
            // Both start and end must match, so two segments starting at the same time are told
            // apart by their ends.
            if (times != null && times[0] == start && times[1] == end) {
                return line.getItemBounds(id);
            }
        }
        // Fails the test if no item on the strip spans exactly start..end.
        throw new AssertionError("no segment " + start + ".." + end);
    }

    private static com.rd.xpk.editor.modal.VideoObject firstVideo(VideoEditActivity activity) {
        // Walks the activity's media list in order and returns the first video object it meets.
        for (MediaObject object : activity.mediaObjects) {
            if (object instanceof com.rd.xpk.editor.modal.VideoObject) {
                return (com.rd.xpk.editor.modal.VideoObject) object;
            }
        }
        // Fails the test if the list holds no video clip at all.
        throw new AssertionError("no video clip");
    }
}
