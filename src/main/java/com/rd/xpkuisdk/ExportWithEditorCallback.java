/*
 * Handles the end of an editor export and settles the recorded clips. On success it deletes every
 * source clip, probes the exported file and adds it to the gallery with a success or error
 * message; on failure it deletes all clips except the first. In both cases the loading dialog
 * opened in onStart is dismissed, the editor released, and afterExport runs last.
 */
package com.rd.xpkuisdk;

import com.rd.xpkuisdk.utils.FileUtil;
import android.text.TextUtils;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoEncodeConfig;
import com.rd.xpkuisdk.utils.DialogHelper;
import com.rd.xpkuisdk.utils.ToastUtil;

final class ExportWithEditorCallback implements EnhanceVideoEditor.ExportListener {
    final LiveCameraActivity activity;

    ExportWithEditorCallback(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStart(EnhanceVideoEditor editor) {
        DialogHelper.showLoading(activity, null);
    }

    /**
     * Progress updates are ignored; only the loading dialog signals that work is running.
     */
    @Override
    public final void onProgress(int progress) {
    }

    @Override
    public final void onEnd(EnhanceVideoEditor editor, int result) {
        DialogHelper.dismissLoading();
        editor.release();
        activity.addToGalleryIfNeeded(activity.currentVideoPath);
        // Any non-negative result counts as success; addToGalleryIfNeeded above runs for both
        // outcomes.
        if (result >= 0) {
            for (MediaObject clip : activity.clips) {
                FileUtil.deleteFile(clip.getPath());
            }
            if (!TextUtils.isEmpty(activity.currentVideoPath)) {
                try {
                    VideoEncodeConfig config = new VideoEncodeConfig();
                    // The rotation returned by probe, plus the width and height read from config
                    // afterwards, go to the gallery insert; any exception shows the save-error
                    // message instead.
                    int rotation = EnhanceVideoEditor.probe(activity.currentVideoPath, config, null);
                    activity.insertVideoToGallery(activity.currentVideoPath, rotation,
                            config.getVideoWidth(), config.getVideoHeight());
                    DialogHelper.showMessage(activity, "", activity.getString(ResourceIds.StringRes.saveSuccess), 0);
                } catch (Exception e) {
                    DialogHelper.showMessage(activity, "", activity.getString(ResourceIds.StringRes.saveError), 0);
                }
            } else {
                DialogHelper.showMessage(activity, "", activity.getString(ResourceIds.StringRes.saveError), 0);
            }
        } else {
            // Export failed: keep only the first clip.
            for (MediaObject clip : activity.clips) {
                // The comparison uses equals, so any later clip equal to the first is kept as
                // well.
                if (!clip.equals(activity.clips.get(0))) {
                    FileUtil.deleteFile(clip.getPath());
                }
            }
        }
        activity.afterExport();
    }
}
