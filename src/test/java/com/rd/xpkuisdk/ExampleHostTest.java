package com.rd.xpkuisdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.rd.mediastore.MediaStoreProvider;
import com.rd.recorder.RecorderManager;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpkuisdk.util.ContextHolder;
import com.rd.xpkuisdk.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The example host app: starts the SDK (XpkSdk.init, which the licence refuses), then opens each
 * SDK screen with the Intent its XpkSdk start* call builds, over sample media it writes, and saves
 * a screenshot of each to target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHostTest {
    private final Context host = RuntimeEnvironment.getApplication();

    /** Writes a sample video file; the platform's metadata reader is told what it holds. */
    private String sampleVideo(String name, int duration, int width, int height) throws IOException {
        File file = new File(host.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[4096]);
        out.close();
        String path = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + duration);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        return path;
    }

    /** Opens the screen with the Intent and lets what it loads in the background arrive. */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Lists the screens load in the background (from the material server) arrive on the main
        // thread a little later.
        for (int i = 0; i < 100; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static void screenshot(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        String name = activity.getClass().getSimpleName();
        File png = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen " + name + " -> " + png.getPath());
        assertTrue(png.length() > 0);
    }

    @Test
    public void opensEachScreen() throws Exception {
        // The host starts the SDK first; the licence stand-in refuses it, so every start* call
        // would stop at its check and the screens below are opened with the Intents they build.
        File licence = new File(host.getFilesDir(), "licence.cert");
        FileOutputStream certificate = new FileOutputStream(licence);
        certificate.write("host licence".getBytes("UTF-8"));
        certificate.close();
        boolean initialized = XpkSdk.init(host, licence.getPath(), "appId", "appKey", null);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XpkSdk")) {
            System.out.println("XpkSdk.init -> " + initialized + ": " + item.msg);
        }
        ContextHolder.init(host);
        EnhanceVideoEditor.init(host, "1.0", "1.0", host.getPackageName(), "");
        String landscape = sampleVideo("sample.mp4", 6000, 640, 360);
        String portrait = sampleVideo("portrait.mp4", 4000, 360, 640);

        // XpkSdk.startEditWithPaths, with and without UIConfiguration.useEditPreview
        ArrayList<MediaObject> media = new ArrayList<>();
        media.add(EnhanceVideoEditor.createMediaObject(landscape));
        media.add(EnhanceVideoEditor.createMediaObject(portrait));
        Intent clips = new Intent(host, EditPreviewActivity.class);
        clips.putParcelableArrayListExtra("extra_media_list", media);
        screenshot(open(EditPreviewActivity.class, clips));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent editor = new Intent(host, VideoEditActivity.class);
        editor.putParcelableArrayListExtra("extra_media_list", media);
        screenshot(open(VideoEditActivity.class, editor));

        // XpkSdk.startVideoPreview
        Intent preview = new Intent(host, VideoPreviewActivity.class);
        preview.putExtra("action_path", landscape);
        preview.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        screenshot(open(VideoPreviewActivity.class, preview));

        // XpkSdk.startTrimMedia
        MediaObject clip = EnhanceVideoEditor.createMediaObject(landscape);
        Intent trim = new Intent(host, TrimMediaActivity.class);
        trim.putExtra("intercept_media_objects", clip);
        screenshot(open(TrimMediaActivity.class, trim));

        // the edit screens' crop and transition settings
        Intent crop = new Intent(host, CropVideoVerActivity.class);
        crop.putExtra("video_info_key", EnhanceVideoEditor.createMediaObject(portrait));
        screenshot(open(CropVideoVerActivity.class, crop));
        Intent transition = new Intent(host, TransitionActivity.class);
        transition.putExtra("transition_type", 1);
        transition.putExtra("transition_time", 1000);
        screenshot(open(TransitionActivity.class, transition));

        // XpkSdk.startSelectMedia with UIConfiguration.enableAddImage, over the sample videos in
        // MediaStore (its stand-in provider)
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put("_data", landscape);
        values.put("duration", 6000);
        host.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        values.put("_data", portrait);
        values.put("duration", 4000);
        host.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Intent picker = new Intent(host, SelectMediaActivity.class);
        picker.putExtra("edit.addmenu.addimage", true);
        picker.putExtra("edit_tow_way", true);
        screenshot(open(SelectMediaActivity.class, picker));

        // XpkSdk.startLiveCamera (no extras), with a back camera and the recorder set up as init
        // would have set it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        RecorderManager.init(host, null, null, PathUtil.getRecorderPath());
        LiveCameraActivity camera = open(LiveCameraActivity.class, new Intent(host, LiveCameraActivity.class));
        // The first frame starts the curtains' opening slide. Robolectric's canvas does not keep
        // an ended slide's fill-after offset, so the curtains are put where the slide left them.
        View root = camera.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View top = camera.findViewById(R.id.topCurtain);
        View bottom = camera.findViewById(R.id.bottomCurtain);
        assertTrue(top.getAnimation().hasEnded() && bottom.getAnimation().hasEnded());
        top.clearAnimation();
        bottom.clearAnimation();
        top.setTranslationY(-top.getHeight());
        bottom.setTranslationY(bottom.getHeight());
        screenshot(camera);

        // the music panel's browser (request 226), over the stand-in material server
        com.rd.materialserver.MaterialServer server = new com.rd.materialserver.MaterialServer(new File("stubs/material"));
        try {
            com.rd.xpkuisdk.util.ContextHolder.init(host);
            ConfigStore.saveParcelable(com.rd.xpkuisdk.util.ContextHolder.getPreferences(), "ui_configuration_key",
                    new com.rd.xpkuisdk.manager.UIConfiguration.Builder().setMusicUrl(server.url("/music/list"))
                            .setCloudMusicUrl(server.url("/music/singers.html")).build());
            Intent music = new Intent(host, MoreMusicActivity.class);
            music.putExtra("menu", 0);
            screenshot(open(MoreMusicActivity.class, music));

            // the theme list's "more" (request 156) and the transition picker's "more" (request 255)
            MoreThemeActivity.listUrl = server.url("/theme/list");
            screenshot(open(MoreThemeActivity.class, new Intent(host, MoreThemeActivity.class)));
            MoreTransitionActivity.listUrl = server.url("/transition/list");
            screenshot(open(MoreTransitionActivity.class, new Intent(host, MoreTransitionActivity.class)));
        } finally {
            server.close();
        }
    }
}
