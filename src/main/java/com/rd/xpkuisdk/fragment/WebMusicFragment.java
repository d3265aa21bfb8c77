/*
 * Hosts two web pages for choosing online music: a list page, and a singer page that replaces it
 * once the list page calls PersonalMusic. The singer page's JavaScript bridge starts downloads,
 * tracks them in downloadTasks by music id and reports picks to the host through broadcasts. The
 * main-looper handler turns messages into JavaScript calls on the singer page, and message 3 also
 * records a finished download in MusicManager. The bridge and the handler share one status step:
 * while any task remains the host shows "downloading" and pull-to-refresh is disabled, and
 * otherwise the page is restored and refresh is enabled.
 */
package com.rd.xpkuisdk.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;

import com.rd.download.Downloader;
import com.rd.xpkuisdk.ResourceIds;
import com.rd.xpkuisdk.data.MusicManager;
import com.rd.xpkuisdk.model.AudioMusicInfo;
import com.rd.xpkuisdk.model.DownloadMusicInfo;
import com.rd.xpkuisdk.ui.RdWebView;
import com.rd.xpkuisdk.web.IJSSinger;
import com.rd.xpkuisdk.web.IJSWebMusic;
import com.rd.xpkuisdk.web.WebUtils;

import java.util.HashMap;

public final class WebMusicFragment extends BaseV4Fragment {
    /**
     * Holds the latest title reported by the list page.
     */
    private String singerType = "ARTIST";
    /**
     * Singer page URL received through PersonalMusic; each load appends the downloaded music ids
     * as midstr.
     */
    String pageUrl;
    Handler handler;
    private RdWebView musicWebView;
    /**
     * 歌曲webview
     */
    RdWebView singerWebView;
    private View rootView9;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container) {
        downloadTasks = new HashMap<Long, Downloader>();
        handler = new Handler(getActivity().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 6 restores the singer page through recover(), 2 reports progress with arg1 and
                // arg2, 4 reports a failure with the text of obj, and 3 completes a download.
                switch (msg.what) {
                    case 6:
                        singerWebView.load("javascript:recover()");
                        break;
                    case 2:
                        singerWebView.load("javascript:progress('" + msg.arg1
                                + "'," + msg.arg2 + " )");
                        break;
                    case 4:
                        singerWebView.load("javascript:downfailed('"
                                + msg.obj.toString() + "' )");
                        break;
                    case 3:
                        // Marks the download as ended in the page, stores it in MusicManager, and
                        // removes it from downloadTasks under the same lock the bridge holds when
                        // adding it.
                        DownloadMusicInfo downMusic = (DownloadMusicInfo) msg.obj;

                        singerWebView.load("javascript:downend('" + downMusic.getId() + "' )");

                        MusicManager.getInstance().insert(downMusic.getId(), downMusic.getUrl(), downMusic.getPath(), downMusic.getSinger(), downMusic.getName(), downMusic.getDuration());
                        synchronized (downloadTasks) {
                            downloadTasks.remove(downMusic.getId());
                        }
                        // Stops here once the fragment is detached, since the broadcasts below
                        // need the activity.
                        if (getActivity() == null)
                            break;
                        getActivity().sendBroadcast(new Intent("action_download_music"));
                        Intent i = new Intent("action_right");
                        // With tasks left, the host shows "downloading" and refresh stays off, and
                        // RefreshListener also ignores refreshes; with none left, message 6
                        // restores the page and refresh is re-enabled.
                        if (downloadTasks.size() > 0) {
                            i.putExtra("content_string", getString(ResourceIds.StringRes.downloading));
                            singerWebView.setRefreshEnabled(false);
                        } else {
                            handler.sendEmptyMessage(6);
                            i.putExtra("content_string", getString(ResourceIds.StringRes.complete));
                            singerWebView.setRefreshEnabled(true);
                        }
                        if (getActivity() != null)
                            getActivity().sendBroadcast(i);
                        if (downMusic != null) {
                            Intent ii = new Intent();
                            ii.setAction("webmusicinfo");
                            // The finished track goes to the host as AudioMusicInfo built from
                            // path, name, 0 and the duration twice, each cast to int.
                            ii.putExtra("content_string", new AudioMusicInfo(downMusic.getPath(), downMusic.getName(), 0,
                                    (int) downMusic.getDuration(), (int) downMusic.getDuration()));
                            getActivity().sendBroadcast(ii);
                        }
                        break;

                    default:
                        break;
                }
            }
        };
        if (rootView9 == null) {
            rootView9 = inflater.inflate(ResourceIds.LayoutRes.fragment_web_music, container,
                    false);

            musicWebView = (RdWebView) rootView9.findViewById(ResourceIds.IdRes.music_web_view);
            musicWebView.setTitleListener(new RdWebView.TitleListener() {

                @Override
                public void onTitle(String title) {
                    singerType = title;
                    Intent intent = new Intent("action_title");
                    intent.putExtra("content_string", title);
                    getActivity().sendBroadcast(intent);
                }
            });
            singerWebView = (RdWebView) rootView9.findViewById(ResourceIds.IdRes.singer_web_view);
            singerWebView.setTitleListener(new RdWebView.TitleListener() {

                @Override
                public void onTitle(String title) {
                    Intent intent = new Intent("action_title");
                    intent.putExtra("content_string", title);
                    getActivity().sendBroadcast(intent);
                }
            });
            // The singer bridge is attached once, when the view is inflated.
            singerWebView.addJsInterface(singerBridge);
        }
        return rootView9;
    }

    @Override
    public void onStart() {
        // Attaches the list bridge and reloads the singer-list URL on each start, so the list page
        // is fetched again every time.
        super.onStart();
        musicWebView.addJsInterface(musicBridge);
        musicWebView.load(WebUtils.singerlist());
    }

    @Override
    public void onResume() {
        singerWebView.resumeWeb();
        musicWebView.resumeWeb();
        super.onResume();
    }

    private IJSWebMusic musicBridge = new IJSWebMusic() {
        @Override
        @JavascriptInterface
        public void PersonalMusic(final String s) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pageUrl = s;
                    musicWebView.setVisibility(View.GONE);
                    singerWebView.startAnimation(AnimationUtils.loadAnimation(getActivity(), ResourceIds.AnimRes.web_view_enter));
                    singerWebView.setVisibility(View.VISIBLE);
                    Intent intent = new Intent("action_gone_string");
                    intent.putExtra("visibible_extra", Boolean.FALSE);
                    getActivity().sendBroadcast(intent);
                    singerWebView.load(pageUrl + "&midstr=" + MusicManager.getInstance().getMusicIds());
                    singerWebView.setOnRefreshListener(new RefreshListener(WebMusicFragment.this));
                }
            });
        }
    };
    private IJSSinger singerBridge = new IJSSinger() {

        @Override
        @JavascriptInterface
        public void SelectedMusic(String musicid, String signerid) {
            DownloadMusicInfo downMusic = MusicManager.getInstance().getMusic(musicid);
            if (downMusic != null) {
                Intent musicInfo = new Intent();
                musicInfo.setAction("webmusicinfo");
                musicInfo.putExtra("content_string", new AudioMusicInfo(downMusic.getPath(), downMusic.getName(), 0,
                        (int) downMusic.getDuration(), (int) downMusic.getDuration()));
                getActivity().sendBroadcast(musicInfo);
            }
            Intent i = new Intent("action_right");
            if (downloadTasks.size() > 0) {
                i.putExtra("content_string", getString(ResourceIds.StringRes.downloading));
                singerWebView.setRefreshEnabled(false);
            } else {
                handler.sendEmptyMessage(6);
                i.putExtra("content_string", getString(ResourceIds.StringRes.complete));
                singerWebView.setRefreshEnabled(true);
            }
            if (getActivity() != null)
                getActivity().sendBroadcast(i);
        }

        @Override
        @JavascriptInterface
        public void DetailsInfo(String musicid) {
        }

        @Override
        @JavascriptInterface
        public void FansListJump(String singerid) {
        }

        @Override
        @JavascriptInterface
        public void DowningMusic(String downUrl, String musicid, long musicSize, String musicname, String singername) {
            long id = Long.parseLong(musicid);
            DownloadMusicInfo downMusic = new DownloadMusicInfo();
            downMusic.setSinger(singername);
            downMusic.setName(musicname);
            downMusic.setId(id);
            downMusic.setUrl(downUrl);
            Downloader downloader = new Downloader(downMusic.getId(), downMusic.getUrl(), "mp3");
            synchronized (downloadTasks) {
                downloadTasks.put(downMusic.getId(), downloader);
            }
            downloader.start(new WebMusicDownloadCallback(WebMusicFragment.this, downMusic));
            Intent i = new Intent("action_right");
            if (downloadTasks.size() > 0) {
                i.putExtra("content_string", getString(ResourceIds.StringRes.downloading));
                singerWebView.setRefreshEnabled(false);
            } else {
                handler.sendEmptyMessage(6);
                i.putExtra("content_string", getString(ResourceIds.StringRes.complete));
                singerWebView.setRefreshEnabled(true);
            }
            if (getActivity() != null)
                getActivity().sendBroadcast(i);
        }
    };
    /**
     * Downloads in progress, keyed by music id; adds and removes synchronize on the map itself.
     */
    HashMap<Long, Downloader> downloadTasks;

    @Override
    public void onPause() {
        // Pauses both pages and, if the singer page is showing, calls closemusic() in it.
        if (singerWebView != null) {
            singerWebView.pauseWeb();
        }
        if (musicWebView != null) {
            musicWebView.pauseWeb();
        }
        if (singerWebView != null) {
            if (singerWebView.getVisibility() == View.VISIBLE)
                singerWebView.load("javascript:closemusic()");
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Releases both web views and drops the root, so the next view creation inflates a fresh
        // layout.
        musicWebView.releaseWeb();
        singerWebView.releaseWeb();
        rootView9 = null;
        super.onDestroyView();
    }
}
