/*
 * Handles one template zip download for one MvInfo. It relays progress to the fragment's handler.
 * On completion it replaces the template folder with the unzipped archive and records the result
 * in MvInfoStore. The download id is the list position ItemClickListener passed to the Downloader,
 * so it also names the row each handler message updates.
 */
package com.rd.xpkuisdk.fragment;

import java.io.File;
import java.io.IOException;

import com.rd.xpkuisdk.utils.FileUtil;
import com.rd.download.DownloadListener;
import com.rd.xpkuisdk.database.MvInfoStore;
import com.rd.xpkuisdk.theme.MvInfo;

/**
 * 模板压缩包下载回调
 */
final class DownloadCallback implements DownloadListener {
    final MvInfo info;
    final MvListFragment fragment;

    DownloadCallback(MvListFragment mvFragment, MvInfo mvInfo) {
        this.fragment = mvFragment;
        this.info = mvInfo;
    }

    @Override
    public void onProgress(long id, int progress) {
        // Message 54 carries the row in arg1 and the progress in arg2.
        if (fragment.uiHandler != null) {
            fragment.uiHandler.obtainMessage(54, (int) id,
                    progress).sendToTarget();
        }
    }

    @Override
    public void onComplete(long id, String filePath) {
        try {
            // An existing folder is deleted first so files of an older archive do not mix with the
            // new ones; the zip itself is removed after unzipping.
            File dir = new File(info.getPath());
            if (dir.isDirectory()) {
                FileUtil.deleteDir(dir);
            }
            FileUtil.unzip(filePath, dir.getAbsolutePath());
            new File(filePath).delete();
            File[] files = dir.listFiles();
            final int size1 = files.length;
            // The template's path becomes a subdirectory found inside the unzipped folder, and
            // each one found is stored, so with several the last one listed wins.
            for (int i = 0; i < size1; i++) {
                if (files[i].isDirectory()) {
                    info.setPath(files[i].getAbsolutePath());
                    MvInfoStore.getInstance().put(info);
                }

            }
        } catch (IOException e) {

            e.printStackTrace();
            onFailed(id);
            return;
        }

        // Message 56 is sent only after the unzip succeeded, and the handler then reselects the item.
        if (fragment.uiHandler != null) {
            fragment.uiHandler
                    .obtainMessage(56, (int) id, 0)
                    .sendToTarget();
        }
        // Boxing to Long makes this call ArrayList.remove(Object). An int argument would remove by
        // index instead. The list is gone once the view is destroyed.
        if (fragment.downloadingIds != null)
            fragment.downloadingIds.remove((long) id);

    }

    @Override
    public void onFailed(long id) {
        // Message -58 makes the handler call peekItemIcon on the row; removing the id lets
        // ItemClickListener start this download again.
        if (fragment.uiHandler != null) {
            fragment.uiHandler.obtainMessage(-58, (int) id, 0)
                    .sendToTarget();
        }
        if (fragment.downloadingIds != null)
            fragment.downloadingIds.remove((long) id);

    }
}
