/*
 * Runs the activity's UI around a video export: a loading dialog shows while it runs, and at the
 * end the editor is released and the editor screen opens on either the result or the first
 * recorded clip.
 */
package com.rd.xpkuisdk;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpkuisdk.utils.DialogHelper;

final class EditExportListener
        implements EnhanceVideoEditor.ExportListener {

    final LiveCameraActivity activity;

    EditExportListener(LiveCameraActivity livecameraactivity) {
        activity = livecameraactivity;
    }

    /**
     * Progress updates are ignored.
     */
    @Override
    public final void onProgress(int i) {
    }

    @Override
    public final void onStart(EnhanceVideoEditor enhancevideoeditor) {
        DialogHelper.showLoading(activity, null);
    }

    @Override
    public final void onEnd(EnhanceVideoEditor enhancevideoeditor, int i) {
        DialogHelper.dismissLoading();
        enhancevideoeditor.release();
        activity.addToGalleryIfNeeded(activity.currentVideoPath);
        // A code of zero or above opens the file at currentVideoPath; a negative code falls back
        // to the first recorded clip.
        if (i >= 0) {
            activity.openEditor(EnhanceVideoEditor.createMediaObject(activity.currentVideoPath));
            return;
        } else {
            activity.openEditor(activity.clips.get(0));
            return;
        }
    }
}
