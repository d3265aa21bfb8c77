/*
 * Applies the MV list's background results to the fragment's list view, dispatching by message
 * code. It is created in onCreateView, so it runs on that thread's looper. Codes 53 come from
 * ConfigLoader, 54, 56 and -58 from DownloadCallback and 55 from ItemClickListener. The download
 * codes carry the row in arg1.
 */
package com.rd.xpkuisdk.fragment;

import com.rd.xpkuisdk.utils.ToastUtil;
import android.os.Handler;
import android.os.Message;

import com.rd.xpkuisdk.ResourceIds.DrawableRes;
import com.rd.xpkuisdk.ResourceIds.StringRes;
import com.rd.xpkuisdk.theme.MvInfo;
import com.rd.xpkuisdk.utils.DialogHelper;

final class MvHandler extends Handler {
	final MvListFragment fragment;

	MvHandler(MvListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg1) {
		switch (msg1.what) {
		case -58: {
			int pos = msg1.arg1;
			if (fragment.mvListView != null) {
				fragment.mvListView.peekItemIcon(pos);
			}
		}
			break;
		case 51: {
			ToastUtil.showToast(fragment.context.getApplicationContext(),
					StringRes.network_error);
		}
			break;
		case 53: {
			DialogHelper.dismissLoading();
			// Like the other cases, nothing is drawn once onDestroyView has dropped the list.
			if (fragment.mvListView == null) {
				break;
			}
			// Row 0 is the no-theme entry, and template i goes to row i+1, shown active when
			// downloaded; the remembered selection is then selected again.
			fragment.mvListView
					.updateItem(0,
							DrawableRes.mv_none_icon,
							fragment.getString(StringRes.mv_none));
			int pos = 1;
			final int size = fragment.mvItems.size();

			for (int i = 0; i < size; i++) {
				MvInfo item = fragment.mvItems.get(i);
				fragment.mvListView.updateItemImage(pos, item.getImage(),
						item.getName(), fragment.imageLoader);
				fragment.mvListView.setItemActive(pos, item.isDownloaded());
				pos++;
			}
			fragment.mvListView.selectItem(fragment.selectedIndex);
		}
			break;
		case 54: {
			int pos = msg1.arg1;
			if (fragment.mvListView != null) {
				fragment.mvListView.setItemIconLevel(pos, msg1.arg2);
			}
		}
			break;
		case 55: {
			int pos = msg1.arg1;
			if (fragment.mvListView != null) {
				fragment.mvListView.setItemIconOn(pos);
			}
		}
			break;
		case 56: {
			int pos = msg1.arg1;
			if (fragment.mvListView != null) {
				fragment.mvListView.setItemIconFull(pos);
				// Passing false for notice keeps local mode and the background audio while the
				// finished template is applied.
				fragment.mvListView.selectItem(pos);
				new ItemClickListener(fragment).onItemSelected(pos, false);
			}
		}
		default:
			break;
		}
	}
}
