/*
 * Runs RecorderManager and its preview views under Robolectric with shadowed cameras, a synthetic
 * microphone and a real work folder. Each test attaches the preview to a RelativeLayout in a fresh
 * activity. It then drives the recorder while waitFor keeps the main looper moving and feeds
 * camera frames, until a condition on the recorded callbacks holds. The tests cover camera
 * controls, recording a clip with pause and resume, screenshots, the licence refusal path, an OSD
 * overlay drawn during recording, and the error when live mode is given a file path.
 */
package com.rd.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.RelativeLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceTexture;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecorderManagerTest.FrameTexture.class)
public class RecorderManagerTest {

    /** Camera frames carry a time, as they do on a device. */
    @Implements(SurfaceTexture.class)
    public static class FrameTexture extends ShadowSurfaceTexture {
        /**
         * Gives each frame a rising nanosecond timestamp, taken from the monotonic clock at the
         * moment it is read.
         */
        @Implementation
        protected long getTimestamp() {
            return System.nanoTime();
        }
    }

    /** Records what the recorder reports. */
    static final class Events implements RecordCallback {
        final List<String> failures = new ArrayList<>();
        final List<Integer> ends = new ArrayList<>();
        final List<Integer> progress = new ArrayList<>();
        final List<Integer> cameraStates = new ArrayList<>();
        final List<String> pictures = new ArrayList<>();
        int begins;

        public void onRecordFailed(int code, String message) {
            failures.add(code + ":" + message);
        }

        public void onRecordEnd(int code) {
            ends.add(code);
        }

        public void onRecordCancel() {
        }

        public void onRecordBegin() {
            begins++;
        }

        public void onCameraStateChanged(int state) {
            cameraStates.add(state);
        }

        public void onRecordProgress(int elapsed) {
            progress.add(elapsed);
        }

        public void onPictureTaken(String path) {
            pictures.add(path);
        }

        public void onCameraError(int what) {
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    RelativeLayout container;
    Events events = new Events();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants camera and microphone permissions to the shadow application before any recorder
        // code runs.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Camera id 0 faces back with orientation 90 and id 1 faces front with 270; the first test
        // expects id 0 to be opened first and id 1 after the switch.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts,
                                        boolean isBlocking) {
                // Each read blocks 10 ms, pacing audio like a live source. It then fills the whole
                // request with a sine of amplitude 1000 that repeats about every 50 samples (2π·8
                // ≈ 50.3), so the encoder gets a full, non-silent buffer.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignored) {
                }
                for (int i = 0; i < sizeInShorts; i++) {
                    audioData[offsetInShorts + i] = (short) (1000 * Math.sin(i / 8.0));
                }
                return sizeInShorts;
            }
        });
        // Initialised with a null id and key and a per-test work folder from TemporaryFolder; the
        // licence test re-initialises with real values.
        RecorderManager.init(app, null, null, tmp.newFolder("work").getPath());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new RelativeLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        // Resets the static recorder state, the shadow camera list and the audio source, so the
        // next setUp starts again from the same two cameras.
        RecorderManager.destroy();
        ShadowAudioRecord.clearSource();
        ShadowCamera.clearCameraInfo();
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Runs the main looper (and, as the camera, hands frames to the preview) until cond holds. */
    private void waitFor(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Only a CameraPreviewView2 child is fed frames; until attachView adds one, a pass
            // only idles and sleeps.
            if (container.getChildCount() > 0 && container.getChildAt(0) instanceof CameraPreviewView2) {
                ((CameraPreviewView2) container.getChildAt(0)).onFrameAvailable(null);
            }
            // Advances the looper by 20 ms of virtual time, then sleeps 10 ms of real time so that
            // recorder threads off the main looper can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    private CameraCoderBaseView attachPreview() throws Exception {
        RecorderManager.attachView(container, events);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // State 1 is what onCameraStateChanged reports once the preview camera is up; the
                // container's first child is then the view attachView added.
                return events.cameraStates.contains(1);
            }
        });
        return (CameraCoderBaseView) container.getChildAt(0);
    }

    @Test
    public void previewReportsCameraReadyAndCameraControlsWork() throws Exception {
        CameraCoderBaseView view = attachPreview();
        assertTrue(view instanceof CameraPreviewView2);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // Tap to focus: the back camera in auto mode focuses.
        RecorderManager.finishRecord();
        // The effect of finishRecord is checked after the main looper idles; the test expects an
        // auto-focus request on the opened camera.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(view.camera).hasRequestedAutoFocus());

        // Off and torch are made supported first. pauseRecord(true) must then switch the flash to
        // torch and make isConnected true, and pauseRecord(false) must switch it back to off.
        shadowOf(view.camera.getParameters()).setSupportedFlashModes("off", "torch");
        RecorderManager.pauseRecord(true);
        assertTrue(RecorderManager.isConnected());
        assertEquals("torch", view.camera.getParameters().getFlashMode());
        RecorderManager.pauseRecord(false);
        assertFalse(RecorderManager.isConnected());
        assertEquals("off", view.camera.getParameters().getFlashMode());

        // The GL preview lists the renderer's filters; a choice goes to the renderer.
        assertEquals(Arrays.asList("0", "1", "2", "3", "4"), RecorderManager.getLogs());
        // getLogs is expected to list the five filter ids "0" to "4", and setWatermarkText("3") to
        // make the GL renderer's getPreviewTexture return 3; the private renderer2 field is read
        // by reflection to check this.
        RecorderManager.setWatermarkText("3");
        Field renderer = CameraPreviewView2.class.getDeclaredField("renderer2");
        renderer.setAccessible(true);
        assertEquals(3, ((GL2Renderer) renderer.get(view)).getPreviewTexture());

        // The test relies on a side effect of isPreviewing: after it, the front camera (id 1) is
        // the last one opened and isPaused turns true.
        assertFalse(RecorderManager.isPaused());
        assertTrue(RecorderManager.isPreviewing());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(RecorderManager.isPaused());
    }

    @Test
    public void recordsClipPausesResumesAndStops() throws Exception {
        final CameraCoderBaseView view = attachPreview();
        File clip = new File(tmp.getRoot(), "clip.mp4");
        // Behind the licence check: the call RecorderManager.startLive makes once it passes.
        view.startRecording(2, clip.getPath(), "");
        // Waits for one begin and at least one progress report, after which the clip file exists
        // and isLiveConnected is true.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.begins == 1 && !events.progress.isEmpty();
            }
        });
        assertTrue(clip.exists());
        assertTrue(RecorderManager.isLiveConnected());

        // isPaused toggles. The first call returns true and leaves getStartError at -3; the second
        // returns false and leaves getStatusCode at -3. Each getter read 0 before the toggle.
        assertEquals(0, view.getStartError());
        assertTrue(view.isPaused());
        assertEquals(-3, view.getStartError());
        assertEquals(0, view.getStatusCode());
        assertFalse(view.isPaused());
        assertEquals(-3, view.getStatusCode());

        // Progress must grow past its last value after the resume, showing that clip time advances
        // again.
        final int before = events.progress.get(events.progress.size() - 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.progress.get(events.progress.size() - 1) > before;
            }
        });

        RecorderManager.stopLiveSilently();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !events.ends.isEmpty();
            }
        });
        // stopLiveSilently still ends with a single onRecordEnd carrying 1, a clip over 1000 bytes
        // and no failures.
        assertEquals(Arrays.asList(1), events.ends);
        assertFalse(RecorderManager.isLiveConnected());
        assertTrue(clip.length() > 1000);
        assertTrue(events.failures.isEmpty());
    }

    @Test
    public void takesScreenshotOfAskedSize() throws Exception {
        attachPreview();
        final File photo = new File(tmp.getRoot(), "shot.jpg");
        // The picture callback is expected to report exactly the path asked for.
        RecorderManager.takeScreenshot(photo.getPath(), 240, 240, 90);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !events.pictures.isEmpty();
            }
        });
        assertEquals(Arrays.asList(photo.getPath()), events.pictures);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), options);
        assertEquals(240, options.outWidth);
        assertEquals(240, options.outHeight);
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(photo)) {
            assertEquals(2, in.read(head));
        }
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the file is a real JPEG.
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
    }

    @Test
    public void licenceRefusesRecordingThroughManager() throws Exception {
        // Re-initialising with an app id and key puts startLive through the licence check. The
        // check refuses with code -1 and the message shown, and leaves no file and no live
        // connection.
        RecorderManager.init(RuntimeEnvironment.getApplication(), "appid", "appkey",
                tmp.newFolder("licensed").getPath());
        attachPreview();
        File clip = new File(tmp.getRoot(), "refused.mp4");
        RecorderManager.startLive(clip.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("-1:视频编辑功能已过期"), events.failures);
        assertFalse(RecorderManager.isLiveConnected());
        assertFalse(clip.exists());
    }

    /** An OSD whose view counts the times it is drawn. */
    static final class CountingOsd extends OsdOverlay {
        /**
         * Counts every draw of the TextView, which the test compares before and during recording.
         */
        int draws;

        CountingOsd(Context context) {
            super(context);
        }

        @Override
        protected View getOSDView(Context context) {
            TextView text = new TextView(context) {
                @Override
                public void draw(Canvas canvas) {
                    draws++;
                    super.draw(canvas);
                }
            };
            text.setText("REC");
            return text;
        }

        @Override
        protected void onRefreshOSDView(View view) {
        }

        @Override
        protected void cleanUp() {
        }
    }

    @Test
    public void osdOverlayIsCapturedWhileRecording() throws Exception {
        final CameraCoderBaseView view = attachPreview();
        final CountingOsd osd = new CountingOsd(container.getContext());
        RecorderManager.setCustomRecorder(osd);
        assertTrue(RecorderManager.hasCustomRecorder());
        // The overlay view must be laid out with a width before its idle draw count is taken as
        // the baseline.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.view != null && view.view.getWidth() > 0;
            }
        });
        int idleDraws = osd.draws;

        view.startRecording(2, new File(tmp.getRoot(), "osd.mp4").getPath(), "");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // More than two extra draws after recording starts show that the overlay is
                // redrawn for the recording.
                return osd.draws > idleDraws + 2;
            }
        });
        // Stopping and waiting for the end callback lets tearDown destroy the manager with no
        // recording still running.
        RecorderManager.stopLiveSilently();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !events.ends.isEmpty();
            }
        });
    }

    @Test
    public void liveRecordingNeedsAnRtmpAddress() throws Exception {
        CameraCoderBaseView view = attachPreview();
        try {
            // Mode 1 with a file path and no address must throw RecorderRemoteException with code
            // -9 and leave nothing recording.
            view.startRecording(1, new File(tmp.getRoot(), "live.mp4").getPath(), "");
            fail("a file path is no live address");
        } catch (RecorderRemoteException e) {
            assertEquals(-9, e.getErrorCode());
        }
        assertFalse(view.isRecording());
    }
}
