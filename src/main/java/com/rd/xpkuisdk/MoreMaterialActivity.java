/*
 * Lists one kind of downloadable material in paged grids and hands back the item the user picks.
 * onCreate starts a background fetch through loadList; the result is posted to the main-thread
 * handler and drawn by showItems, which builds one MaterialDownloadAdapter per page over the
 * shared items list. An adapter reports a pick through onFileReady, which unzips off the main
 * thread and finishes with the subclass's name for the new folder. Subclasses supply the four
 * abstract hooks, and onDestroy undoes what onCreate and showItems set up.
 */
package com.rd.xpkuisdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.rd.http.NameValuePair;
import com.rd.imageloader.ThumbnailLoader;
import com.rd.util.HttpClientUtil;
import com.rd.xpkuisdk.adapter.MaterialDownloadAdapter;
import com.rd.xpkuisdk.adapter.OnFileReadyListener;
import com.rd.xpkuisdk.adapter.ViewPagerAdapter;
import com.rd.xpkuisdk.manager.MaterialItem;
import com.rd.xpkuisdk.util.BackgroundExecutor;
import com.rd.xpkuisdk.util.PathUtil;
import com.rd.xpkuisdk.utils.FileUtil;
import com.rd.xpkuisdk.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The screens that list what the material server offers of one kind (MoreThemeActivity,
 * MoreTransitionActivity): pages of a grid, each item downloaded with a tap on its mark and chosen
 * with a tap on its picture. The chosen zip is unpacked where the kind is kept, and the screen
 * returns RESULT_OK with the chosen name under "checkTransDes".
 * The list is POSTed to the kind's list URL (type=android) and answers
 * {"result": {"data": [{"name", "url" (the zip), "img"}]}}.
 */
abstract class MoreMaterialActivity extends BaseActivity implements OnFileReadyListener {

    /** Grid cells per page. */
    static final int PAGE_SIZE = 8;

    /**
     * Shared by every page adapter, each of which reads its own slice by page index and PAGE_SIZE;
     * showItems replaces its contents wholesale.
     */
    final ArrayList<MaterialItem> items = new ArrayList<MaterialItem>();
    /**
     * Bound to the main looper so that results of background work can touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept only so that onDestroy can stop each page's downloads.
     */
    private final ArrayList<MaterialDownloadAdapter> adapters = new ArrayList<MaterialDownloadAdapter>();
    private ThumbnailLoader imageLoader;
    ViewPager pager;

    /** Where the list is read from; null or empty lists nothing. */
    abstract String getListUrl();

    /** The folder the chosen zip is unpacked into. */
    abstract String getTargetRoot();

    /** The name returned for the folder the zip made. */
    abstract String getResultName(File folder);

    abstract int getTitleRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTitle = getString(getTitleRes());
        setContentView(R.layout.activity_more_material);
        ((TextView) findViewById(R.id.more_material_title)).setText(getTitleRes());
        findViewById(R.id.more_material_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pager = (ViewPager) findViewById(R.id.more_material_pager);
        // Built before the fetch starts, because showItems hands this one loader to every page
        // adapter.
        imageLoader = new ThumbnailLoader(this, 150, 150);
        // The list fetch is a blocking POST, so it runs off the main thread.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<MaterialItem> list = loadList();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the user left while the list was loading, nothing is drawn.
                        if (!isFinishing()) {
                            showItems(list);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns an empty list when the URL is missing, when the reply is empty or not JSON, or when
     * result or data is absent. Items are added one at a time, so a bad entry keeps the ones
     * before it: with three entries where the second lacks url, the list holds only the first.
     */
    final ArrayList<MaterialItem> loadList() {
        ArrayList<MaterialItem> list = new ArrayList<MaterialItem>();
        String url = getListUrl();
        if (TextUtils.isEmpty(url)) {
            return list;
        }
        String result = HttpClientUtil.post(url, new NameValuePair("type", "android"));
        if (TextUtils.isEmpty(result)) {
            return list;
        }
        try {
            JSONObject json = new JSONObject(result).optJSONObject("result");
            JSONArray array = json == null ? null : json.optJSONArray("data");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject info = array.getJSONObject(i);
                String name = info.getString("name");
                // One cache file per screen class and name. For example, the theme screen with
                // name "abc" gets MoreThemeActivity_96354.zip, since "abc".hashCode() is 96354; a
                // negative hash keeps its minus sign.
                File zip = new File(PathUtil.getCachePath(), getClass().getSimpleName() + "_" + name.hashCode() + ".zip");
                // name and url are required and throw if absent; img falls back to empty.
                list.add(new MaterialItem(name, info.getString("url"), info.optString("img", ""),
                        zip.getAbsolutePath()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private void showItems(ArrayList<MaterialItem> list) {
        items.clear();
        items.addAll(list);
        findViewById(R.id.more_material_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        List<View> pages = new ArrayList<View>();
        // One page per started group of PAGE_SIZE: 17 items give pages 0, 1 and 2, with the last
        // holding one item, and no items give no pages.
        for (int page = 0; page * PAGE_SIZE < items.size(); page++) {
            // Inflated against the pager for its layout params but not attached, so the pager
            // adapter can add it.
            GridView grid = (GridView) getLayoutInflater().inflate(R.layout.more_material_page, pager, false);
            MaterialDownloadAdapter adapter = new MaterialDownloadAdapter(this, imageLoader, items, page, PAGE_SIZE);
            adapter.setListener(this);
            grid.setAdapter(adapter);
            adapter.setGridView(grid);
            adapters.add(adapter);
            pages.add(grid);
        }
        pager.a(new ViewPagerAdapter(pages));
    }

    /** A downloaded item was chosen: unpack it and return its name. */
    @Override
    public void onFileReady(final String path, int previousPosition) {
        // The zip must already be on disk; an item that is not yet downloaded only shows a toast.
        if (!new File(path).isFile()) {
            ToastUtil.showToast(this, R.string.material_not_downloaded);
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays null when unzipping throws or when the subclass finds no match for the
                // folder. Both cases end in the same failure toast, and the screen stays open.
                String name = null;
                try {
                    name = getResultName(new File(FileUtil.unzip(path, getTargetRoot())));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String chosen = name;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (chosen == null) {
                            ToastUtil.showToast(MoreMaterialActivity.this, R.string.material_unpack_failed);
                            return;
                        }
                        // Both screens return their result under this one key.
                        setResult(RESULT_OK, new Intent().putExtra("checkTransDes", chosen));
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        for (MaterialDownloadAdapter adapter : adapters) {
            adapter.clearDownloads();
        }
        // Assumes onCreate ran, since imageLoader is set there.
        imageLoader.closeCache();
        super.onDestroy();
    }
}
