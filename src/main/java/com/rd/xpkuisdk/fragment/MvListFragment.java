/*
 * Hosts the MV template list. onCreateView builds a handler and an item listener, then runs
 * ConfigLoader in the background. The loader, the download callbacks and the listener all share
 * this fragment's package-visible fields, and background work reaches the view through uiHandler.
 * onDestroyView pauses downloads and nulls the list view, handler and download ids, and the
 * helpers check these before use. The editor reads the chosen theme through getMediaObjects and
 * getMediaObjectsForEdit.
 */
package com.rd.xpkuisdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rd.imageloader.ThumbnailLoader;
import com.rd.imageloader.cache.ImageLoaderConfig;
import com.rd.xpkuisdk.util.BackgroundExecutor;
import com.rd.download.Downloader;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpkuisdk.EditorCallback;
import com.rd.xpkuisdk.EditorCallback2;
import com.rd.xpkuisdk.ResourceIds.StringRes;
import com.rd.xpkuisdk.ResourceIds.id;
import com.rd.xpkuisdk.ResourceIds.layout;
import com.rd.xpkuisdk.TimelineState;
import com.rd.xpkuisdk.theme.MvInfo;
import com.rd.xpkuisdk.theme.ThemeInfo;
import com.rd.xpkuisdk.ui.HorizontalListViewMV;
import com.rd.xpkuisdk.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 模板信息
 **/
public final class MvListFragment extends BaseFragment {
	private View rootView;
	HorizontalListViewMV mvListView;
	EditorCallback2 editorHost;
	/**
	 * Static, so it is shared across instances; enableLocalMode sets it, and a selection made with
	 * notice clears it.
	 */
	static boolean localMode = false;
	File cacheDir;
	Context context;
	boolean firstLoad = true;
	/**
	 * Row in the MV list: 0 is no theme, n is mvItems entry n-1.
	 */
	int selectedIndex = 0;
	private HorizontalListViewMV.OnMvItemSelectedListener itemListener = null;
	/**
	 * Theme built from the selected downloaded template; null for no theme or while a download is
	 * pending.
	 */
	ThemeInfo selectedMv;
	/**
	 * Positions of running downloads; created on the first download, and null again after
	 * onDestroyView.
	 */
	ArrayList<Long> downloadingIds = null;
	ArrayList<MvInfo> mvItems = new ArrayList<MvInfo>();
	ThumbnailLoader imageLoader;
	EditorCallback callback;
	String configUrl, mvCachePath;
	/**
	 * These work out to the codes used as literals elsewhere: 3*17=51, 5*10+3=53, 7*7+5=54,
	 * 7*8-1=55 and 8*7=56; -58 is what DownloadCallback.onFailed sends.
	 */
	private final int msgNetworkError = 0x03 * 17;
	private final int msgListReady = 0x05 * 10 + 3;// 53
	private final int msgDownloadProgress = 0x07 * 7 + 5;// 54
	private final int msgDownloadStart = 0x07 * 8 - 1;// 55
	private final int msgDownloadDone = 0x08 * 7;// 56
	private final int msgItemProgress = -58;// -58
	/**
	 * Created per view and set to null in onDestroyView; background senders check it before
	 * sending.
	 */
	Handler uiHandler = null;

	public MvListFragment(String configUrl) {
		this.configUrl = configUrl;
		firstLoad = true;
		// Kept in the arguments too, for the instance the system makes again with the
		// no-argument constructor.
		Bundle args = new Bundle();
		args.putString("configUrl", configUrl);
		setArguments(args);
	}

	public MvListFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		if (activity instanceof EditorCallback) {
			callback = (EditorCallback) activity;
		}
		editorHost = (EditorCallback2) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageTag = getString(StringRes.mv_title);
		if (getArguments() != null) {
			configUrl = getArguments().getString("configUrl");
		}
		mvCachePath = PathUtil.getMvPath();
		ImageLoaderConfig config = new ImageLoaderConfig(context,
				PathUtil.getCachePath());
		config.compressFormat = Bitmap.CompressFormat.PNG;
		// Thumbnails are loaded at 150 by 150 and cached as PNG under the cache path, with 0.05 as
		// the memory cache share.
		config.setMemoryCachePercent(0.05f);

		imageLoader = new ThumbnailLoader(context, 150, 150);
		imageLoader.setCacheConfig(context, config);
		selectedIndex = TimelineState.getInstance().getCursor();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		uiHandler = new MvHandler(this);
		itemListener = new ItemClickListener(this);
		rootView = inflater.inflate(layout.fragment_mv, null);
		mvListView = (HorizontalListViewMV) rootView
				.findViewById(id.mv_list);
		mvListView.setOnItemSelectedListener(itemListener);
		mvListView.freeze();
		mvListView.setAllowReselect(false);
		// cacheDir is set before ConfigLoader starts, since the loader reads and writes its cached
		// config there.
		cacheDir = context.getCacheDir();
		BackgroundExecutor.execute(new ConfigLoader(this));
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// firstLoad is set again, and the image cache is closed; imageLoader is null afterwards.
		firstLoad = true;
		imageLoader.closeCache();
		imageLoader = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (downloadingIds != null) {
			// Downloads are paused and the id list dropped; DownloadCallback checks it for null
			// before removing an id.
			Downloader.pauseAll();
			downloadingIds.clear();
			downloadingIds.clear();
			downloadingIds = null;
		}
		if (mvListView != null) {
			mvListView.removeAllItems();
			mvListView = null;

		}
		uiHandler = null;
		itemListener = null;
		rootView = null;
	}

	/**
	 * 启用本地模式
	 */
	public static void enableLocalMode() {
		localMode = true;
	}

	public static void disableLocalMode() {
		// Local mode is only cleared when the user picks an MV.
	}

	/**
	 * 取当前的信息对像
	 */
	public List<MediaObject> getMediaObjects() {
		List<MediaObject> list = null;
		if (selectedMv != null) {
			// toMediaObjects is given localMode; with no theme or a null result the method returns
			// null.
			ArrayList<MediaObject> localList = selectedMv.toMediaObjects(true,
					localMode);
			if (localList != null) {
				list = localList;
			}
		}

		return list;
	}

	/**
	 * 取当前模板的音乐对象，本地模式下返回null
	 */
	public List<MediaObject> getMediaObjectsForEdit() {
		return (!localMode && selectedMv != null) ? selectedMv.getMusicObjects() : null;
	}
}
