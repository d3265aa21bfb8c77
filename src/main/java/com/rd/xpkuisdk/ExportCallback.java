/*
 * Runs the export of one media item for the edit preview screen: the first onStart opens a
 * cancellable progress dialog and locks orientation, onProgress feeds that dialog, and onEnd
 * dismisses it, puts the exported file in place of the current item on success and releases the
 * editor. Cancelling the dialog opens a confirm prompt, and choosing stop there cancels the
 * editor.
 */
package com.rd.xpkuisdk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.utils.DialogHelper;
import com.rd.xpkuisdk.model.VideoOb;
import com.rd.xpkuisdk.model.VideoObjectPack;
import com.rd.xpkuisdk.ui.LoadingDialog;

/** Callback that tracks the export progress and handles the resulting media. */
final class ExportCallback implements EnhanceVideoEditor.ExportListener {
  final EditPreviewActivity activity;
  final String path;
  final MediaObject mediaObject;
  final VideoOb videoOb;
  /**
   * Set from the first onStart until onEnd; onProgress does nothing while it is null.
   */
  LoadingDialog progressDialog;
  Dialog promptDialog;

  ExportCallback(EditPreviewActivity activity, String path,
                 MediaObject mediaObject, VideoOb videoOb) {
    this.activity = activity;
    this.path = path;
    this.mediaObject = mediaObject;
    this.videoOb = videoOb;
    progressDialog = null;
    promptDialog = null;
  }

  @Override
  public void onProgress(int progress) {
    if (progressDialog != null) {
      progressDialog.setProgress(progress);
      progressDialog.refreshProgress();
    }
  }

  @Override
  public void onStart(final EnhanceVideoEditor editor) {
    // The null check means repeated onStart calls only re-add the keep-screen-on flag.
    if (progressDialog == null) {
      progressDialog = DialogHelper.showLoadingDialog(activity,
          activity.getString(R.string.editor_exporting), new ExportCancelListener(this));
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.setCancelListener(new LoadingDialog.CancelListener() {
        @Override
        public void onCancel() {
          promptDialog = DialogHelper.showAlert(activity, "",
              activity.getString(R.string.export_cancel_prompt), activity.getString(R.string
                  .continue_export),
                  null, activity.getString(R.string.stop_export),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // Stop acts only while the progress dialog is still set, so a stop pressed after
                  // onEnd does nothing.
                  if (progressDialog != null) {
                    editor.cancel();
                    progressDialog.dismiss();
                  }
                }
              });
        }
      });
      // Setting tickCount to 10 puts it past 4, so OrientationTimerTask, which counts up and acts
      // only at exactly 4, leaves the orientation locked here alone.
      activity.tickCount = 10;
      if (activity.landscape) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      } else {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
    }
    // The screen stays on while exporting.
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Override
  public void onEnd(EnhanceVideoEditor editor, int result) {

    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
      EditPreviewActivity.clearExportState(activity);
    }

    // A non-negative result counts as success; the exported file becomes a new VideoObject that
    // takes the source's properties and replaces the current item in the adapter, the media list
    // and the activity's VideoOb records.
    if (result >= 0) {
      VideoObject video = (VideoObject) EnhanceVideoEditor.createMediaObject(path);
      EditPreviewActivity.copyVideoProperties(video,
          (VideoObject) mediaObject);
      VideoOb replacement = EditPreviewActivity.findVideoOb(activity, videoOb.item);
      // The new record spans the whole new duration in each of its range pairs and keeps the old
      // scale and level.
      VideoOb updated = new VideoOb(0, video.getDuration(), 0, video.getDuration(), 0, video.getDuration(), video,
          (Float) replacement.getScale(), 0, null,
          replacement.getLevel());
      // The attachment holds the source video and its old record, placed from replacement.layer to
      // layer plus the new duration.
      video
          .setAttachment(new VideoObjectPack((VideoObject) mediaObject, replacement, true,
              replacement.layer, replacement.layer + video.getDuration()));
      activity.adapter.getItems().set(activity.currentIndex, updated.item);
      activity.adapter.notifyDataSetChanged();
      activity.mediaObjects.set(activity.currentIndex, updated.item);
      activity.replaceVideoOb(videoOb, updated);
      activity.updateToolbar();
      activity.updateTimeline();
      activity.scrollToItem(activity.currentIndex);
      activity.updateSaveState();
    }

    // The editor is reset and released whatever the result.
    editor.reset();
    editor.release();
    activity.exportFinished = true;
    EditPreviewActivity.refreshItem(activity, activity.currentIndex);
  }
}
