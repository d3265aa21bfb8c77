/*
 * Checks IconRepository's saveAll merge and isChanged. saveAll treats its argument as the full
 * current list for the category it holds: a style of that category left out is dropped, a listed
 * one is updated, and styles of other categories stay. The style helper derives name and id from
 * the URL, and gives a local path only when the style is marked downloaded.
 */
package com.rd.xpkuisdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rd.xpkuisdk.model.IconItem;
import com.rd.xpkuisdk.util.WordSync;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IconRepositoryTest {

    /**
     * A downloaded style gets the path /styles/ plus its URL; any other gets none.
     */
    static IconItem style(String url, int category, long time, boolean downloaded) {
        IconItem item = new IconItem();
        item.url = url;
        item.name = url;
        item.styleId = url.hashCode();
        item.category = category;
        item.updateTime = time;
        item.downloaded = downloaded;
        item.localPath = downloaded ? "/styles/" + url : null;
        return item;
    }

    @After
    public void tearDown() {
        IconRepository.getInstance().release();
    }

    @Test
    public void savingOneKindKeepsTheOtherAndDropsStylesTheServerNoLongerLists() {
        IconRepository repo = IconRepository.getInstance();
        repo.init(RuntimeEnvironment.getApplication());
        repo.saveAll(Arrays.asList(style("a", 0, 1, true), style("b", 0, 1, false)));
        repo.saveAll(Arrays.asList(style("fx", WordSync.Kind.special, 5, true)));
        // The third save lists only b in category 0, with time 2 and downloaded. So a is dropped,
        // b takes time 2 and its local path, and fx in the special category is untouched.
        repo.saveAll(Arrays.asList(style("b", 0, 2, true)));

        ArrayList<IconItem> all = repo.getAll();
        assertEquals(2, all.size());
        // The merged list is expected with b first and fx second.
        assertEquals("b", all.get(0).url);
        assertEquals(2, all.get(0).updateTime);
        assertTrue(all.get(0).downloaded);
        assertEquals("/styles/b", all.get(0).localPath);
        assertEquals("fx", all.get(1).url);
        assertEquals(WordSync.Kind.special, all.get(1).category);
    }

    @Test
    public void aStyleIsChangedWhenTheServerTimeDiffers() {
        IconRepository repo = IconRepository.getInstance();
        // Only the update times differ between these two cases: 2 against 1 counts as changed, 1
        // against 1 does not, even though the downloaded flags differ in both.
        assertTrue(repo.isChanged(style("a", 0, 2, false), style("a", 0, 1, true)));
        assertFalse(repo.isChanged(style("a", 0, 1, false), style("a", 0, 1, true)));
    }
}
