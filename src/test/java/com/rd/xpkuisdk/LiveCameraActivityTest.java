/*
 * Drives the camera screen through Robolectric, with the recorder running on real background
 * threads and the test standing in for the camera. setUp grants camera and microphone access,
 * registers a back camera (id 0) and a front camera (id 1), feeds a sine tone as microphone input,
 * mounts external storage and initialises ContextHolder, the editor and the recorder. tearDown
 * resets the static state these tests change. Every test calls open first, since the helpers read
 * the activity it stores. waitFor then pumps the main looper and hands the preview frames until a
 * condition holds. Recorded clips get their length through ShadowMediaMetadataRetriever, because
 * the recorder's files carry none the platform can read.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.recorder.RecorderManager;
import com.rd.recorder.RecorderManagerTest;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpkuisdk.callback.EditorListener;
import com.rd.xpkuisdk.manager.CameraConfiguration;
import com.rd.xpkuisdk.manager.OsdBuilder;
import com.rd.xpkuisdk.util.ContextHolder;
import com.rd.xpkuisdk.util.PathUtil;
import com.rd.xpkuisdk.utils.ToastUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/**
 * The camera screen, opened with the Intent XpkSdk.startLiveCamera builds (the licence refuses
 * init, so the test sets up what init would: the recorder with its folder and no app key). The
 * recorder runs on its stand-ins; the test hands the preview its camera frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecorderManagerTest.FrameTexture.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveCameraActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by each open, and by the permission test's direct build; the helpers and Callables
     * all read this field.
     */
    private LiveCameraActivity activity;

    /** The host's OSD: remembers the states the screen moves it through. */
    public static final class HostOsd extends OsdBuilder {
        /**
         * Static so the test can read the states whichever OsdBuilder instance the screen makes
         * from the registered class; setUp clears it.
         */
        static final List<RecordState> states = new ArrayList<>();

        public HostOsd(Context context, Boolean mirror) {
            super(context, mirror);
        }

        @Override
        public void setOSDState(RecordState state) {
            // Lets OsdBuilder handle the state first, then records it, so the list follows the
            // order the screen sets states.
            super.setOSDState(state);
            states.add(state);
        }

        @Override
        protected View getOSDView(Context context) {
            // A plain labelled TextView serves as the overlay view; it is enough for the screen to
            // have something to show and record.
            TextView text = new TextView(context);
            text.setText("OSD");
            return text;
        }

        @Override
        protected void onRefreshOSDView(View view) {
        }

        @Override
        protected void cleanUp() {
        }
    }

    @Before
    public void setUp() throws Exception {
        // Both permissions are granted up front; the refusal test denies the camera again itself.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Microphone input is a steady tone: sample i is 1000·sin(i/8), so i = 0 gives 0 and i ≈
        // 12.6 (a quarter period, 4π) gives about 1000.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++) {
                    audioData[offsetInShorts + i] = (short) (1000 * Math.sin(i / 8.0));
                }
                // Reporting the full requested size tells the recorder every read fills its
                // buffer.
                return sizeInShorts;
            }
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContextHolder.init(app);
        EnhanceVideoEditor.init(app, "1.0", "1.0", app.getPackageName(), "");
        RecorderManager.init(app, null, null, PathUtil.getRecorderPath());
        // The list is static, so it would otherwise keep states from an earlier test.
        HostOsd.states.clear();
    }

    @After
    public void tearDown() {
        // Clears the OSD class, listener, recorder, audio source and camera list, all static, so
        // the next test starts from setUp alone.
        XpkSdk.setOsdBuilderClass(null);
        EventDispatcher.getInstance().setListener(null);
        RecorderManager.destroy();
        ShadowAudioRecord.clearSource();
        ShadowCamera.clearCameraInfo();
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Back cameras report 90 degrees and front ones 270.
        info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Opens the screen as XpkSdk.startLiveCamera does (no extras) and waits for the camera. */
    private LiveCameraActivity open(CameraConfiguration.Builder config) throws Exception {
        return open(config, new Intent(app, LiveCameraActivity.class));
    }

    private LiveCameraActivity open(CameraConfiguration.Builder config, Intent intent) throws Exception {
        // The camera configuration goes into XpkSdk's shared config before the screen is built.
        XpkSdk.getConfig().setCameraConfiguration(config.build());
        // setup() takes the activity through create, start and resume, so the camera opens during
        // this call.
        activity = Robolectric.buildActivity(LiveCameraActivity.class, intent).setup().get();
        waitForCamera();
        // The capture buttons take a press one second after the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return activity;
    }

    /** Camera ready: the screen has filled its colour-effect list. */
    private void waitForCamera() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both checks are needed: the adapter is null until the screen creates it, and it
                // is empty until the camera's effects are known.
                return activity.cameraListAdapter != null && activity.cameraListAdapter.getItemAt(0) != null;
            }
        });
    }

    private ViewGroup previewContainer() {
        // When the square panel is visible the live preview sits in portraitPreviewContainer;
        // otherwise it sits in squarePreviewContainer. The permission test's square-panel check
        // relies on this mapping.
        return activity.findViewById(activity.squarePanel.getVisibility() == View.VISIBLE
                ? R.id.portraitPreviewContainer : R.id.squarePreviewContainer);
    }

    /** Runs the main looper and, as the camera, hands frames to the preview until cond holds. */
    private void waitFor(Callable<Boolean> cond) throws Exception {
        // The deadline uses the wall clock because the recorder works on real threads; fail
        // throws, so the loop never runs past 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each pass hands one frame to the preview by calling onFrameAvailable(null) on the
            // container's first child, but only once a listener of that type is attached.
            ViewGroup container = previewContainer();
            if (container.getChildCount() > 0
                    && container.getChildAt(0) instanceof SurfaceTexture.OnFrameAvailableListener) {
                ((SurfaceTexture.OnFrameAvailableListener) container.getChildAt(0)).onFrameAvailable(null);
            }
            // Each pass moves the main looper 20 ms of simulated time, then sleeps 10 ms of real
            // time so background threads can move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    private void waitMillis(final long ms) throws Exception {
        // Waits on the real clock while still feeding frames and advancing the looper, so the
        // recorder keeps working through the hold.
        final long until = System.currentTimeMillis() + ms;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() >= until;
            }
        });
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // One pointer at (10, 10), with down time and event time equal; the position is only there
        // to land inside the button.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the platform's pool; dispatch is synchronous, so the view has
        // finished with it.
        event.recycle();
    }

    private Button recordButton() {
        // The button's id follows the visible panel in the same way as previewContainer.
        return activity.findViewById(activity.squarePanel.getVisibility() == View.VISIBLE
                ? R.id.recordButton : R.id.recordButtonAlt);
    }

    /** Presses the record button and waits until a clip records; the platform knows its length. */
    private String startClip(int ms) throws Exception {
        // Clears the one-second wait between presses that open already waited out once, since the
        // previous press may have been recent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        final Button button = recordButton();
        touch(button, MotionEvent.ACTION_DOWN);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The button must be enabled again as well, so the release in recordClip is not
                // ignored.
                return activity.recording && button.isEnabled();
            }
        });
        // Read only after recording has begun, so it names the file of the clip in progress.
        String path = activity.currentVideoPath;
        // The metadata is registered before the clip ends, so the length is known when the
        // finished clip is read; for example startClip(1000) reports 1000 ms at 360×640.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "360");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640");
        return path;
    }

    /** Holds the record button for about ms and lets go: one clip more. */
    private String recordClip(int ms) throws Exception {
        // Taken before the press so completion can be detected as exactly one more clip.
        final int before = activity.clips.size();
        String path = startClip(ms);
        // The hold is measured in real time; the length the clip reports comes from the metadata,
        // not from this wait.
        waitMillis(ms);
        touch(recordButton(), MotionEvent.ACTION_UP);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // With before = 1 this waits for 2 clips and the recording flag to drop, so the
                // next clip starts from a stopped recorder.
                return activity.clips.size() == before + 1 && !activity.recording;
            }
        });
        return path;
    }

    private void waitForResult(final int code) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls through waitFor so frames keep flowing while the screen finishes its work
                // in the background.
                return shadowOf(activity).getResultCode() == code;
            }
        });
    }

    private static CameraConfiguration.Builder config() {
        // A fresh builder per call, so one test's settings never carry into the next
        // configuration.
        return new CameraConfiguration.Builder();
    }

    @Test
    public void opensFullAndSquarePanelsAndFinishesWhenCameraIsRefused() throws Exception {
        // Launch mode 0 shows the portrait panel; launch mode 1 below shows the square panel
        // instead.
        open(config().setLaunchMode(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.portraitPanel).getVisibility());
        assertEquals(View.INVISIBLE, activity.squarePanel.getVisibility());
        assertTrue(previewContainer().getChildCount() > 0);
        activity.finish();

        open(config().setLaunchMode(1));
        assertEquals(View.VISIBLE, activity.squarePanel.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.portraitPanel).getVisibility());
        assertTrue(((ViewGroup) activity.findViewById(R.id.portraitPreviewContainer)).getChildCount() > 0);
        activity.finish();

        // The camera is refused before this screen is built, and the permission result is then
        // delivered by hand with request code 1 and -1, the platform's PERMISSION_DENIED.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        XpkSdk.getConfig().setCameraConfiguration(config().build());
        activity = Robolectric.buildActivity(LiveCameraActivity.class, new Intent(app, LiveCameraActivity.class))
                .setup().get();
        activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.CAMERA }, new int[] { -1 });
        assertEquals(app.getString(R.string.cameraPermissionDenied), ShadowToast.getTextOfLatestToast());
        // The screen finishes after the denial toast, so the looper is advanced before isFinishing
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void modesChangeBeforeTheFirstClipAndHiddenCamerasLoseTheirButtons() throws Exception {
        open(config());
        // The centre button switches to photo mode and hides the duration text; LeftAlt then goes
        // back to video mode 0, and Left chooses mode 1.
        activity.findViewById(R.id.modeButtonCenter).performClick();
        assertTrue(activity.photoMode);
        assertEquals(View.INVISIBLE, activity.durationTextPortrait.getVisibility());
        activity.findViewById(R.id.modeButtonLeftAlt).performClick();
        assertEquals(0, activity.recordMode);
        assertFalse(activity.photoMode);
        // square video: no squareMaxDuration, so no limit marks and the time counts up
        activity.findViewById(R.id.modeButtonLeft).performClick();
        assertEquals(1, activity.recordMode);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.leftIndicator).getVisibility());

        // A swipe changes mode only while there is no clip.
        recordClip(1000);
        // The duration text uses the same formatter the test calls; with no maximum duration the
        // time counts up, so the 1000 ms clip shows as its elapsed time.
        assertEquals(ToastUtil.formatDuration(1000, true, false), activity.durationTextPortrait.getText().toString());
        View touchView = activity.findViewById(R.id.squareTouchView);
        long t = SystemClock.uptimeMillis();
        // A leftward swipe from x 300 to 20; with one clip already recorded, mode 1 must not
        // change.
        touchView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        touchView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 300, 0));
        touchView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20, 300, 0));
        assertEquals(1, activity.recordMode);
        activity.finish();

        // no back camera: no short-video button, and a swipe back cannot reach its mode
        open(config().setHideBackCamera(true));
        // With the back camera hidden, its short-video button is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.modeButtonLeftAlt).getVisibility());
        touchView = activity.findViewById(R.id.squareTouchView);
        t = SystemClock.uptimeMillis();
        // A rightward swipe from x 20 to 300 would lead to the back-camera mode, which is hidden,
        // so mode 1 stays.
        touchView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
        touchView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 300, 0));
        touchView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, 300, 0));
        assertEquals(1, activity.recordMode);
        // while a swipe forward still goes to photos
        t = SystemClock.uptimeMillis();
        // The same leftward swipe as earlier, with no clip this time, moves mode 1 to mode 2.
        touchView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        touchView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 300, 0));
        touchView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20, 300, 0));
        assertEquals(2, activity.recordMode);
        activity.finish();

        // Hiding the front camera and the switch leaves only the back camera: the screen starts in
        // mode 0 and only the LeftAlt button stays.
        open(config().setHideFrontCamera(true).setHideSwitchCamera(true));
        assertEquals(0, activity.recordMode);
        assertEquals(View.GONE, activity.findViewById(R.id.modeButtonLeft).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.modeButtonCenter).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.modeButtonLeftAlt).getVisibility());
    }

    @Test
    public void holdingRecordAddsClipsAndTheLimitStopsRecording() throws Exception {
        // setMaxDuration(3) is the 3 s limit; a 1000 ms clip is recorded first, then a second clip
        // is held long enough to pass it.
        open(config().setMaxDuration(3));
        activity.findViewById(R.id.modeButtonLeftAlt).performClick();
        String first = recordClip(1000);
        assertTrue(new File(first).exists());
        LinearLayout progress = activity.progressBarPortrait;
        // a bar and a divider per clip
        assertEquals(2, progress.getChildCount());
        // recordedTotal adds up the lengths of the clips, in milliseconds.
        assertEquals(1000, activity.recordedTotal);
        assertEquals(ToastUtil.formatDuration(1000, false, true), activity.durationTextPortrait.getText().toString());

        // Held past the 3 s limit: recording stops by itself and the two clips are returned.
        startClip(2500);
        // No release is sent: 1000 ms recorded plus a clip that reports 2500 ms passes 3000 ms, so
        // the screen stops by itself and returns RESULT_OK.
        waitForResult(Activity.RESULT_OK);
        assertEquals(2, activity.clips.size());
        // Two clips, each with a bar and a divider, give four children.
        assertEquals(4, progress.getChildCount());
        assertNotNull(shadowOf(activity).getResultIntent().getStringExtra("intent_key_video_path"));
    }

    @Test
    public void aTakeWithoutReadableVideoAddsNoClip() throws Exception {
        open(config());
        activity.findViewById(R.id.modeButtonLeftAlt).performClick();
        // The same steps as startClip, but no duration metadata is registered for the file, so the
        // take has no readable video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        final Button button = recordButton();
        touch(button, MotionEvent.ACTION_DOWN);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.recording && button.isEnabled();
            }
        });
        waitMillis(500);
        touch(button, MotionEvent.ACTION_UP);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !activity.recording;
            }
        });
        // A short extra wait gives the screen time to wrongly add the clip, so the zero counts
        // below are meaningful.
        waitMillis(200);
        assertEquals(0, activity.clips.size());
        assertEquals(0, activity.recordedTotal);
    }

    @Test
    public void takesPhotoAndAgainAfterTheCountdown() throws Exception {
        open(config());
        // In photo mode a tap on the record button takes the picture, and the screen returns its
        // path with RESULT_OK.
        activity.findViewById(R.id.modeButtonCenter).performClick();
        touch(recordButton(), MotionEvent.ACTION_DOWN);
        touch(recordButton(), MotionEvent.ACTION_UP);
        waitForResult(Activity.RESULT_OK);
        String photo = shadowOf(activity).getResultIntent().getStringExtra("intent_key_picture_path");
        assertTrue(new File(photo).length() > 0);
        activity.finish();

        open(config());
        activity.findViewById(R.id.modeButtonCenter).performClick();
        // In photo mode the toggle button starts a countdown: it shows "5", the record button is
        // disabled until it ends, and the picture is then returned as with a tap.
        activity.findViewById(R.id.cameraToggleButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView countdown = activity.findViewById(R.id.countdownText);
        assertEquals("5", countdown.getText().toString());
        assertFalse(recordButton().isEnabled());
        waitForResult(Activity.RESULT_OK);
        assertEquals(View.GONE, countdown.getVisibility());
        photo = shadowOf(activity).getResultIntent().getStringExtra("intent_key_picture_path");
        assertTrue(new File(photo).length() > 0);
    }

    @Test
    public void deleteMarksTheLastClipThenDeletesIt() throws Exception {
        open(config());
        activity.findViewById(R.id.modeButtonLeftAlt).performClick();
        recordClip(1000);
        String second = recordClip(1200);
        View delete = activity.findViewById(R.id.deleteButtonPortrait);

        // The first tap only marks: both clips stay and the last clip's bar turns clipSelected.
        // Bars sit at children 0 and 2 and dividers at 1 and 3, so index 2 is the second clip's
        // bar.
        delete.performClick();
        assertEquals(2, activity.clips.size());
        View lastBar = activity.progressBarPortrait.getChildAt(2);
        assertEquals(app.getResources().getColor(R.color.clipSelected),
                ((ColorDrawable) lastBar.getBackground()).getColor());

        // The second tap deletes the marked clip: its file goes, the total drops from 2200 ms to
        // 1000 ms and one bar and one divider are left.
        delete.performClick();
        assertEquals(1, activity.clips.size());
        assertFalse(new File(second).exists());
        assertEquals(1000, activity.recordedTotal);
        assertEquals(2, activity.progressBarPortrait.getChildCount());
    }

    @Test
    public void doneRefusesShortTakesAndReturnsOrMergesClips() throws Exception {
        // The minimum is 2 s, so finishing after one 1000 ms clip gives the too-short toast and
        // the screen stays open.
        open(config().setMinDuration(2));
        activity.findViewById(R.id.modeButtonLeftAlt).performClick();
        recordClip(1000);
        activity.stopButtonPortrait.performClick();
        assertEquals(app.getString(R.string.recordTooShort), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.finish();

        // With a single clip, finishing returns that clip's own path unchanged.
        open(config());
        activity.findViewById(R.id.modeButtonLeftAlt).performClick();
        String only = recordClip(1000);
        activity.stopButtonPortrait.performClick();
        waitForResult(Activity.RESULT_OK);
        assertEquals(only, shadowOf(activity).getResultIntent().getStringExtra("intent_key_video_path"));
        activity.finish();

        // two clips are merged into one new file
        open(config());
        // The merged result must be a new file, and the source clips are deleted once they are
        // merged.
        activity.findViewById(R.id.modeButtonLeftAlt).performClick();
        String first = recordClip(1000);
        String second = recordClip(1000);
        activity.stopButtonPortrait.performClick();
        waitForResult(Activity.RESULT_OK);
        String merged = shadowOf(activity).getResultIntent().getStringExtra("intent_key_video_path");
        assertNotEquals(first, merged);
        assertNotEquals(second, merged);
        assertTrue(new File(merged).length() > 0);
        assertFalse(new File(first).exists());
    }

    @Test
    public void skipEditorHandsThePathToTheHostListener() throws Exception {
        final List<String> paths = new ArrayList<>();
        // Only onPathEvent records anything, as type:path, so the assertion sees what the screen
        // reported as its result.
        EventDispatcher.getInstance().setListener(new EditorListener() {
            public void onPathEvent(Context context, int type, String path) {
                paths.add(type + ":" + path);
            }

            public void onCodeEvent(int code) {
            }

            public void onContextEvent(Context context, int code) {
            }

            public void onBegin(Context context) {
            }

            public void onFinish(Context context) {
            }
        });
        // With skipEditor set, finishing reports the clip to the host listener with type 1.
        open(config().setSkipEditor(true));
        activity.findViewById(R.id.modeButtonLeftAlt).performClick();
        String clip = recordClip(1000);
        activity.stopButtonPortrait.performClick();
        // Delivery goes through the main looper, so the test polls rather than checking right
        // away.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !paths.isEmpty();
            }
        });
        assertEquals("1:" + clip, paths.get(0));
    }

    @Test
    public void cameraControlsWork() throws Exception {
        open(config());
        // colour effect: the list holds the camera's effects and a tap applies one
        ViewGroup items = activity.findViewById(R.id.itemContainer);
        // The list shows the camera's five colour effects; the tap on index 3 is checked through
        // the renderer's private preview texture, read by reflection.
        assertEquals(5, items.getChildCount());
        items.getChildAt(3).performClick();
        // The renderer2 field and getPreviewTexture method are private, so reflection is the only
        // way to read which effect is active.
        Field renderer = Class.forName("com.rd.recorder.CameraPreviewView2").getDeclaredField("renderer2");
        renderer.setAccessible(true);
        Object gl = renderer.get(previewContainer().getChildAt(0));
        java.lang.reflect.Method texture = gl.getClass().getDeclaredMethod("getPreviewTexture");
        texture.setAccessible(true);
        assertEquals(3, texture.invoke(gl));

        // torch
        Field cameraField = Class.forName("com.rd.recorder.CameraCoderBaseView").getDeclaredField("camera");
        cameraField.setAccessible(true);
        // The camera comes from the preview view's private field, so its parameters can be changed
        // and checked.
        Camera camera = (Camera) cameraField.get(previewContainer().getChildAt(0));
        // The camera must list torch among its flash modes before the flash button is tapped, so
        // the button can select it.
        shadowOf(camera.getParameters()).setSupportedFlashModes("off", "torch");
        activity.findViewById(R.id.portraitFlashButton).performClick();
        assertTrue(activity.findViewById(R.id.portraitFlashButton).isSelected());
        assertEquals("torch", camera.getParameters().getFlashMode());

        // switch camera
        activity.findViewById(R.id.settingsButton).performClick();
        // The switch button reopens the camera; id 1 is the front camera registered in setUp.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowCamera.getLastOpenedCameraId() == 1;
            }
        });

        // recording hint while recording, gone on a double tap
        activity.findViewById(R.id.modeButtonLeftAlt).performClick();
        startClip(1000);
        // While recording, the effect toggle shows the overlay and a recording hint. The taps
        // after it at t, t+50 and t+100 form a double tap that hides the overlay again.
        activity.findViewById(R.id.effectToggleButton).performClick();
        assertEquals(View.VISIBLE, activity.overlayLayout.getVisibility());
        assertEquals(app.getString(R.string.recordingHint), ShadowToast.getTextOfLatestToast());
        long t = SystemClock.uptimeMillis();
        activity.overlayLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        activity.overlayLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        activity.overlayLayout.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 50, 50, 0));
        assertEquals(View.GONE, activity.overlayLayout.getVisibility());
        // Releasing the button ends the clip started above, so the check that follows sees one
        // clip.
        touch(recordButton(), MotionEvent.ACTION_UP);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.clips.size() == 1 && !activity.recording;
            }
        });

        // the panel switch works only without clips
        assertFalse(activity.findViewById(R.id.switchButton).isEnabled());
        // The path is read before back is pressed, because pressing back removes the clip's file.
        String clip = activity.clips.get(0).getPath();
        final File clipFile = new File(clip);
        activity.onBackPressed();
        // Back with clips recorded deletes them and finishes the screen.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing() && !clipFile.exists();
            }
        });
    }

    @Test
    public void switchPanelAndBackCancelsTheCountdown() throws Exception {
        open(config());
        // The panel switch works only while there are no clips; it rebuilds the preview, so the
        // test waits for the new container to get its view.
        activity.findViewById(R.id.switchButton).performClick();
        assertEquals(View.VISIBLE, activity.squarePanel.getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return previewContainer().getChildCount() > 0;
            }
        });

        // The shutter starts the countdown, and back must cancel it rather than close the screen.
        activity.findViewById(R.id.shutterButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.countdownText).getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.countdownText).getVisibility());
        // Advances well past when the countdown would have ended, to show that no picture is taken
        // and the screen stays open with RESULT_CANCELED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // the bottom panel slides in
        activity.findViewById(R.id.moreButton).performClick();
        // Once the bottom panel has slid in, its height is WRAP_CONTENT.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, activity.findViewById(R.id.bottomPanel).getLayoutParams().height);
    }

    @Test
    public void osdGoesThroughHeaderRecordingAndEndBeforeTheResult() throws Exception {
        // Registers HostOsd so the screen builds its OSD from this class, with a 0.2 s header and
        // a 0.5 s end segment.
        XpkSdk.setOsdBuilderClass(HostOsd.class);
        open(config().setUseOsd(true).setOsdHeaderDuration(0.2f).setOsdEndDuration(0.5f));
        activity.findViewById(R.id.modeButtonLeftAlt).performClick();
        recordClip(1000);
        activity.stopButtonPortrait.performClick();
        // the end segment records as one more clip before the result
        final String end = activity.currentVideoPath;
        // After stop, currentVideoPath names the end segment, which is given 500 ms, matching the
        // 0.5 s end duration.
        ShadowMediaMetadataRetriever.addMetadata(end, MediaMetadataRetriever.METADATA_KEY_DURATION, "500");
        ShadowMediaMetadataRetriever.addMetadata(end, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        waitForResult(Activity.RESULT_OK);
        // The OSD must begin with header, pass through recording and end with end, and the end
        // segment is added as the second clip.
        assertEquals(OsdBuilder.RecordState.header, HostOsd.states.get(0));
        assertTrue(HostOsd.states.contains(OsdBuilder.RecordState.recording));
        assertEquals(OsdBuilder.RecordState.end, HostOsd.states.get(HostOsd.states.size() - 1));
        assertEquals(2, activity.clips.size());
        assertEquals(end, activity.clips.get(1).getPath());
    }

    @Test
    public void extPhotoActivityReturnsThePathTheCameraTook() throws Exception {
        // When built, ExtPhotoActivity starts the camera screen for a result with the
        // edit_camera_way flag; the test takes that Intent and opens the camera screen with it.
        ExtPhotoActivity picker = Robolectric.buildActivity(ExtPhotoActivity.class, new Intent(app, ExtPhotoActivity.class))
                .setup().get();
        Intent cameraIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertTrue(cameraIntent.getBooleanExtra("edit_camera_way", false));

        open(config(), cameraIntent);
        activity.findViewById(R.id.modeButtonCenter).performClick();
        touch(recordButton(), MotionEvent.ACTION_DOWN);
        touch(recordButton(), MotionEvent.ACTION_UP);
        waitForResult(Activity.RESULT_OK);
        Intent result = shadowOf(activity).getResultIntent();

        // Passes the camera's result back to the picker, which must hand the picture path on with
        // RESULT_OK and finish.
        shadowOf(picker).receiveResult(cameraIntent, Activity.RESULT_OK, result);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String photo = shadowOf(picker).getResultIntent().getStringExtra("intent_key_picture_path");
        assertTrue(new File(photo).length() > 0);
        assertTrue(picker.isFinishing());
    }
}
