/*
 * Checks three static helpers of WordSync: frameAt, which picks the word frame for a playback
 * time; loadConfig, which fills an IconItem from a style folder's config.json; and isSame, which
 * compares lists. loadConfig runs twice on one item, so the second, failing call shows what a
 * missing folder does to an already loaded item.
 */
package com.rd.xpkuisdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.util.SparseArray;

import com.rd.xpkuisdk.model.IconItem;
import com.rd.xpkuisdk.model.WordFrame;
import com.rd.xpkuisdk.utils.FileUtil;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordSyncTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Keys are the start times, so the SparseArray orders the frames by time whatever order the
     * arguments come in.
     */
    private static SparseArray<WordFrame> frames(int... times) {
        SparseArray<WordFrame> frames = new SparseArray<WordFrame>();
        for (int t : times) {
            WordFrame f = new WordFrame();
            f.time = t;
            frames.put(t, f);
        }
        return frames;
    }

    @Test
    public void frameAtPicksTheLastFrameStartedByThatTimeAlsoWhenTimeGoesBack() {
        SparseArray<WordFrame> frames = frames(100, 200, 300);
        // Called first, so the lookups start from WordSync's reset state whatever earlier calls
        // left behind.
        WordSync.reset();
        // A time of 50 is before every frame yet still gets the first one. Asking for 150 after
        // 5000 shows that going back in time finds frame 100 again, and 200 shows that a frame
        // counts from its own start time.
        assertEquals(100, WordSync.frameAt(50, frames).time);
        assertEquals(200, WordSync.frameAt(250, frames).time);
        assertEquals(300, WordSync.frameAt(5000, frames).time);
        assertEquals(100, WordSync.frameAt(150, frames).time);
        assertEquals(200, WordSync.frameAt(200, frames).time);
        assertNull(WordSync.frameAt(10, new SparseArray<WordFrame>()));
    }

    @Test
    public void loadConfigReadsTheStyleFolderAndAnUnreadableOneIsNoLongerDownloaded() throws Exception {
        File folder = tmp.newFolder("style");
        FileUtil.writeFile("{\"type\":1,\"layoutType\":1,\"scale\":1.5,\"color\":\"#ff0000\",\"center\":[0.25,0.75],"
                + "\"duration\":1200,\"text\":{\"text\":\"Hi\",\"font\":\"a.ttf\"},\"segments\":[[0,500],[500,1500]],"
                + "\"frames\":[{\"time\":100,\"pic\":\"2.png\",\"text\":\"b\"},{\"time\":0,\"index\":7,\"pic\":\"1.png\",\"mask\":\"m.png\"}]}",
                new File(folder, "config.json").getAbsolutePath());
        IconItem item = new IconItem();
        item.downloaded = true;
        WordSync.loadConfig(folder, item);

        assertEquals(1, item.type);
        assertEquals(1, item.layoutType);
        assertEquals(1.5f, item.defaultScale, 0f);
        // The string #ff0000 parses to Color.RED, and the same colour also reaches the font style.
        assertEquals(Color.RED, item.defaultColor);
        assertEquals(0.75f, item.centerRatio[1], 0f);
        assertEquals(1200, item.loopLength);
        assertEquals("Hi", item.getFontStyle().getText());
        assertEquals(Color.RED, item.getFontStyle().getColor());
        // The font name from the JSON is resolved against the style folder, as the mask path is.
        assertEquals(new File(folder, "a.ttf").getAbsolutePath(), item.getFontStyle().getFont());
        // The second segment [500,1500] gives 1500 - 500 = 1000.
        assertEquals(1000, item.segments.get(1).getDuration());
        // The time-0 frame is listed second in the JSON but comes first, because frames are keyed
        // by time.
        assertEquals(0, item.frames.keyAt(0));
        assertEquals(7, item.frames.valueAt(0).index);
        assertEquals(new File(folder, "m.png").getAbsolutePath(), item.frames.valueAt(0).maskPath);
        assertEquals("b", item.frames.valueAt(1).text);
        assertTrue(item.downloaded);

        WordSync.loadConfig(new File(folder, "missing"), item);
        // A folder with no readable config.json turns downloaded off.
        assertFalse(item.downloaded);
    }

    @Test
    public void listsAreTheSameOnlyWithEqualItemsInTheSameOrder() {
        assertTrue(WordSync.isSame(Arrays.asList("a", "b"), Arrays.asList("a", "b")));
        assertFalse(WordSync.isSame(Arrays.asList("a", "b"), Arrays.asList("b", "a")));
        assertFalse(WordSync.isSame(Arrays.asList("a"), Arrays.asList("a", "b")));
    }
}
