/*
 * Checks the clip model classes. VideoObject and AudioObject settings, including the native id and
 * a native data array, must survive a Parcel round trip. ImageObject must report swapped width and
 * height and a changed fit mode after rotation. MediaObjectGroup must lay its distinct children
 * end to end and drop repeats. The transition tests add first clip, TransitionOverlap, second clip
 * to an editor in timeline order, and only after prepare() are the timeline positions and the
 * windows taken from each neighbour available.
 */
package com.rd.xpk.editor.modal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.transition.TransitionOverlap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaObjectTest {

    /**
     * writeParcelable records the concrete class so readParcelable can rebuild the subtype; the
     * cast to T is unchecked, hence the suppression.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T roundTrip(T object) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(object, 0);
        // Rewinds to the start; without this, reading would begin at the end of what was just
        // written.
        parcel.setDataPosition(0);
        T copy = parcel.readParcelable(MediaObjectTest.class.getClassLoader());
        parcel.recycle();
        return copy;
    }

    @Test
    public void settingsSurviveParcel() {
        // An 8000 ms source, so the clip range 1000..6000 below lies inside it and is accepted.
        VideoObject video = new VideoObject("/sdcard/a.mp4", 8000, 1280, 720);
        assertTrue(video.setClipRange(1000, 6000));
        video.setTimelineRange(500, 3000);
        assertTrue(video.setSpeed(2f));
        // The second rect is passed as null; only the base rect is checked after the round trip.
        video.applyRects(new Rect(0, 0, 640, 480), null);
        video.setEnabledFlag(true);
        video.setRotation(90);

        VideoObject copy = roundTrip(video);
        assertEquals("/sdcard/a.mp4", copy.getPath());
        assertEquals(1000, copy.getClipStart());
        assertEquals(6000, copy.getClipEnd());
        assertEquals(500, copy.getTimelineStart());
        assertEquals(3000, copy.getTimelineEnd());
        assertEquals(2f, copy.getSpeed(), 0);
        // 2500 equals both the timeline span 3000 - 500 and the 5000 ms clip span at speed 2, so
        // this check does not tell which of the two getDuration uses.
        assertEquals(2500, copy.getDuration());
        assertEquals(new Rect(0, 0, 640, 480), copy.getBaseRect());
        assertEquals(90, copy.getRotation());
        // The copy carries the same native id as the original instead of getting a new one.
        assertEquals(video.getNativeId(), copy.getNativeId());
        assertTrue(copy.isEnabledFlag());
        assertEquals(video.getFlags(), copy.getFlags());
        // Native array 4 must hold as much data after parceling as before.
        assertEquals(native4Size(video), native4Size(copy));

        AudioObject audio = new AudioObject("/sdcard/s.mp3", 3000);
        // The factor is an int setting that must come back unchanged, as must the path and the
        // 3000 ms duration.
        audio.setFactor(60);
        AudioObject audioCopy = roundTrip(audio);
        assertEquals(60, audioCopy.getFactor());
        assertEquals(3000, audioCopy.getDuration());
        assertEquals("/sdcard/s.mp3", audioCopy.getPath());
    }

    /**
     * Reads the size of the native data array with index 4, the same array whose slot 1 mirrors an
     * image's mode.
     */
    private static int native4Size(MediaObject object) {
        return object.native_getArrayDataSize(4);
    }

    @Test
    public void rotatedImageKeepsItsSizeAndStoredMode() {
        // A landscape 400x300 still with duration 0; it starts in mode 2.
        ImageObject image = new ImageObject("/sdcard/b.png", 0, 400, 300);
        assertEquals(2, image.getMode());
        image.setRotation(90);
        // Shown 300x400, so it is fitted (mode 1), in the field and in the slot the engine reads.
        assertEquals(1, image.getMode());
        assertEquals(1, image.native_getArrayData(4, 1));
        // After a 90 degree rotation the reported sides are swapped. setWidth(500) therefore shows
        // up as the height, and the stored 300 is reported as the width.
        image.setWidth(500);
        assertEquals(300, image.getWidth());
        assertEquals(500, image.getHeight());
    }

    @Test
    public void groupPlacesClipsBackToBackOnce() {
        ImageObject image = new ImageObject("/sdcard/b.png", 3000, 400, 300);
        VideoObject video = new VideoObject("/sdcard/a.mp4", 2000, 640, 360);
        // image appears twice but is counted once: image 0..3000, then video 3000..5000, for 5000
        // in all.
        MediaObjectGroup group = new MediaObjectGroup(Arrays.<MediaObject>asList(image, image, video));
        assertEquals(2, group.getChildCount());
        assertEquals(0, image.getTimelineStart());
        assertEquals(3000, image.getTimelineEnd());
        assertEquals(3000, video.getTimelineStart());
        assertEquals(5000, video.getTimelineEnd());
        assertEquals(5000, group.getDuration());

        // A repeat as the last entry is skipped, and the clips before it are still laid out.
        ImageObject still = new ImageObject("/sdcard/c.png", 1000, 400, 300);
        // still takes 0..1000 and clip takes 1000..3000; the trailing still is dropped, leaving
        // two children and 3000 ms.
        VideoObject clip = new VideoObject("/sdcard/d.mp4", 2000, 640, 360);
        MediaObjectGroup repeated = new MediaObjectGroup(Arrays.<MediaObject>asList(still, clip, still));
        assertEquals(2, repeated.getChildCount());
        assertEquals(1000, clip.getTimelineStart());
        assertEquals(3000, repeated.getDuration());
    }

    @Test
    public void transitionTakesOverlapWindowFromNeighbours() {
        // Clips of 5000 and 4000 ms with a 1000 ms overlap between them.
        VideoObject first = new VideoObject("/sdcard/a.mp4", 5000, 640, 360);
        VideoObject second = new VideoObject("/sdcard/b.mp4", 4000, 640, 360);
        TransitionOverlap transition = new TransitionOverlap(first, second, 1000);
        EnhanceVideoEditor editor = new EnhanceVideoEditor(RuntimeEnvironment.getApplication());
        editor.addMediaObject(first);
        editor.addMediaObject(transition);
        editor.addMediaObject(second);
        // Timeline positions and transition windows are worked out during prepare, which reports
        // success here.
        assertTrue(editor.prepare());

        // The overlap is counted once: 5000 + 4000 - 1000 = 8000, and the second clip starts 1000
        // ms before the first ends.
        assertEquals(8000, editor.getDuration());
        assertEquals(4000, second.getTimelineStart());
        assertEquals(1000, transition.getDuration());
        // The first image window is the last 1000 ms of the first clip (4000..5000), and the
        // second is the first 1000 ms of the second clip (0..1000).
        assertEquals(4000, transition.getFirstImage().getClipStart());
        assertEquals(5000, transition.getFirstImage().getClipEnd());
        assertEquals(0, transition.getSecondImage().getClipStart());
        assertEquals(1000, transition.getSecondImage().getClipEnd());
        // Both neighbours record the transition's native id, one as outgoing and one as incoming.
        assertEquals(transition.getNativeId(), first.getOutTransitionId());
        assertEquals(transition.getNativeId(), second.getInTransitionId());
    }

    @Test
    public void longTransitionWindowsAreCutToTheShorterSide() {
        VideoObject first = new VideoObject("/sdcard/a.mp4", 5000, 640, 360);
        VideoObject second = new VideoObject("/sdcard/b.mp4", 4000, 640, 360);
        // The requested 4500 ms is longer than the second clip's 4000 ms.
        TransitionOverlap transition = new TransitionOverlap(first, second, 4500);
        EnhanceVideoEditor editor = new EnhanceVideoEditor(RuntimeEnvironment.getApplication());
        editor.addMediaObject(first);
        editor.addMediaObject(transition);
        editor.addMediaObject(second);
        editor.prepare();

        // first allows 5000 - 300 = 4700, second 4000 - 300 = 3700: both windows become 3700.
        assertEquals(3700, transition.getDuration());
        // The first window ends at the clip end, 5000, and starts at 5000 - 3700 = 1300.
        assertEquals(1300, transition.getFirstImage().getClipStart());
        assertEquals(5000, transition.getFirstImage().getClipEnd());
        assertEquals(0, transition.getSecondImage().getClipStart());
        assertEquals(3700, transition.getSecondImage().getClipEnd());
    }
}
