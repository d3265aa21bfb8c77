/*
 * Checks that MvInfoStore keys theme records by URL. Storing the same MvInfo twice with different
 * paths leaves the later path, the name and the English name readable through get, and an unknown
 * URL gives null.
 */
package com.rd.xpkuisdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rd.xpkuisdk.theme.MvInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MvInfoStoreTest {

    @After
    public void tearDown() {
        MvInfoStore.getInstance().release();
    }

    @Test
    public void theLastStoredFolderOfAThemeIsFoundByItsUrl() {
        MvInfoStore store = MvInfoStore.getInstance();
        store.init(RuntimeEnvironment.getApplication());
        MvInfo info = new MvInfo("http://127.0.0.1/mv1.zip", "img", "Sea", "/mv/Sea", "sea");
        info.setPath("/mv/Sea/a");
        store.put(info);
        info.setPath("/mv/Sea/b");
        // A second put under the same URL replaces the first path rather than adding a second
        // record.
        store.put(info);

        MvInfo got = store.get("http://127.0.0.1/mv1.zip");
        assertEquals("/mv/Sea/b", got.getPath());
        assertEquals("Sea", got.getName());
        assertEquals("sea", got.getEnName());
        assertNull(store.get("http://127.0.0.1/other.zip"));
    }
}
