/*
 * Reports one song download from the web music page back to WebMusicFragment. Progress and results
 * go as messages through the fragment's handler. A failure removes the task from downloadTasks and
 * broadcasts action_right with a status text. A finished file gets its path and measured duration
 * stored in the DownloadMusicInfo before it is sent on as message 3.
 */
package com.rd.xpkuisdk.fragment;

import android.content.Intent;
import android.media.MediaMetadataRetriever;

import com.rd.download.DownloadListener;
import com.rd.xpkuisdk.ResourceIds;
import com.rd.xpkuisdk.model.DownloadMusicInfo;

final class WebMusicDownloadCallback implements DownloadListener {

    final DownloadMusicInfo     music;
    final WebMusicFragment     fragment;

    WebMusicDownloadCallback(WebMusicFragment WebMusicFragment, DownloadMusicInfo DownloadMusicInfo) {
        this.fragment = WebMusicFragment;
        this.music = DownloadMusicInfo;
    }

    @Override
    public void onProgress(long i, int i1) {
        // Message 2 carries the task id, narrowed to int, as arg1 and the second value as arg2.
        fragment.handler.sendMessage(fragment.handler.obtainMessage(2, (int) i, i1));
    }

    @Override
    public void onFailed(long l) {
        // Removal is synchronized on the task list itself.
        if (fragment.downloadTasks != null) {
            synchronized (fragment.downloadTasks) {
                fragment.downloadTasks.remove(l);
            }
        }
        fragment.handler.sendMessage(fragment.handler.obtainMessage(4, String.valueOf(l)));
        // With no activity attached, only the handler message goes out and no broadcast is sent.
        if (fragment.getActivity() == null)
            return;
        Intent i = new Intent("action_right");
        // While other downloads are still listed, the page reports downloading and refresh stays
        // off; with none left, message 6 is sent and refresh is turned back on.
        if (fragment.downloadTasks.size() > 0) {
            i.putExtra("content_string", fragment.getString(ResourceIds.StringRes.downloading));
            fragment.singerWebView.setRefreshEnabled(false);
        } else {
            fragment.handler.sendEmptyMessage(6);
            // Nothing was picked: the finish button is not offered.
            i.putExtra("content_string", fragment.getString(ResourceIds.StringRes.download_failed));
            fragment.singerWebView.setRefreshEnabled(true);
        }
        fragment.getActivity().sendBroadcast(i);
    }

    @Override
    public void onComplete(long l, String s) {
        music.setPath(s);
        MediaMetadataRetriever mediaRetriever = null;
        try {
            mediaRetriever = new MediaMetadataRetriever();
            mediaRetriever.setDataSource(music.getPath());
            // The duration is read from the file's metadata in milliseconds. A missing value makes
            // parseLong throw, so an unreadable file is reported through onFailed, like a failed
            // download.
            long time = Long.parseLong(mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            music.setDuration(time);
            fragment.handler.sendMessage(fragment.handler.obtainMessage(3, music));
        } catch (Exception e) {
            e.printStackTrace();
            onFailed(l);
        } finally {
            // The retriever is released on every path, and any error while releasing it is
            // ignored.
            if (mediaRetriever != null) {
                try {
                    mediaRetriever.release();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
