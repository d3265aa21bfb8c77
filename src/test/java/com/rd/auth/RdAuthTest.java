/*
 * Checks RdAuth licence results with the native RdBase library loaded once for the class. With
 * made-up keys every queried feature state reads 1, and inited() stays false, also after reinit().
 * Empty keys give the same 1 for filters and stickers.
 */
package com.rd.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RdAuthTest {
    @BeforeClass
    public static void loadNative() {
        // Loaded before any test, so the native part of RdAuth is present when init runs.
        System.loadLibrary("RdBase");
    }

    @Test
    public void licenceRefusesEveryFeatureAndKeepsRefusingAfterReinit() {
        Context context = RuntimeEnvironment.getApplication();
        RdAuth.init(context, "appkey", "appsecret-that-is-longer-than-thirty-two-chars");
        assertEquals(1, RdAuth.getAuthState());
        assertEquals(1, RdAuth.getBeautyState());
        assertEquals(1, RdAuth.getRecordAuthState());
        assertEquals(1, RdAuth.getEditAuthState());
        assertEquals(1, RdAuth.getUrlLiveState());
        assertEquals(1, RdAuth.getUidLiveState());
        assertFalse(RdAuth.inited());

        // reinit() runs the check again, and the states staying at 1 show the refusal is kept.
        RdAuth.reinit();
        assertEquals(1, RdAuth.getAuthState());
        assertEquals(1, RdAuth.getRecordAuthState());
        assertFalse(RdAuth.inited());
    }

    @Test
    public void initWithoutKeysRefusesWithoutAsking() {
        RdAuth.init(RuntimeEnvironment.getApplication(), "", "");
        assertEquals(1, RdAuth.getFilterState());
        assertEquals(1, RdAuth.getStickerState());
    }
}
