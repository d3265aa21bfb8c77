/*
 * Turns a list of paths into media objects and inserts them into the edit list. Null paths and
 * paths that yield no object are skipped; the rest are inserted in order from insertIndex on, or
 * appended when it is -1. Each insert updates the adapter, the media list and the add-item list at
 * the same position, and the screen refreshes once after all inserts.
 */
package com.rd.xpkuisdk;

import android.util.Log;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpkuisdk.ui.AddItem;

import java.util.ArrayList;

/** Runnable that imports the given media paths into the edit list. */
final class MediaImportRunnable implements Runnable {
  final EditPreviewActivity activity;
  final ArrayList paths;
  final ArrayList mediaList;

  MediaImportRunnable(EditPreviewActivity activity, ArrayList paths,
                      ArrayList mediaList) {
    this.activity = activity;
    this.paths = paths;
    this.mediaList = mediaList;
  }

  @Override
  public void run() {
    EditPreviewActivity.beginImport(activity);

    for (String path : (ArrayList<String>) paths) {
      if (path == null) continue;
      MediaObject item = EnhanceVideoEditor.createMediaObject(path);
      if (item != null) {
        mediaList.add(item);
      }
    }

    if (mediaList.size() == 0) {
      Log.e("EditPreviewActivity", activity
          .getString(R.string.edit_no_media_selected));
    } else {
      int count = mediaList.size();

      for (int i = 0; i < count; ++i) {
        MediaObject media = (MediaObject) mediaList.get(i);

        int insertPos;
        // With insertIndex 2 and three items they land at 2, 3 and 4; with -1 each one goes to the
        // end in turn.
        if (activity.insertIndex != -1) {
          insertPos = activity.insertIndex + i;
        } else {
          insertPos = activity.mediaObjects.size();
        }

        activity.adapter.addItem(insertPos, media);
        activity.mediaObjects.add(insertPos, media);
        // An add item goes in at the same position so this list stays aligned with the media list.
        if (activity.hasAddIcon) {
          activity.addItems.add(insertPos, new AddItem((byte) 0));
        } else {
          activity.addItems.add(insertPos, new AddItem());
        }
        EditPreviewActivity.onMediaInserted(activity, insertPos, media);
      }

      activity.updateToolbar();
      activity.updateTimeline();
      activity.updateSaveState();
      activity.updateButtons();
      activity.scrollToItem(activity.currentIndex);
    }
  }
}
