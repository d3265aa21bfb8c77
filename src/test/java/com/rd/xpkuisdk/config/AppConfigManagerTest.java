/*
 * Checks that AppConfigManager.getDefaultItems hands out a new list on each call, so one caller
 * inserting into its copy does not change what the next caller gets. The singleton is initialised
 * with the application, given one font item, read twice, and finally released, after which
 * getConfig is null.
 */
package com.rd.xpkuisdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rd.xpkuisdk.model.AdItem;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigManagerTest {

    @Test
    public void theKeptFontListComesBackAsAFreshCopyUntilRelease() {
        AppConfigManager manager = AppConfigManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        AdItem font = new AdItem();
        font.code = "kai";
        font.url = "http://127.0.0.1/kai.ttf";
        font.path = "/fonts/kai.ttf";
        manager.setItems(Collections.singletonList(font));

        ArrayList<AdItem> first = manager.getDefaultItems();
        // If the manager returned its own list, this insert would make the next call return 2
        // items with an empty one first.
        first.add(0, new AdItem()); // the grid puts its default entry in front
        ArrayList<AdItem> second = manager.getDefaultItems();
        assertEquals(1, second.size());
        assertEquals("kai", second.get(0).code);
        assertEquals("/fonts/kai.ttf", second.get(0).path);
        // The second copy still carries all three fields set on the original item.
        assertEquals("http://127.0.0.1/kai.ttf", second.get(0).url);

        manager.release();
        assertNull(manager.getConfig());
    }
}
