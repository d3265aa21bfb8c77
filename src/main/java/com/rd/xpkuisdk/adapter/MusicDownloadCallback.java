/*
 * Receives download events for one music list row and reports them to the owning adapter's handler
 * as messages 2001 (progress), 2002 (done) and 2003 (failed). On completion it moves the
 * downloaded file to the track's local path before reporting.
 */
package com.rd.xpkuisdk.adapter;

import com.rd.download.DownloadListener;
import com.rd.xpkuisdk.utils.FileUtil;
import com.rd.xpkuisdk.model.DownloadMusicInfo;

import java.io.File;

final class MusicDownloadCallback
  implements DownloadListener
{
  final MusicListAdapter adapter;
  final DownloadMusicInfo info;
  final int position;

  MusicDownloadCallback(MusicListAdapter musicListAdapter, DownloadMusicInfo musicInfo, int itemPosition)
  {
    this.adapter = musicListAdapter;
    this.info = musicInfo;
    this.position = itemPosition;
  }

  /**
   * The old target file is deleted first so the rename can take its place; if the rename fails,
   * the download is reported as failed.
   */
  public void onComplete(long id, String path)
  {
    File targetFile = new File(this.info.getLocalPath());
    File downloadedFile = new File(path);
    FileUtil.deleteFile(targetFile);
    if (downloadedFile.renameTo(targetFile))
    {
      if (this.adapter.handler != null)
      {
        this.info.updateDownloadState();
        // The row position travels in msg.obj; the handler compares it with its current selection
        // to decide whether to rebind.
        this.adapter.handler.obtainMessage(2002, Integer.valueOf(this.position)).sendToTarget();
      }
    }
    else
      onFailed(id);
  }

  public void onFailed(long id)
  {
    // Dropping the URL from the pending list lets a later selection of this row start a fresh
    // download.
    if (this.adapter.pendingDownloads != null)
      this.adapter.pendingDownloads.remove(this.info.getUrl());
    if (this.adapter.handler != null)
      this.adapter.handler.obtainMessage(2003, Integer.valueOf(this.position)).sendToTarget();
  }

  public void onProgress(long id, int progress)
  {
    if (this.adapter.handler != null)
      this.adapter.handler.obtainMessage(2001, (int)id, progress).sendToTarget();
  }
}
