/*
 * Finishes a single recorded clip without opening the editor. The first clip's path becomes
 * currentVideoPath and goes through addToGalleryIfNeeded. The file is then probed and inserted
 * into the gallery, and a success or failure message follows. afterExport runs whatever the
 * outcome.
 */
package com.rd.xpkuisdk;

import android.text.TextUtils;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.VideoEncodeConfig;
import com.rd.xpkuisdk.utils.DialogHelper;

final class SkipEditorSingleRunnable
        implements Runnable {

    final LiveCameraActivity activity;

    SkipEditorSingleRunnable(LiveCameraActivity livecameraactivity) {
        activity = livecameraactivity;
    }

    @Override
    public final void run() {
        activity.currentVideoPath = activity.clips.get(0).getPath();
        // An empty or null path skips all gallery work and goes straight to the failure message.
        if (!TextUtils.isEmpty(activity.currentVideoPath)) {
            // Any exception shows the failure message, and afterExport below still runs.
            try {
                activity.addToGalleryIfNeeded(activity.currentVideoPath);
                VideoEncodeConfig config = new VideoEncodeConfig();
                // probe fills config with the video's width and height, and its return value is
                // passed unchanged as insertVideoToGallery's second argument.
                int i = EnhanceVideoEditor.probe(activity.currentVideoPath, config, null);
                activity.insertVideoToGallery(activity.currentVideoPath, i, config.getVideoWidth(), config.getVideoHeight());
                DialogHelper.showMessage(activity, "", activity.getString(R.string.process_success), 0);
            } catch (Exception exception) {
                DialogHelper.showMessage(activity, "", activity.getString(R.string.process_failed), 0);
            }
        } else {
            DialogHelper.showMessage(activity, "", activity.getString(R.string.process_failed), 0);
        }
        // Runs on every path, including after a caught exception.
        activity.afterExport();
    }
}
