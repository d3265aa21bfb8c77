/*
 * Checks that ConfigStore keeps host configurations in ContextHolder's shared preferences. Each
 * setter writes an entry, and a newly built ConfigStore reads the values back. The UI
 * configuration is stored as Base64 text under "ui_configuration_key". A value that cannot be
 * decoded, or a cleared store, gives default objects, and storing null removes entries while the
 * instance in memory stays. setUp calls ContextHolder.init first, because the store and the test
 * both reach the preferences through it.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.robolectric.RuntimeEnvironment;

import com.rd.xpkuisdk.manager.CameraConfiguration;
import com.rd.xpkuisdk.manager.CompressConfiguration;
import com.rd.xpkuisdk.manager.ExportConfiguration;
import com.rd.xpkuisdk.manager.FaceuConfig;
import com.rd.xpkuisdk.manager.TrimConfiguration;
import com.rd.xpkuisdk.manager.UIConfiguration;
import com.rd.xpkuisdk.util.ContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {

    @Before
    public void setUp() {
        ContextHolder.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a string of exactly length characters: the 20-character prefix, then the digit
     * sb.length() % 10 appended one at a time. For example, text(23) is the prefix followed by
     * "012".
     */
    private static String text(int length) {
        StringBuilder sb = new StringBuilder("http://127.0.0.1/mv?");
        while (sb.length() < length) {
            sb.append(sb.length() % 10);
        }
        return sb.toString();
    }

    @Test
    public void hostConfigurationIsStoredAndReadBackByANewStore() {
        // 3000 characters, long enough that the stored UI entry is well over 2048 characters.
        String longUrl = text(3000);
        ConfigStore store = new ConfigStore();
        store.setExportAndUiConfiguration(
                new ExportConfiguration.Builder().setSavePath("/sdcard/out").setVideoMaxDuration(30)
                        .setWatermarkRect(new RectF(0.1f, 0.2f, 0.3f, 0.4f)).build(),
                new UIConfiguration.Builder().setUseEditPreview(true).setMvUrl(longUrl).setFormatType(2).build(),
                new CameraConfiguration.Builder().setSkipEditor(true).setMaxDuration(20)
                        .setOsdHeaderDuration(1.5f).setRoomName(new byte[]{1, 2, 3}).build());
        store.setCompressConfiguration(new CompressConfiguration.Builder().build());
        store.setTrimConfiguration(new TrimConfiguration.Builder().build());
        store.setFaceuConfig(new FaceuConfig());
        // The UI configuration is stored as more than 2 KB of Base64 text.
        assertTrue(ContextHolder.getPreferences().getString("ui_configuration_key", "").length() > 2048);

        // A new store reads from preferences, so these checks show what was persisted rather than
        // what one object holds.
        ConfigStore read = new ConfigStore();
        assertEquals(longUrl, read.getUIConfiguration().mvUrl);
        assertTrue(read.getUIConfiguration().useEditPreview);
        assertEquals(2, read.getUIConfiguration().formatType);
        assertEquals("/sdcard/out", read.getExportConfiguration().savePath);
        assertEquals(30, read.getExportConfiguration().videoMaxDuration);
        assertEquals(new RectF(0.1f, 0.2f, 0.3f, 0.4f), read.getExportConfiguration().watermarkRect);
        assertTrue(read.getCameraConfiguration().skipEditor);
        assertEquals(20, read.getCameraConfiguration().maxDuration);
        assertEquals(1.5f, read.getCameraConfiguration().osdHeaderDuration, 0f);
        assertEquals(3, read.getCameraConfiguration().roomName.length);
        // Compress, trim and Faceu settings come back as different objects from the ones held by
        // the first store.
        assertNotSame(store.getCompressConfiguration(), read.getCompressConfiguration());
        assertNotSame(store.getTrimConfiguration(), read.getTrimConfiguration());
        assertNotSame(store.getFaceuConfig(), read.getFaceuConfig());
    }

    @Test
    public void damagedOrClearedEntriesFallBackToDefaults() {
        ConfigStore store = new ConfigStore();
        store.setConfigurations(new ExportConfiguration.Builder().setSavePath("/x").build(),
                new UIConfiguration.Builder().setReturnToCaller(true).build());
        // Overwrites the UI entry with text that is not valid Base64. A fresh store then gives the
        // default false, even though true was stored.
        ContextHolder.getPreferences().edit().putString("ui_configuration_key", "not base64 !!").commit();
        assertEquals(false, new ConfigStore().getUIConfiguration().returnToCaller);

        // Static, so it clears the stored entries for every store; the next fresh store gets a
        // null save path.
        ConfigStore.clearConfigurations();
        assertEquals(null, new ConfigStore().getExportConfiguration().savePath);
        // Storing null removes the stored entry but keeps the one in memory.
        UIConfiguration ui = store.getUIConfiguration();
        // Both arguments are null, and the UI object already held by store is still returned
        // afterwards.
        store.setConfigurations(null, null);
        assertSame(ui, store.getUIConfiguration());
    }
}
