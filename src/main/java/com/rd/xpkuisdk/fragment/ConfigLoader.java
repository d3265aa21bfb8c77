/*
 * Loads the MV template list on a background thread and fills the fragment's shared mvItems list.
 * With network type 0 it reads a URL-encoded cached copy of the config from the fragment's cache
 * directory. Otherwise it posts to configUrl, parses the reply and rewrites that cache. Both
 * branches parse the same JSON shape and keep only entries whose folder stays under the MV
 * directory. They reuse the folder that MvInfoStore recorded for URLs already downloaded. Both the
 * early return and the normal end send message 53 when uiHandler exists.
 */
package com.rd.xpkuisdk.fragment;

import android.text.TextUtils;
import android.util.Log;

import com.rd.http.HashUtil;
import com.rd.http.NameValuePair;
import com.rd.lib.utils.DeviceInfo;
import com.rd.util.HttpClientUtil;
import com.rd.xpkuisdk.database.MvInfoStore;
import com.rd.xpkuisdk.theme.MvInfo;
import com.rd.xpkuisdk.utils.FileUtil;
import com.rd.xpkuisdk.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载模板列表配置，无网络时读取本地缓存
 */
final class ConfigLoader implements Runnable {
    /**
     * Shared with the fragment: configUrl, cache paths, context, mvItems and uiHandler are all
     * read through it, and uiHandler may be null once the view is destroyed.
     */
    final MvListFragment fragment;

    ConfigLoader(MvListFragment mvListFragment) {
        fragment = mvListFragment;

    }

    @Override
    public void run() {
        // Without a URL nothing is loaded, but message 53 is still sent, so the loading dialog is
        // dismissed and the list is drawn from whatever mvItems already holds.
        if (TextUtils.isEmpty(fragment.configUrl)) {
            Log.e(fragment.instanceTag, "mv  config.getUrl()  is null");
            if (fragment.uiHandler != null) {
                fragment.uiHandler.obtainMessage(53)
                        .sendToTarget();
            }
            return;
        }

        // mvCachePath is the MV directory set in onCreate; it is created before any entry is
        // resolved under it, and a failed mkdirs is not checked.
        File cacheDir = new File(fragment.mvCachePath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // The cached reply lives in the fragment's cacheDir under a name made by HashUtil.md5 from
        // a fixed string, so the offline branch reads the same file the online branch writes.
        File dataFile = new File(fragment.cacheDir, HashUtil.md5("mv_data.json"));
        String result = null;
        int networkType = DeviceInfo.getNetworkType(fragment.context);

        // Network type 0 is treated as offline, the same test ItemClickListener makes before its
        // no-network message; offline with no cache file leaves mvItems unchanged.
        if (networkType == 0) {
            if (dataFile.exists()) {
                result = FileUtil.readFile(dataFile.getAbsolutePath());
                try {
                    // The cache holds the reply URL-encoded as UTF-8 (see the write below), so it
                    // is decoded before parsing.
                    result = URLDecoder.decode(result, "UTF-8");
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            ArrayList<MvInfo> list = fragment.mvItems;
                            jsonObject = jsonObject.optJSONObject("result");
                            if (jsonObject != null) {
                                JSONArray array = jsonObject
                                        .optJSONArray("mvlist");
                                // The list is read from result.mvlist, falling back to
                                // result.data; if neither is an array, mvItems keeps its old
                                // entries.
                                if (array == null) {
                                    array = jsonObject.optJSONArray("data");
                                }
                                JSONObject info = null;
                                if (array != null) {
                                    final int size = array.length();
                                    // Cleared only once an array is found. A missing url, name or
                                    // img makes getString throw, which ends the loop but keeps the
                                    // entries added so far.
                                    list.clear();

                                    for (int i = 0; i < size; i++) {
                                        info = array.getJSONObject(i);
                                        if (info != null) {
                                            String url = info.getString("url");
                                            String name = info.getString("name");
                                            // Each template's folder is the MV directory plus its
                                            // name, trimmed.
                                            String path = PathUtil.getMvPath() + "/" + name;
                                            path = path.trim();
                                            // Canonical paths are compared, so a name that climbs
                                            // out of the MV directory, such as ../x, is skipped.
                                            // An empty name, which resolves to the directory
                                            // itself, is skipped too.
                                            if (!isInsideDir(new File(PathUtil.getMvPath()), new File(path))) {
                                                continue;
                                            }
                                            // A URL already recorded by MvInfoStore keeps its
                                            // stored folder, which DownloadCallback sets to the
                                            // unzipped subfolder.
                                            MvInfo mvInfo = MvInfoStore.getInstance().get(url);
                                            if (mvInfo != null) {

                                                path = mvInfo.getPath();
                                            }

                                            MvInfo item = new MvInfo(url, info.getString("img"), name, path, info
                                                    .optString("enname", ""));
                                            list.add(item);
                                        }
                                    }
                                }

                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }

            }

        } else {
            // Online, the config is fetched by POST with the single parameter type=android.
            result = HttpClientUtil.post(fragment.configUrl, new NameValuePair(
                    "type", "android"));

            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    ArrayList<MvInfo> list = fragment.mvItems;
                    jsonObject = jsonObject.optJSONObject("result");
                    if (jsonObject != null) {
                        // Same parsing and filtering as the offline branch above.
                        JSONArray array = jsonObject.optJSONArray("mvlist");
                        if (array == null) {
                            array = jsonObject.optJSONArray("data");
                        }
                        JSONObject info = null;
                        if (array != null) {
                            final int size = array.length();
                            list.clear();

                            for (int i = 0; i < size; i++) {
                                info = array.getJSONObject(i);
                                if (info != null) {
                                    String url = info.getString("url");
                                    String name = info.getString("name");
                                    String path = PathUtil.getMvPath() + "/" + name;
                                    path = path.trim();
                                    if (!isInsideDir(new File(PathUtil.getMvPath()), new File(path))) {
                                        continue;
                                    }
                                    MvInfo mvInfo = MvInfoStore.getInstance().get(url);
                                    if (mvInfo != null) {

                                        path = mvInfo.getPath();
                                    }

                                    MvInfo item = new MvInfo(url, info.getString("img"), name, path, info
                                            .optString("enname", ""));
                                    list.add(item);
                                }
                            }
                        }

                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                try {
                    // The raw reply is encoded and written even when parsing threw, so the next
                    // offline run reads this reply; an empty reply leaves the old cache in place.
                    result = URLEncoder.encode(result, "UTF-8");
                    FileUtil.writeFile(result, dataFile.getAbsolutePath());
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }
            }
        }
        // Message 53 makes MvHandler dismiss the loading dialog and redraw the list from mvItems.
        if (fragment.uiHandler != null) {
            fragment.uiHandler.obtainMessage(53)
                    .sendToTarget();
        }

    }

    /**
     * True only when target lies strictly below base after canonical resolution; base itself,
     * paths outside it and any IOException give false. The separator suffix stops a sibling such
     * as mv2 from matching base mv.
     */
    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}
