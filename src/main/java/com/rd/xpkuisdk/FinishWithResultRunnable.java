/*
 * Finishes capture without merging, using the first recorded clip as the result video. Depending
 * on the activity's flags, it either returns the paths to the caller through setResult and finish,
 * or hands the path to EventDispatcher without finishing the activity itself.
 */
package com.rd.xpkuisdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.VideoEncodeConfig;

/** 
 * FinishWithResultRunnable 提供 ui 层面的交互与更新.
 */
final class FinishWithResultRunnable implements Runnable {
    final LiveCameraActivity activity;

    FinishWithResultRunnable(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.animateClose();
        // clips must hold at least one entry or get(0) throws; later clips are ignored here, and
        // currentVideoPath is overwritten for the rest of the activity.
        activity.currentVideoPath = activity.clips.get(0).getPath();
        if (!TextUtils.isEmpty(activity.currentVideoPath)) {
            // When editCameraWay is set, only one path is returned: the picture path in photo
            // mode, otherwise the video path.
            if (activity.editCameraWay) {
                Intent data = new Intent();
                if (activity.photoMode)
                    data.putExtra("intent_key_picture_path", activity.currentPhotoPath);
                else
                    data.putExtra("intent_key_video_path", activity.currentVideoPath);
                activity.applyAudioResult(data);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            } else {
                // Outside editCameraWay, both the picture and the video path go into the result,
                // plus whatever applyAudioResult adds.
                if (!activity.skipEditor) {
                    Intent data = new Intent();
                    data.putExtra("intent_key_picture_path", activity.currentPhotoPath);
                    data.putExtra("intent_key_video_path", activity.currentVideoPath);
                    activity.applyAudioResult(data);
                    // Unlike MergeExportListener, the gallery insert runs before setResult. An
                    // exception skips only the insert.
                    if (activity.saveToGallery && !TextUtils.isEmpty(activity.currentVideoPath)) {
                        try {
                            VideoEncodeConfig config = new VideoEncodeConfig();
                            int rotation = EnhanceVideoEditor.probe(activity.currentVideoPath, config, null);
                            activity.insertVideoToGallery(activity.currentVideoPath, rotation,
                                    config.getVideoWidth(), config.getVideoHeight());
                        } catch (Exception e) {
                        }
                    }

                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                } else {
                    // skipEditor sends the path through EventDispatcher instead; no result is set
                    // and finish is not called here.
                    EventDispatcher.getInstance().postCode2(activity, activity.currentVideoPath);
                }
            }
        }
    }
}
