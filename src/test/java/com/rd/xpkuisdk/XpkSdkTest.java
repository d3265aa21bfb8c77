/*
 * Robolectric tests of the static XpkSdk entry points. A licence file holding plain text is
 * written to the app's files folder, and init is expected to refuse it. After that, every start
 * and send call must do nothing: no activity is started and no broadcast is sent. The capture
 * calls must only log under the XpkSdk tag. A further test checks that release empties the config
 * singleton, drops stored configurations from the preferences and deletes temp files on a
 * background thread.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.rd.xpkuisdk.config.AppConfigManager;
import com.rd.xpkuisdk.manager.EditObject;
import com.rd.xpkuisdk.manager.ExportConfiguration;
import com.rd.xpkuisdk.manager.UIConfiguration;
import com.rd.xpkuisdk.util.ContextHolder;
import com.rd.xpkuisdk.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XpkSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes the licence text that the tests expect init to refuse, and returns the file's path.
     */
    private String licenceFile() throws IOException {
        File file = new File(app.getFilesDir(), "licence.cert");
        FileOutputStream out = new FileOutputStream(file);
        out.write("host licence".getBytes("UTF-8"));
        // Closing writes the bytes out before the path is handed to the SDK.
        out.close();
        return file.getPath();
    }

    /**
     * Returns true on the first message for the tag that contains the text; log items with no
     * message are skipped.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void licenceRefusesInitAndEveryStartStopsAtTheCheck() throws IOException {
        // The refused licence makes init return false, leave the SDK uninitialized and log the
        // reason.
        assertFalse(XpkSdk.init(app, licenceFile(), "appId", "appKey", null));
        assertFalse(XpkSdk.isInitialized());
        assertTrue(logged("XpkSdk", "licence not accepted"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String video = "/sdcard/clip.mp4";
        XpkSdk.startLiveCamera(host, 1);
        XpkSdk.startSelectMediaForResult(host, 2);
        XpkSdk.startSelectMedia(host);
        assertFalse(XpkSdk.startEditWithPaths(host, new ArrayList<>(Arrays.asList(video)), 3));
        assertFalse(XpkSdk.startEditWithPathsDefault(host, new ArrayList<>(Arrays.asList(video))));
        assertFalse(XpkSdk.startEditWithObject(host, new EditObject(video, 3000, 640, 360)));
        XpkSdk.startTrimMedia(host, video, 4);
        XpkSdk.startAlbumSelect(host, 1, 5);
        XpkSdk.startVideoPreview(host, video);
        XpkSdk.sendAlbumPaths(host, new ArrayList<>(Arrays.asList(video)));
        // Both the host and the application are checked, so a launch through either context would
        // fail the test; the broadcast check covers the send call.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void captureStopsAtTheLicenceCheck() throws IOException {
        XpkSdk.init(app, licenceFile(), "appId", "appKey", null);
        // Clearing drops the lines that init logged, so the count below covers only the three
        // capture calls.
        ShadowLog.clear();
        XpkSdk.startCapture(app, licenceFile(), null);
        XpkSdk.openCaptureView();
        XpkSdk.sendCaptureResult(app, 1);
        // The three calls give three XpkSdk lines, one of them naming the missing init, and
        // nothing under the CaptureLauncher tag.
        assertEquals(3, ShadowLog.getLogsForTag("XpkSdk").size());
        assertTrue(logged("XpkSdk", "not initialized"));
        assertTrue(ShadowLog.getLogsForTag("CaptureLauncher").isEmpty());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void releaseClearsSingletonsStoredConfigurationAndTempFiles() throws Exception {
        // ContextHolder and AppConfigManager need the application before a configuration can be
        // stored in the preferences.
        ContextHolder.init(app);
        AppConfigManager.getInstance().init(app);
        ConfigStore config = XpkSdk.getConfig();
        config.setConfigurations(new ExportConfiguration.Builder().build(),
                new UIConfiguration.Builder().build());
        SharedPreferences prefs = ContextHolder.getPreferences();
        assertTrue(prefs.contains("ui_configuration_key"));
        // The temp file sits in the SDK's temp folder, so release should delete it.
        File temp = new File(PathUtil.getTempPath("leftover", "mp4"));
        assertTrue(temp.createNewFile());

        XpkSdk.release(app);

        assertNull(AppConfigManager.getInstance().getConfig());
        assertFalse(prefs.contains("ui_configuration_key"));
        assertFalse(prefs.contains("export_configuration_key"));
        // After release, getConfig hands out a new store instead of the old one.
        assertNotSame(config, XpkSdk.getConfig());
        // the temp folder is emptied in the background
        for (int i = 0; i < 50 && temp.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(temp.exists());
    }
}
