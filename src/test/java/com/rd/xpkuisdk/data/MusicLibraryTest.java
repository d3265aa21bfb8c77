/*
 * Checks MusicLibrary's play history across a release of the singleton. Three addTrack calls add
 * a, then b, then a again; after release and a fresh init the history is read back. Re-adding a
 * moves it to the front instead of adding it twice, so the list is a then b, with b's name and
 * duration kept.
 */
package com.rd.xpkuisdk.data;

import static org.junit.Assert.assertEquals;

import com.rd.xpkuisdk.model.TrackInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {

    /** The history lists each song once, the last used first, and outlives a release. */
    @Test
    public void keepsEachSongOnceNewestFirstAcrossRelease() {
        MusicLibrary library = MusicLibrary.getInstance();
        library.init(RuntimeEnvironment.getApplication());
        library.addTrack("/music/a.mp3", "a", 2000);
        library.addTrack("/music/b.mp3", "b", 3000);
        library.addTrack("/music/a.mp3", "a", 2000);
        // With release and init in between, the tracks read below must come from what init loads,
        // not from the calls above.
        library.release();
        library.init(RuntimeEnvironment.getApplication());

        ArrayList<TrackInfo> tracks = library.getTracks();
        assertEquals(2, tracks.size());
        assertEquals("/music/a.mp3", tracks.get(0).getPath());
        assertEquals("b", tracks.get(1).getName());
        assertEquals(3000, tracks.get(1).getDuration());
        library.release();
    }
}
