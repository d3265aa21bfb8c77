/*
 * Handles pull-to-refresh on the singer web page by reloading its URL with the downloaded music
 * ids appended, but only while no downloads are in progress.
 */
package com.rd.xpkuisdk.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

import com.rd.xpkuisdk.data.MusicManager;

final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {


    final WebMusicFragment  fragment;

    RefreshListener(WebMusicFragment WebMusicFragment) {
        this. fragment = WebMusicFragment;
    }

    @Override
    public void onRefresh() {
        if (fragment.downloadTasks.size() <= 0) {
            fragment.singerWebView.load(fragment.pageUrl + "&midstr=" + MusicManager.getInstance().getMusicIds());
        }
    }
}
