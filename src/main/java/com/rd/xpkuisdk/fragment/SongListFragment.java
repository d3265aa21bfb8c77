/*
 * Fills the music browser's song page from a JSON list fetched over HTTP. The view-building
 * override starts load with the material server address from the stored UIConfiguration. A
 * background thread then fetches and parses the body into one flat list of header and song rows,
 * plus the headers alone, and posts both to the main thread for MusicListAdapter. Taps preview
 * songs through the adapter's player. The two lifecycle overrides at the end pause that player and
 * then release it, and nulling the adapter there makes a late result from the loader be dropped.
 */
package com.rd.xpkuisdk.fragment;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rd.xpkuisdk.ConfigStore;
import com.rd.xpkuisdk.MoreMusicActivity;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.adapter.MusicListAdapter;
import com.rd.xpkuisdk.hb.views.PinnedSectionListView;
import com.rd.xpkuisdk.manager.UIConfiguration;
import com.rd.xpkuisdk.model.DownloadMusicInfo;
import com.rd.xpkuisdk.model.MusicNode;
import com.rd.xpkuisdk.util.ContextHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The song list page of the music browser: sections of songs from the material server
 * (UIConfiguration.musicUrl). A tap downloads a song if needed and previews it; its "Add"
 * broadcasts the pick (MusicListAdapter).
 */
public final class SongListFragment extends BaseV4Fragment {
    private PinnedSectionListView listView;
    private View emptyView;
    private MusicListAdapter adapter;
    private Thread loader;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_music_list, container, false);
        listView = (PinnedSectionListView) findView(R.id.music_list);
        emptyView = findView(R.id.music_list_empty);
        adapter = new MusicListAdapter(c());
        // The adapter's player is created together with the view and is released only in q(),
        // which also drops the adapter.
        adapter.createPlayer();
        adapter.setListView(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows (type 1) and the row already selected are ignored, so tapping the
                // song that is previewing neither restarts nor rebinds it. Any other song row is
                // bound to the player through its own view.
                if (adapter.getItemAt(position).type != 1 && position != adapter.getSelectedPosition()) {
                    adapter.bindPlayItem(view, position);
                }
            }
        });
        // The UIConfiguration stored under this key in the shared preferences is read; when none
        // is stored, a freshly built default stands in, and its musicUrl and cloudMusicUrl decide
        // the two cases below.
        UIConfiguration ui = ConfigStore.loadParcelable(ContextHolder.getPreferences(), "ui_configuration_key",
                new UIConfiguration.Builder().build());
        // The web music pages are offered only with their address.
        View cloud = findView(R.id.music_cloud);
        cloud.setVisibility(TextUtils.isEmpty(ui.cloudMusicUrl) ? View.GONE : View.VISIBLE);
        cloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MoreMusicActivity) c()).showWebPage();
            }
        });
        // The list is loaded once for each view this method builds; a null musicUrl leaves it
        // unloaded.
        load(ui.musicUrl);
        return rootView;
    }

    /** Reads the song list in the background and shows it on the main thread. */
    private void load(final String url) {
        // With no address no thread starts, and the empty view keeps whatever visibility the
        // layout gave it.
        if (url == null) {
            return;
        }
        // The adapter and views are touched only through this main-looper handler, never from the
        // loader thread.
        final Handler main = new Handler(Looper.getMainLooper());
        loader = new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<MusicListAdapter.ListItem> items = new ArrayList<MusicListAdapter.ListItem>();
                final ArrayList<MusicListAdapter.ListItem> sections = new ArrayList<MusicListAdapter.ListItem>();
                // Any failure in fetch or parse is only logged, and the rows added before it stay
                // in both lists and are still shown. For example, a section with a malformed song
                // shows its header and the songs before that one.
                try {
                    parse(new JSONObject(fetch(url)), items, sections);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // q() sets adapter to null after releasing the player, so a result that
                        // arrives after teardown is dropped here.
                        if (adapter == null) {
                            return;
                        }
                        // Headers are registered as sections first; setItems then gets the full
                        // row list, which contains them again as rows.
                        for (MusicListAdapter.ListItem section : sections) {
                            adapter.addSection(section);
                        }
                        adapter.setItems(items, "");
                        // An empty result, including one from a failed load, shows the empty view.
                        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
        loader.start();
    }

    /**
     * Reads the whole response body into memory in 4096-byte chunks and decodes it as UTF-8. A
     * network error, or an error status surfacing from getInputStream, throws to load, which
     * catches it. The connection is disconnected on every path.
     */
    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** {"sections":[{"title":..., "songs":[{"id","name","singer","url","duration" (ms)}]}]} */
    private static void parse(JSONObject json, ArrayList<MusicListAdapter.ListItem> items,
                              ArrayList<MusicListAdapter.ListItem> sections) throws Exception {
        // listPosition is each row's index in the flat list, and sectionPosition is its section's
        // index. For sections A with two songs and B with one, A is row 0, its songs are rows 1
        // and 2, B is row 3 and its song is row 4, with sectionPosition 1.
        JSONArray array = json.getJSONArray("sections");
        for (int s = 0; s < array.length(); s++) {
            JSONObject section = array.getJSONObject(s);
            MusicListAdapter.ListItem header = new MusicListAdapter.ListItem();
            header.type = 1;
            header.text = section.getString("title");
            header.sectionPosition = s;
            header.listPosition = items.size();
            items.add(header);
            sections.add(header);
            JSONArray songs = section.getJSONArray("songs");
            for (int i = 0; i < songs.length(); i++) {
                JSONObject song = songs.getJSONObject(i);
                DownloadMusicInfo info = new DownloadMusicInfo();
                info.setId(song.getLong("id"));
                info.setName(song.getString("name"));
                // Only singer is optional and becomes an empty string when absent; a missing id,
                // name, url or duration throws JSONException and ends parsing there.
                info.setSinger(song.optString("singer"));
                info.setUrl(song.getString("url"));
                info.setDuration(song.getLong("duration"));
                info.updateDownloadState();
                MusicListAdapter.ListItem item = new MusicListAdapter.ListItem();
                item.childs = new MusicNode(info);
                item.sectionPosition = s;
                item.listPosition = items.size();
                items.add(item);
            }
        }
    }

    @Override
    public void n() {
        super.n();
        // Pauses the preview only when a song is selected, -1 meaning none; after q() the adapter
        // is null and nothing happens.
        if (adapter != null && adapter.getSelectedPosition() != -1) {
            adapter.pausePlayback();
        }
    }

    @Override
    public void q() {
        super.q();
        // Stops and frees the player, then drops the adapter; the null makes the loader's posted
        // result return early and makes n() do nothing.
        if (adapter != null) {
            adapter.stopPlayback();
            adapter.releasePlayer();
            adapter = null;
        }
    }
}
