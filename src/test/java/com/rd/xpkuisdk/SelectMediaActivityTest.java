/*
 * Exercises SelectMediaActivity over a MediaStoreProvider registered under the MediaStore
 * authority. Helpers fill it by writing zero-filled files under the cache's gallery folder and
 * inserting rows with a datetaken, and for videos a duration and matching retriever metadata. Each
 * test builds the activity from an album-only or media-selection Intent and waits until background
 * loads fill a BounceGridView to an exact cell count. It then taps cells, the bucket popup or the
 * done button and checks selection numbers, toasts, and the result or started Intent. tearDown
 * turns the camera back on and resets XpkSdk's configurations, because both are shared across
 * tests.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rd.mediastore.MediaStoreProvider;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpkuisdk.adapter.MediaGridAdapter2;
import com.rd.xpkuisdk.manager.ExportConfiguration;
import com.rd.xpkuisdk.manager.UIConfiguration;
import com.rd.xpkuisdk.model.MediaItem;
import com.rd.xpkuisdk.ui.BounceGridView;
import com.rd.xpkuisdk.ui.FeatureFlags;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectMediaActivityTest {
    /**
     * The application context, used for files, MediaStore inserts and broadcasts.
     */
    private final Context host = RuntimeEnvironment.getApplication();
    private File root;

    @Before
    public void setUp() {
        // Registered before each test so MediaStore inserts and queries go to MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Every file the helpers create lives under this folder, with one subfolder per bucket
        // name.
        root = new File(host.getCacheDir(), "gallery");
    }

    @After
    public void tearDown() {
        FeatureFlags.setCameraDisabled(false);
        XpkSdk.getConfig().setConfigurations(new ExportConfiguration.Builder().build(),
                new UIConfiguration.Builder().build());
    }

    /**
     * Writes the given number of zero bytes, so the file's length is exactly that size: 2048 for a
     * photo, 0 for an empty video.
     */
    private File file(String bucket, String name, int bytes) throws IOException {
        File dir = new File(root, bucket);
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
        return file;
    }

    /** Puts a photo into MediaStore, as the camera app would. */
    private String image(String bucket, String name, long dateTaken) throws IOException {
        String path = file(bucket, name, 2048).getPath();
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("datetaken", dateTaken);
        host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return path;
    }

    /** Puts a video row into MediaStore over a file of the given size (-1: no file at all). */
    private String video(String bucket, String name, long dateTaken, int duration, int bytes) throws IOException {
        // With bytes below 0 only the path is built and no file is written, giving a row whose
        // file does not exist.
        String path = bytes >= 0 ? file(bucket, name, bytes).getPath() : new File(new File(root, bucket), name).getPath();
        // The retriever shadow answers a duration, has-video and 640x360 for this path; the
        // duration is the same number stored in the row.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + duration);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("datetaken", dateTaken);
        values.put("duration", duration);
        // A missing file still gets a _size of 4096 in its row, so the missing file, not the row's
        // size, sets it apart from the empty video.
        if (bytes < 0) {
            values.put("_size", 4096);
        }
        host.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return path;
    }

    /** The Intent XpkSdk.startAlbumSelect builds. */
    private Intent albumSelect() {
        Intent intent = new Intent(host, SelectMediaActivity.class);
        intent.putExtra("album_format_type", 0);
        intent.putExtra("album_only", true);
        return intent;
    }

    /** The Intent XpkSdk.startSelectMediaForResult builds (enableAddImage set or not). */
    private Intent selectMedia(boolean enableAddImage) {
        Intent intent = new Intent(host, SelectMediaActivity.class);
        if (enableAddImage) {
            intent.putExtra("edit.addmenu.addimage", true);
        }
        intent.putExtra("edit_tow_way", true);
        return intent;
    }

    private static SelectMediaActivity open(Intent intent) {
        return Robolectric.buildActivity(SelectMediaActivity.class, intent).setup().get();
    }

    /** Lets the background loads post their lists until the grid holds count cells. */
    private static MediaGridAdapter2 waitForGrid(Activity activity, int gridId, int count) throws InterruptedException {
        BounceGridView grid = activity.findViewById(gridId);
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (grid.getAdapter() != null && grid.getAdapter().getCount() == count) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                return (MediaGridAdapter2) grid.getAdapter();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("grid never held " + count + " cells, has "
                + (grid.getAdapter() == null ? 0 : grid.getAdapter().getCount()));
    }

    /** Taps a cell of the grid, as a finger on it would. */
    private static void tap(Activity activity, int gridId, int position) {
        BounceGridView grid = activity.findViewById(gridId);
        // Children are indexed from the first visible position, and a cell scrolled out of view
        // has no child, so its view is built from the adapter for performItemClick.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        if (cell == null) {
            cell = grid.getAdapter().getView(position, null, grid);
        }
        grid.performItemClick(cell, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ArrayList<String> paths(MediaGridAdapter2 adapter) {
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            MediaItem item = adapter.getItemAt(i);
            // A null item is the camera cell, so its path is listed as null.
            paths.add(item == null ? null : item.image.getDataPath());
        }
        return paths;
    }

    private static void confirm(Activity activity) {
        // tv_ExtButtonRight is the done button, whose text also shows the pick count.
        activity.findViewById(R.id.tv_ExtButtonRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picksPhotosAndVideosNewestFirstNumberedUpToTheLimit() throws Exception {
        // Dates are out of insertion order, so the grid's order must come from datetaken: b
        // (3000), c (2000), a (1000), then the screenshots from 100 up.
        String older = image("Camera", "a.jpg", 1000);
        String newest = video("Movies", "b.mp4", 3000, 4000, 4096);
        String middle = image("Camera", "c.jpg", 2000);
        // MAX_MEDIA_COUNT - 2 screenshots plus the three media above make MAX_MEDIA_COUNT + 1
        // media; with the camera cell the grid holds MAX_MEDIA_COUNT + 2 cells.
        for (int i = 0; i < SelectMediaActivity.MAX_MEDIA_COUNT - 2; i++) {
            image("Screenshots", "s" + i + ".png", 100 + i);
        }
        SelectMediaActivity activity = open(albumSelect());
        MediaGridAdapter2 adapter = waitForGrid(activity, R.id.grid_media, SelectMediaActivity.MAX_MEDIA_COUNT + 2);
        // cell 0 is the camera, then the newest first
        assertEquals(Arrays.asList(null, newest, middle, older), paths(adapter).subList(0, 4));

        // The photo at 2 is picked first and the video at 1 second, so they get numbers 0 and 1.
        tap(activity, R.id.grid_media, 2);
        tap(activity, R.id.grid_media, 1);
        assertTrue(adapter.getItemAt(2).selected);
        // numbers count from 0; the badge shows number + 1
        assertEquals(0, adapter.getItemAt(2).number);
        assertEquals(1, adapter.getItemAt(1).number);
        assertEquals(View.VISIBLE, ((BounceGridView) activity.findViewById(R.id.grid_media)).getChildAt(1)
                .findViewById(R.id.numItem).getVisibility());
        // tapping again unpicks it and the others move up
        tap(activity, R.id.grid_media, 2);
        assertFalse(adapter.getItemAt(2).selected);
        assertEquals(0, adapter.getItemAt(1).number);
        assertEquals("完成(1)", ((TextView) activity.findViewById(R.id.tv_ExtButtonRight)).getText().toString());

        // Picks positions 2 through MAX_MEDIA_COUNT, which is MAX_MEDIA_COUNT - 1 cells; with the
        // video already picked that reaches the limit, the last numbered MAX_MEDIA_COUNT - 1.
        for (int i = 2; i <= SelectMediaActivity.MAX_MEDIA_COUNT; i++) {
            tap(activity, R.id.grid_media, i);
        }
        assertEquals(SelectMediaActivity.MAX_MEDIA_COUNT - 1, adapter.getItemAt(SelectMediaActivity.MAX_MEDIA_COUNT).number);
        // one more is refused with the limit's message
        int last = SelectMediaActivity.MAX_MEDIA_COUNT + 1;
        tap(activity, R.id.grid_media, last);
        assertFalse(adapter.getItemAt(last).selected);
        assertEquals("最多只能选择20个媒体", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickKeptThroughARebuiltGridIsUnpickedByATap() throws Exception {
        image("Camera", "a.jpg", 1000);
        ActivityController<SelectMediaActivity> controller = Robolectric.buildActivity(SelectMediaActivity.class, albumSelect()).setup();
        SelectMediaActivity activity = controller.get();
        // One photo gives two cells: the camera and the photo.
        waitForGrid(activity, R.id.grid_media, 2);
        tap(activity, R.id.grid_media, 1);
        TextView count = activity.findViewById(R.id.tv_ExtButtonRight);
        assertEquals("完成(1)", count.getText().toString());

        // the grid's view is built anew while the loaded items are kept
        controller.pause().stop();
        android.app.Fragment picker = activity.getFragmentManager().findFragmentByTag("media");
        activity.getFragmentManager().beginTransaction().detach(picker).commitNow();
        activity.getFragmentManager().beginTransaction().attach(picker).commitNow();
        controller.start();
        MediaGridAdapter2 adapter = waitForGrid(activity, R.id.grid_media, 2);
        // The pick survives the rebuild, and one tap on it must clear it and bring the count back
        // to 0.
        assertTrue(adapter.getItemAt(1).selected);
        tap(activity, R.id.grid_media, 1);
        assertFalse(adapter.getItemAt(1).selected);
        assertEquals("完成(0)", count.getText().toString());
    }

    @Test
    public void videoPickerLeavesOutShortEmptyAndMissingVideos() throws Exception {
        // Durations of 5000, 1500 and 1499 ms, plus an empty file and a missing one; only long and
        // enough are expected, so 1500 ms is kept and 1499 dropped.
        String longer = video("Movies", "long.mp4", 2000, 5000, 4096);
        String shortest = video("Movies", "enough.mp4", 3000, 1500, 4096);
        video("Movies", "short.mp4", 4000, 1499, 4096);
        video("Movies", "empty.mp4", 5000, 3000, 0);
        video("Movies", "gone.mp4", 6000, 3000, -1);
        image("Camera", "photo.jpg", 7000);
        // without enableAddImage the picker offers videos only
        SelectMediaActivity activity = open(selectMedia(false));
        // Three cells: the camera, then enough (3000) before long (2000), newest first; the photo
        // is left out.
        MediaGridAdapter2 adapter = waitForGrid(activity, R.id.grid_view, 3);
        ArrayList<String> shown = paths(adapter);
        assertNull(shown.get(0));
        assertEquals(new ArrayList<String>(Arrays.asList(shortest, longer)), new ArrayList<String>(shown.subList(1, 3)));
    }

    @Test
    public void gridCellsAreSquare() throws Exception {
        image("Camera", "a.jpg", 1000);
        video("Movies", "b.mp4", 2000, 4000, 4096);
        SelectMediaActivity activity = open(albumSelect());
        waitForGrid(activity, R.id.grid_media, 3);
        BounceGridView grid = activity.findViewById(R.id.grid_media);
        // the camera, the video and the photo
        assertEquals(3, grid.getChildCount());
        // Each cell must have a positive width and a height equal to it.
        for (int i = 0; i < 3; i++) {
            assertTrue(grid.getChildAt(i).getWidth() > 0);
            assertEquals(grid.getChildAt(i).getWidth(), grid.getChildAt(i).getHeight());
        }
    }

    private static ListView openBuckets(Activity activity) throws InterruptedException {
        return openBuckets(activity, R.id.ll_title, R.id.lv_buckets);
    }

    /**
     * The idleFor moves the main looper clock two seconds past any earlier tap, so this click is
     * taken even right after a previous popup.
     */
    private static ListView openBuckets(Activity activity, int titleId, int listId) throws InterruptedException {
        // the title ignores taps within a second of the last
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(titleId).performClick();
        PopupWindow popup = null;
        // Polls the application's latest PopupWindow until one is showing, up to 300 rounds of 10
        // ms.
        for (int i = 0; i < 300 && (popup == null || !popup.isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            Thread.sleep(10);
        }
        assertTrue(popup.isShowing());
        // The bucket list lives in the popup's content view, not the activity's view tree.
        return popup.getContentView().findViewById(listId);
    }

    /**
     * Builds each row from the adapter and matches its option_text, so rows need not be on screen;
     * fails if no row has the text.
     */
    private static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.option_text)).getText().toString())) {
                list.performItemClick(row, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void bucketPopupShowsAllThenOneBucket() throws Exception {
        // Download's datetaken falls between the Camera photos, so the all-media order mixes
        // buckets: b 3000, c 2000, a 1000.
        String camera1 = image("Camera", "a.jpg", 1000);
        String camera2 = image("Camera", "b.jpg", 3000);
        String download = image("Download", "c.jpg", 2000);
        SelectMediaActivity activity = open(albumSelect());
        waitForGrid(activity, R.id.grid_media, 4);

        // The Camera bucket holds two photos, so the grid drops to three cells and the title shows
        // the bucket's name.
        tapRow(openBuckets(activity), "Camera");
        MediaGridAdapter2 adapter = waitForGrid(activity, R.id.grid_media, 3);
        assertEquals(Arrays.asList(null, camera2, camera1), paths(adapter));
        View pickerTitle = activity.findViewById(R.id.ll_title);
        assertEquals("Camera", ((TextView) pickerTitle.findViewById(R.id.tv_title)).getText().toString());

        // The all-media row brings back all four cells in datetaken order.
        tapRow(openBuckets(activity), "全部媒体");
        adapter = waitForGrid(activity, R.id.grid_media, 4);
        assertEquals(Arrays.asList(null, camera2, download, camera1), paths(adapter));

        // the video-only picker's popup: one bucket, then all videos again
        String movie = video("Movies", "m.mp4", 4000, 3000, 4096);
        String dcim = video("DCIM", "d.mp4", 5000, 3000, 4096);
        activity = open(selectMedia(false));
        waitForGrid(activity, R.id.grid_view, 3);
        tapRow(openBuckets(activity, R.id.title_layout, R.id.bucket_list), "Movies");
        // The Movies bucket leaves the camera cell and the one movie.
        assertEquals(Arrays.asList(null, movie), paths(waitForGrid(activity, R.id.grid_view, 2)));
        assertEquals("Movies", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        tapRow(openBuckets(activity, R.id.title_layout, R.id.bucket_list), "全部视频");
        // The all-videos row restores both videos, d (5000) before m (4000).
        assertEquals(Arrays.asList(null, dcim, movie), paths(waitForGrid(activity, R.id.grid_view, 3)));
    }

    @Test
    public void albumOnlyReturnsThePickedPathsInPickOrder() throws Exception {
        String first = image("Camera", "a.jpg", 1000);
        String second = image("Camera", "b.jpg", 2000);
        SelectMediaActivity activity = open(albumSelect());
        waitForGrid(activity, R.id.grid_media, 3);

        // Confirming with nothing picked shows the empty-pick toast and keeps the activity open.
        confirm(activity);
        assertEquals("没有选中可添加的媒体", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Position 2 holds a (older) and 1 holds b, so tapping 2 then 1 picks first then second;
        // the result follows that pick order, not grid order.
        tap(activity, R.id.grid_media, 2);
        tap(activity, R.id.grid_media, 1);
        confirm(activity);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(Arrays.asList(first, second),
                shadow.getResultIntent().getStringArrayListExtra(SelectMediaActivity.EXTRA_MEDIA_PATHS));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedMediaGoOnToTheEditorWhoseResultGoesBack() throws Exception {
        // The editor is initialised before the pick is handed on to it.
        EnhanceVideoEditor.init(host, "1.0", "1.0", host.getPackageName(), "");
        String clip = video("Movies", "clip.mp4", 1000, 4000, 4096);
        SelectMediaActivity activity = open(selectMedia(true));
        waitForGrid(activity, R.id.grid_media, 2);
        tap(activity, R.id.grid_media, 1);
        confirm(activity);

        // The pick is not returned directly; the activity starts VideoEditActivity for a result
        // with the clip as a MediaObject list.
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoEditActivity.class.getName(), editor.intent.getComponent().getClassName());
        ArrayList<MediaObject> media = editor.intent.getParcelableArrayListExtra("extra_media_list");
        assertEquals(1, media.size());
        assertEquals(clip, media.get(0).getPath());

        Intent edited = new Intent().putExtra("编辑返回媒体地址", "/sdcard/out.mp4");
        // Even a RESULT_CANCELED from the editor finishes this activity, and the editor's output
        // path extra is passed on in this activity's result.
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_CANCELED, edited);
        assertTrue(activity.isFinishing());
        assertEquals("/sdcard/out.mp4", shadowOf(activity).getResultIntent().getStringExtra("编辑返回媒体地址"));

        // with useEditPreview the pick goes to the edit-preview screen first
        XpkSdk.getConfig().setConfigurations(new ExportConfiguration.Builder().build(),
                new UIConfiguration.Builder().setUseEditPreview(true).build());
        // tearDown resets this configuration, so the edit-preview route does not carry into other
        // tests.
        activity = open(selectMedia(true));
        waitForGrid(activity, R.id.grid_media, 2);
        tap(activity, R.id.grid_media, 1);
        confirm(activity);
        // The same pick now goes to EditPreviewActivity with the same MediaObject list.
        editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditPreviewActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(clip, ((MediaObject) editor.intent.getParcelableArrayListExtra("extra_media_list").get(0)).getPath());
    }

    @Test
    public void cameraCellTakesAPhotoThatJoinsTheGrid() throws Exception {
        image("Camera", "a.jpg", 1000);
        SelectMediaActivity activity = open(albumSelect());
        waitForGrid(activity, R.id.grid_media, 2);
        // Cell 0 is the camera: tapping it starts ExtPhotoActivity for a result with request code
        // 105 instead of picking.
        tap(activity, R.id.grid_media, 0);

        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ExtPhotoActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(105, camera.requestCode);

        // the camera writes a photo into a folder the gallery has not seen yet
        String photo = file("XpkCamera", "new.jpg", 2048).getPath();
        // The photo has no MediaStore row, yet after the result the grid must grow to three cells
        // with it at 1, first after the camera.
        Intent result = new Intent().putExtra("intent_key_picture_path", photo);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, result);
        MediaGridAdapter2 adapter = waitForGrid(activity, R.id.grid_media, 3);
        assertEquals(photo, adapter.getItemAt(1).image.getDataPath());
    }

    @Test
    public void hostAlbumPathsBroadcastIsTakenAsThePick() throws Exception {
        // No media are inserted, so the broadcast alone decides the result.
        SelectMediaActivity activity = open(albumSelect());
        ArrayList<String> list = new ArrayList<String>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.mp4"));
        // what XpkSdk.sendAlbumPaths sends
        Intent intent = new Intent("自定义相册");
        intent.putStringArrayListExtra("媒体地址列表", list);
        // Album only, the activity finishes with RESULT_OK and returns the broadcast's list
        // unchanged under EXTRA_MEDIA_PATHS.
        host.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(list, shadowOf(activity).getResultIntent().getStringArrayListExtra(SelectMediaActivity.EXTRA_MEDIA_PATHS));

        // not album only: the host's paths go on to the editor
        EnhanceVideoEditor.init(host, "1.0", "1.0", host.getPackageName(), "");
        String clip = video("Movies", "clip.mp4", 1000, 4000, 4096);
        activity = open(selectMedia(true));
        // The same Intent is reused with the clip's path, which now goes to VideoEditActivity as a
        // MediaObject.
        intent.putStringArrayListExtra("媒体地址列表", new ArrayList<String>(Arrays.asList(clip)));
        host.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        ArrayList<MediaObject> media = editor.getParcelableArrayListExtra("extra_media_list");
        assertEquals(clip, media.get(0).getPath());
    }

    @Test
    public void withTheCameraSwitchedOffCellZeroIsMedia() throws Exception {
        // With the camera off no camera cell is added, so the grid holds only the photo, and a tap
        // at 0 selects it without starting any activity.
        FeatureFlags.setCameraDisabled(true);
        String photo = image("Camera", "a.jpg", 1000);
        SelectMediaActivity activity = open(albumSelect());
        MediaGridAdapter2 adapter = waitForGrid(activity, R.id.grid_media, 1);
        assertEquals(Arrays.asList(photo), paths(adapter));
        tap(activity, R.id.grid_media, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(adapter.getItemAt(0).selected);

        // The video-only picker has no videos here, so right after setup its grid has no cells and
        // empty_layout is shown.
        activity = open(selectMedia(false));
        assertEquals(0, ((BounceGridView) activity.findViewById(R.id.grid_view)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheBucketButtonOpensTheListWithTheBottomBar() throws Exception {
        String photo = image("Camera", "a.jpg", 1000);
        image("Download", "b.jpg", 2000);
        SelectMediaActivity activity = open(albumSelect());
        waitForGrid(activity, R.id.grid_media, 3);
        // Moves the clock past the title's tap guard before the bucket button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.picker_buckets).performClick();
        PopupWindow popup = null;
        // Polls for the showing popup as openBuckets does, up to 300 rounds of 10 ms.
        for (int i = 0; i < 300 && (popup == null || !popup.isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            Thread.sleep(10);
        }
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.picker_bottom_bar).getVisibility());

        tapRow((ListView) popup.getContentView().findViewById(R.id.lv_buckets), "Camera");
        assertEquals(Arrays.asList(null, photo), paths(waitForGrid(activity, R.id.grid_media, 2)));
        // Choosing a bucket closes the list and hides the bottom bar again.
        assertEquals(View.GONE, activity.findViewById(R.id.picker_bottom_bar).getVisibility());
    }
}
