/*
 * Handles the result of exporting the recorded clips and closes the capture screen. On success it
 * moves to the UI thread, deletes every source clip and returns currentVideoPath. On failure it
 * deletes all but the first clip and returns that clip or the current path. The editCameraWay,
 * photoMode and skipEditor flags choose between setting a result, posting to EventDispatcher and
 * going back.
 */
package com.rd.xpkuisdk;

import com.rd.xpkuisdk.utils.FileUtil;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoEncodeConfig;
import com.rd.xpkuisdk.utils.DialogHelper;
import com.rd.xpkuisdk.utils.ToastUtil;

final class MergeExportListener implements EnhanceVideoEditor.ExportListener {
    final LiveCameraActivity activity;

    MergeExportListener(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStart(EnhanceVideoEditor editor) {
        DialogHelper.showLoading(activity, null);
    }

    @Override
    public final void onProgress(int progress) {
    }

    @Override
    public final void onEnd(EnhanceVideoEditor editor, int result) {
        DialogHelper.dismissLoading();
        editor.release();
        activity.addToGalleryIfNeeded(activity.currentVideoPath);
        // A non-negative result means success; addToGalleryIfNeeded above runs for both outcomes.
        if (result >= 0) {

            // The success work touches views and finishes the activity, so it is posted with
            // runOnUiThread; if already on the UI thread, it runs at once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    activity.animateClose();
                    // All source clips are deleted, since only currentVideoPath is returned below.
                    for (MediaObject clip : activity.clips) {
                        FileUtil.deleteFile(clip.getPath());
                    }
                    // With an empty currentVideoPath nothing further happens: no result is set and
                    // the activity stays open.
                    if (!TextUtils.isEmpty(activity.currentVideoPath)) {
                        if (activity.editCameraWay) {
                            Intent data = new Intent();
                            if (activity.photoMode)
                                data.putExtra("intent_key_picture_path", activity.currentPhotoPath);
                            else
                                data.putExtra("intent_key_video_path", activity.currentVideoPath);
                            activity.applyAudioResult(data);
                            // setResult must come before finish for the
                            // result to be delivered.
                            activity.setResult(Activity.RESULT_OK, data);
                            activity.finish();
                        } else {
                            if (!activity.skipEditor) {
                                Intent data = new Intent();
                                data.putExtra("intent_key_picture_path", activity.currentPhotoPath);
                                data.putExtra("intent_key_video_path", activity.currentVideoPath);
                                activity.applyAudioResult(data);
                                // Here the result is set before the gallery insert, and exceptions
                                // from probe or the insert are swallowed so finish still runs.
                                activity.setResult(Activity.RESULT_OK, data);
                                if (activity.saveToGallery && !TextUtils.isEmpty(activity.currentVideoPath)) {
                                    try {
                                        VideoEncodeConfig config = new VideoEncodeConfig();
                                        int rotation = EnhanceVideoEditor.probe(activity.currentVideoPath, config, null);
                                        activity.insertVideoToGallery(activity.currentVideoPath, rotation,
                                                config.getVideoWidth(), config.getVideoHeight());
                                    } catch (Exception e) {
                                    }
                                }
                                activity.finish();
                            } else {
                                // skipEditor hands the path to EventDispatcher; this branch
                                // neither sets a result nor finishes.
                                EventDispatcher.getInstance().postCode2(activity, activity.currentVideoPath);
                            }
                        }
                    }

                }
            });

        } else {
            // Export failed: keep only the first clip and return it.
            for (MediaObject clip : activity.clips) {
                // equals decides which clips survive, so a clip equal to the first also stays on
                // disk.
                if (!clip.equals(activity.clips.get(0))) {
                    FileUtil.deleteFile(clip.getPath());
                }
            }

            // The failure branch uses no runOnUiThread, so it runs on whichever thread delivered
            // onEnd.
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
                if (!activity.skipEditor) {
                    Intent data = new Intent();
                    data.putExtra("intent_key_picture_path", activity.currentPhotoPath);
                    // The first clip's path is returned here, not currentVideoPath; an empty clips
                    // list makes get(0) throw.
                    data.putExtra("intent_key_video_path", activity.clips.get(0).getPath());
                    activity.applyAudioResult(data);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                } else {
                    // With skipEditor set, a failed export falls back to the activity's back
                    // handling instead of returning a result.
                    activity.onBackPressed();
                }
            }
        }
    }
}
