/*
 * Checks three things about the editor: its static media probing, its output-size rule and its
 * export, which reports back through a listener. Robolectric runs with native graphics, so PNG
 * encoding and decoding really happen. Each test file is written into the app cache directory, and
 * ShadowMediaMetadataRetriever is given its duration, video flag and size under the file's path.
 * createMediaObject reads that metadata to return a VideoObject, ImageObject, AudioObject or null.
 * The export tests pass a listener to export and then call await, which keeps idling the main
 * looper so callbacks posted there get delivered while the test thread waits for onEnd.
 */
package com.rd.xpk.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnhanceVideoEditorTest {

    /**
     * The application object; its cache directory holds every file these tests create, so names
     * must stay distinct within a test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fills the file with size zero bytes and overwrites any earlier file of that name. The bytes
     * are only filler, so the media type can come only from metadata registered for the path, or
     * from real image data as with the PNG below.
     */
    private File file(String name, int size) throws IOException {
        File file = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /**
     * Metadata is keyed by the exact path string, so createMediaObject must later be given
     * file.getPath() unchanged. Every value goes in as a string, as the retriever returns strings,
     * and "yes" under HAS_VIDEO is what separates this file from the audio one.
     */
    private File video(String name, int ms, int width, int height) throws IOException {
        File file = file(name, 50000);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        return file;
    }

    @Test
    public void opensVideoImageAndAudioByContent() throws IOException {
        // A 5000 ms, 1280x720 video; the audio file below gets a duration but no HAS_VIDEO entry.
        File video = video("clip.mp4", 5000, 1280, 720);
        File audio = file("song.m4a", 2000);
        ShadowMediaMetadataRetriever.addMetadata(audio.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // No metadata is registered for the PNG, so its 200x100 size must come from decoding the
        // real image bytes.
        File png = new File(context.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        MediaObject v = EnhanceVideoEditor.createMediaObject(video.getPath());
        assertTrue(v instanceof VideoObject);
        assertEquals(5000, v.getDuration());
        assertEquals(1280, ((VideoObject) v).getWidth());
        assertEquals(720, ((VideoObject) v).getHeight());
        assertEquals(video.getPath(), v.getPath());

        MediaObject image = EnhanceVideoEditor.createMediaObject(png.getPath());
        // The second check rules out getting a VideoObject back for a still image.
        assertTrue(image instanceof ImageObject && !(image instanceof VideoObject));
        // The still has no length of its own and comes back with a 4000 ms default duration rather
        // than a probed one.
        assertEquals(4000, image.getDuration());
        assertEquals(200, ((ImageObject) image).getWidth());
        assertEquals(100, ((ImageObject) image).getHeight());

        MediaObject a = EnhanceVideoEditor.createMediaObject(audio.getPath());
        assertTrue(a instanceof AudioObject);
        assertEquals(3000, a.getDuration());

        // Both a text file with no metadata and a path that does not exist give null instead of
        // throwing.
        assertNull(EnhanceVideoEditor.createMediaObject(file("notes.txt", 300).getPath()));
        assertNull(EnhanceVideoEditor.createMediaObject(new File(context.getCacheDir(), "missing.mp4").getPath()));
    }

    @Test
    public void outputSizeFollowsProportionOrFirstClip() {
        // The first clip is landscape 1280x720 and the second portrait 480x640, so the two
        // proportions lead to different shapes.
        List<MediaObject> clips = new ArrayList<MediaObject>(Arrays.<MediaObject>asList(
                new VideoObject("/a.mp4", 3000, 1280, 720), new VideoObject("/b.mp4", 3000, 480, 640)));
        EnhanceVideoEditor.OutputSize size = new EnhanceVideoEditor.OutputSize();
        // Proportion 0 follows the first clip's 16:9 shape. In both calls here the longer side
        // comes out at 640: 1280x720 becomes 640x360.
        EnhanceVideoEditor.calculateOutputSize(clips, 0, size);
        assertEquals(640, size.width);
        assertEquals(360, size.height);
        // The same OutputSize is reused, so both fields are overwritten. 0.75 is width over
        // height: 480 / 640 = 0.75 gives a portrait 480x640.
        EnhanceVideoEditor.calculateOutputSize(clips, 0.75f, size);
        assertEquals(480, size.width);
        assertEquals(640, size.height);
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s in all. Each pass idles the main looper so that
     * posted listener callbacks run. done is a one-element array so the anonymous listener can set
     * it.
     */
    private static void await(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("export did not end", done[0]);
    }

    @Test
    public void exportWritesFileThatOpensAsVideo() throws Exception {
        File source = video("take.mp4", 4000, 1280, 720);
        // The editor gets a single clip, probed from the 4000 ms, 1280x720 source.
        EnhanceVideoEditor editor = new EnhanceVideoEditor(context);
        editor.addMediaObject(EnhanceVideoEditor.createMediaObject(source.getPath()));
        final List<String> events = new ArrayList<String>();
        final boolean[] done = new boolean[1];
        // MIN_VALUE marks that onEnd never reported a result, so it cannot be mistaken for a real
        // code.
        final int[] result = {Integer.MIN_VALUE};
        File target = new File(context.getCacheDir(), "out.mp4");
        editor.export(target.getPath(), new EnhanceVideoEditor.ExportListener() {
            @Override
            public void onStart(EnhanceVideoEditor editor) {
                events.add("start");
            }

            @Override
            public void onProgress(int progress) {
                events.add("progress " + progress);
            }

            @Override
            public void onEnd(EnhanceVideoEditor editor, int r) {
                result[0] = r;
                done[0] = true;
            }
        });
        await(done);

        // A non-negative code means success; exportWithoutClipsFails shows that failure comes back
        // negative.
        assertTrue(result[0] >= 0);
        assertEquals("start", events.get(0));
        // Events begin with start and end at exactly 100. With more than two entries there is at
        // least one progress step before the end.
        assertEquals("progress 100", events.get(events.size() - 1));
        assertTrue(events.size() > 2);
        // The output has the source's byte count, yet probing it gives the source's 4000 ms and
        // the 640x360 that calculateOutputSize picks for a 1280x720 first clip, not 1280x720.
        assertEquals(source.length(), target.length());
        MediaObject exported = EnhanceVideoEditor.createMediaObject(target.getPath());
        assertTrue(exported instanceof VideoObject);
        assertEquals(4000, exported.getDuration());
        assertEquals(640, ((VideoObject) exported).getWidth());
        assertEquals(360, ((VideoObject) exported).getHeight());
    }

    @Test
    public void exportWithoutClipsFails() throws Exception {
        final boolean[] done = new boolean[1];
        // result starts at 0, so the final check passes only if onEnd delivered a negative code.
        final int[] result = {0};
        new EnhanceVideoEditor(context).export(new File(context.getCacheDir(), "none.mp4").getPath(),
                new EnhanceVideoEditor.ExportListener() {
                    @Override
                    public void onStart(EnhanceVideoEditor editor) {
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onEnd(EnhanceVideoEditor editor, int r) {
                        result[0] = r;
                        done[0] = true;
                    }
                });
        await(done);
        assertTrue(result[0] < 0);
    }
}
