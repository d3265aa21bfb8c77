/*
 * Reacts to a row being chosen in the MV list: row 0 means no theme, and row n stands for mvItems
 * entry n-1. A downloaded template becomes a ThemeInfo that is stored as the fragment's selectedMv
 * and sets the timeline padding. When online, a missing template starts a download whose callback
 * later reselects the row through message 56. Except on the first call, it then asks the editor to
 * reload and resume playback.
 */
package com.rd.xpkuisdk.fragment;

import android.util.Log;

import com.rd.lib.utils.DeviceInfo;
import com.rd.download.Downloader;
import com.rd.xpkuisdk.EditorCallback;
import com.rd.xpkuisdk.ResourceIds.StringRes;
import com.rd.xpkuisdk.TimelineState;
import com.rd.xpkuisdk.theme.MatrixHolder;
import com.rd.xpkuisdk.theme.MvInfo;
import com.rd.xpkuisdk.theme.ThemeInfo;
import com.rd.xpkuisdk.ui.HorizontalListViewMV;
import com.rd.xpkuisdk.utils.DialogHelper;

import java.util.ArrayList;

import org.json.JSONException;

final class ItemClickListener implements HorizontalListViewMV.OnMvItemSelectedListener {
	final MvListFragment fragment;

	ItemClickListener(MvListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(int pos, boolean notice) {
		if (fragment.callback != null) {
			EditorCallback host = fragment.callback;
		}

		boolean needToPlay = false;
		// The cursor is stored in TimelineState, and MvListFragment.onCreate reads it back into
		// selectedIndex, so a reopened list selects the same row.
		fragment.selectedIndex = pos;
		TimelineState.getInstance().setCursor(fragment.selectedIndex);
		if (pos > 0) {
			MvInfo item = fragment.mvItems.get(pos - 1);
			// Same means the selected theme's create time equals that of the theme this item
			// already built, so reselecting a built item does not build it again.
			boolean isSame = fragment.selectedMv != null
					&& item.getTheme() != null
					&& fragment.selectedMv.getCreateTime() == item.getTheme()
							.getCreateTime();
			if (!isSame) {
				needToPlay = true;
				if (item.isDownloaded()) {
					ThemeInfo tmpmv = new ThemeInfo();

					tmpmv.setFolder(item.getPath());
					// The folder's hash code serves as the create time compared above.
					tmpmv.setCreateTime(tmpmv.getFolder().hashCode());
					tmpmv.setName(item.getName());

					try {
						MatrixHolder.init();
						MatrixHolder.save(tmpmv, tmpmv.getFolder());
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("ex", e.getMessage());
					}
					item.setTheme(tmpmv);
					fragment.selectedMv = item.getTheme();
					if (fragment.selectedMv != null) {
						TimelineState.getInstance().setPosition(
								fragment.selectedMv.getStartPadding());
						TimelineState.getInstance().setOffset(
								fragment.selectedMv.getEndPadding());
					}

				} else {
					int networkType = DeviceInfo
							.getNetworkType(fragment.context
									.getApplicationContext());
					if (networkType == 0) {
						String msg = fragment.getString(StringRes.no_network);
						DialogHelper.showMessage(fragment.context, "", msg, 0);
					} else {
						fragment.selectedMv = null;
						if (fragment.downloadingIds == null) {
							fragment.downloadingIds = new ArrayList<Long>();
						}
						// Download ids are list positions, and an id already listed means its
						// download is running, so a second tap only logs. Example: tapping row 3
						// twice starts one download, with id 3.
						if (!fragment.downloadingIds.contains((long) pos)) {

							Downloader d = new Downloader(pos, item.getUrl(), "zip");
							d.setProgressParams(50, 100);
							d.setUsePost(true);
							d.start(new DownloadCallback(fragment, item));
							fragment.downloadingIds.add((long) pos);
							// Message 55 makes the handler mark the row's icon as downloading.
							if (fragment.uiHandler != null) {
								fragment.uiHandler.obtainMessage(55, pos, 0)
										.sendToTarget();
							}
						} else {
							Log.e(fragment.instanceTag, "download " + item.getUrl()
									+ "  is downloading");
						}
					}
				}

			}
			if (fragment.selectedMv != null) {
				TimelineState.getInstance().setPosition(
						fragment.selectedMv.getStartPadding());
				TimelineState.getInstance().setOffset(
						fragment.selectedMv.getEndPadding());
			}

		} else {
			needToPlay = true;
			TimelineState.getInstance().setPosition(0);
			TimelineState.getInstance().setOffset(0);
			fragment.selectedMv = null;
		}
		fragment.mvListView.highlightItem(pos);
		// The first call after firstLoad is set leaves playback alone; only later selections
		// reload it.
		if (fragment.firstLoad) {
			fragment.firstLoad = false;

		} else {
			// With notice set, local mode is left and the background audio released; MvHandler
			// passes false when it reselects after a download.
			if (notice) {
				MvListFragment.localMode = false;
				TimelineState.getInstance().releaseBackgroundAudio();
			}
			// A changed theme, or "none", rebuilds the preview. Reselecting the same theme only
			// reloads the audio.
			if (needToPlay) {
				fragment.editorHost.reloadPlayback(false);
			} else
				fragment.editorHost.reloadPlayback(true);
			if (!fragment.editorHost.isPlaying()) {
				fragment.editorHost.startPlayback();
			}
		}
	}
}
