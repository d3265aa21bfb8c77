/*
 * Exercises MoreMusicActivity opened with menu 0 against a MaterialServer over stubs/material,
 * whose song list and singers page URLs are stored in the UIConfiguration kept in preferences
 * before the activity is built. setUp also makes every ShadowMediaPlayer report a 2011 ms
 * duration, the length the returned AudioMusicInfo is later checked for. The tests follow two
 * paths: the native song list, where a row click downloads and previews a song and Add finishes
 * with it, and the web pages, where the tests call the JavaScript bridge objects directly and
 * watch the title bar's right button. All asynchronous work is awaited by polling with waitFor.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rd.http.HashUtil;
import com.rd.materialserver.MaterialServer;
import com.rd.xpkuisdk.adapter.MusicListAdapter;
import com.rd.xpkuisdk.data.MusicManager;
import com.rd.xpkuisdk.manager.UIConfiguration;
import com.rd.xpkuisdk.model.AudioMusicInfo;
import com.rd.xpkuisdk.model.DownloadMusicInfo;
import com.rd.xpkuisdk.ui.RdWebView;
import com.rd.xpkuisdk.util.ContextHolder;
import com.rd.xpkuisdk.web.IJSSinger;
import com.rd.xpkuisdk.web.IJSWebMusic;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The music browser as MusicPanelFragment opens it (request 226, "menu" 0), over the stand-in
 * material server: the song list, a song's download, preview and "Add", back, and the web page.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreMusicActivityTest {
    private MaterialServer server;
    private ActivityController<MoreMusicActivity> controller;
    private MoreMusicActivity activity;

    @Before
    public void setUp() throws Exception {
        ContextHolder.init(RuntimeEnvironment.getApplication());
        server = new MaterialServer(new File("stubs/material"));
        UIConfiguration ui = new UIConfiguration.Builder()
                .setMusicUrl(server.url("/music/list"))
                .setCloudMusicUrl(server.url("/music/singers.html"))
                .build();
        // The activity is built only after this is saved, so the list and web URLs it reads are
        // the server's.
        ConfigStore.saveParcelable(ContextHolder.getPreferences(), "ui_configuration_key", ui);
        // MediaInfo(2011, 0) means a 2011 ms duration and no preparation delay for any data
        // source; the 2011 checked on the returned info from the list path comes from here.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(2011, 0);
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreMusicActivity.class);
        intent.putExtra("menu", 0);
        controller = Robolectric.buildActivity(MoreMusicActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Checks the condition, then idles the main looper and sleeps 20 ms, up to 500 times (about 10
     * s); the final assert fails the test if the condition is still false.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /**
     * Waits for the adapter to fill from the server's list, then measures and lays out the
     * ListView at 720x1200 so its row views exist for getChildAt.
     */
    private ListView songList() throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.music_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list;
    }

    /**
     * Reaches the platform WebView inside RdWebView: the first child of the first child of
     * RdWebView's first child, so it depends on that nesting staying the same.
     */
    private static WebView webOf(RdWebView view) {
        return (WebView) ((ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void songDownloadsPreviewsAndAddReturnsIt() throws Exception {
        ListView list = songList();
        // two section headers and three songs, as the server's list holds
        assertEquals(5, list.getAdapter().getCount());
        MusicListAdapter adapter = (MusicListAdapter) list.getAdapter();
        assertEquals(1, adapter.getItemAt(0).type);
        assertEquals("晨光", adapter.getItemAt(1).childs.getInfo().getName());
        // The adapter item at 1 is the first song, just after the section header at 0.
        final DownloadMusicInfo song = adapter.getItemAt(1).childs.getInfo();
        // A copy left by an earlier run would skip the download; deleting it makes the click fetch
        // the file, so the progress ring can be seen.
        new File(song.getLocalPath()).delete();

        final View row = list.getChildAt(1);
        // Clicking the row starts the download for that song.
        list.performItemClick(row, 1, 1);
        // the download ring shows until the file is there
        assertEquals(View.VISIBLE, row.findViewById(R.id.downloadProgress).getVisibility());
        // The Add text becoming visible marks the end of the download.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row.findViewById(R.id.addMusic).getVisibility() == View.VISIBLE;
            }
        });
        // More than 1000 bytes shows the served content was written, not an empty file.
        assertTrue(new File(song.getLocalPath()).length() > 1000);
        assertEquals(View.VISIBLE, row.findViewById(R.id.seekBarContainer).getVisibility());

        // preview: the downloaded song plays; its button pauses it
        ImageView playState = (ImageView) row.findViewById(R.id.playState);
        // getCreatedFromResId tells which drawable resource the icon came from: playing right
        // after the download, paused after one tap.
        assertEquals(R.drawable.playing, shadowOf(playState.getDrawable()).getCreatedFromResId());
        playState.performClick();
        assertEquals(R.drawable.paused, shadowOf(playState.getDrawable()).getCreatedFromResId());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.music_add_song),
                ((TextView) row.findViewById(R.id.addMusic)).getText().toString());
        row.findViewById(R.id.addMusic).performClick();
        // Idling runs what the Add click queued, so the finish and result can be checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result extra is read under the key exactly as the activity writes it.
        AudioMusicInfo info = shadowOf(activity).getResultIntent().getParcelableExtra("musicinfo.....");
        assertEquals(song.getLocalPath(), info.getPath());
        assertEquals("晨光", info.getName());
        // 2011 is the duration the ShadowMediaPlayer provider set up in setUp.
        assertEquals(2011, info.getDuration());
    }

    @Test
    public void backCancels() {
        // With nothing chosen, back must end with RESULT_CANCELED.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void webPageDownloadsASongAndReturnsThePick() throws Exception {
        // music_cloud switches to the web tab, which loads the cloud music URL from the stored
        // configuration.
        activity.findViewById(R.id.music_cloud).performClick();
        RdWebView singers = (RdWebView) activity.findViewById(R.id.music_web_view);
        WebView singersWeb = webOf(singers);
        assertEquals(server.url("/music/singers.html"), shadowOf(singersWeb).getLastLoadedUrl());

        // the page's scripts call the app's bridges
        String page = server.url("/music/singer.html?singer=1");
        ((IJSWebMusic) shadowOf(singersWeb).getJavascriptInterface("android")).PersonalMusic(page);
        // PersonalMusic on the singers page's bridge opens the given page in the second web view.
        RdWebView songs = (RdWebView) activity.findViewById(R.id.singer_web_view);
        WebView songsWeb = webOf(songs);
        assertEquals(View.VISIBLE, songs.getVisibility());
        // Only the prefix is checked: the page URL followed by a midstr parameter the activity
        // appends.
        assertTrue(shadowOf(songsWeb).getLastLoadedUrl().startsWith(page + "&midstr="));

        String url = server.url("/music/morning.mp3");
        // The expected download target is TempDownLoad under external storage, named by
        // HashUtil.hash of the URL plus "_.mp3".
        String temp = new File(new File(Environment.getExternalStorageDirectory(), "TempDownLoad"),
                HashUtil.hash(url) + "_.mp3").getAbsolutePath();
        // Retriever metadata for that path gives a 2011 ms duration, which comes back below as
        // info.getEnd().
        ShadowMediaMetadataRetriever.addMetadata(temp, MediaMetadataRetriever.METADATA_KEY_DURATION, "2011");
        final TextView right = (TextView) activity.findViewById(R.id.tv_ExtButtonRight);
        IJSSinger bridge = (IJSSinger) shadowOf(songsWeb).getJavascriptInterface("android");
        // Called as the song page would call it; "101" is the id MusicManager keeps the song
        // under.
        bridge.DowningMusic(url, "101", 8008, "晨光", "乐队甲");
        // The right button is shown and enabled once the download has finished.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return right.isEnabled() && right.getVisibility() == View.VISIBLE;
            }
        });
        // the song is kept as downloaded, for the page's "midstr" and for its pick
        assertEquals(temp, MusicManager.getInstance().getMusic("101").getPath());

        // a song downloaded before is picked on its page and returned by the finish button
        bridge.SelectedMusic("101", "1");
        // Idling runs any work the bridge call queued on the main thread before the finish button
        // is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        right.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        AudioMusicInfo info = shadowOf(activity).getResultIntent().getParcelableExtra("musicinfo.....");
        assertNotNull(info);
        assertEquals(temp, info.getPath());
        assertEquals("晨光", info.getName());
        // getEnd is the 2011 ms from the retriever metadata set above.
        assertEquals(2011, info.getEnd());
    }

    @Test
    public void aFailedDownloadOffersNoPick() throws Exception {
        activity.findViewById(R.id.music_cloud).performClick();
        WebView singersWeb = webOf((RdWebView) activity.findViewById(R.id.music_web_view));
        ((IJSWebMusic) shadowOf(singersWeb).getJavascriptInterface("android"))
                .PersonalMusic(server.url("/music/singer.html?singer=1"));
        WebView songsWeb = webOf((RdWebView) activity.findViewById(R.id.singer_web_view));
        // a song the server does not have: the download fails after its retries
        ((IJSSinger) shadowOf(songsWeb).getJavascriptInterface("android"))
                .DowningMusic(server.url("/music/gone.mp3"), "109", 8000, "无", "乐队甲");
        final TextView right = (TextView) activity.findViewById(R.id.tv_ExtButtonRight);
        final String downloading = activity.getString(R.string.downloading);
        // Waits until the button text is neither empty nor the downloading string, that is, until
        // the download has reached its end.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String text = right.getText().toString();
                return !text.isEmpty() && !text.equals(downloading);
            }
        });
        // After the failure the button stays disabled, so nothing can be returned.
        assertFalse(right.isEnabled());
    }
}
