package com.rd.xpkuisdk;

import android.support.v4.app.Fragment;

import com.rd.xpkuisdk.fragment.SongListFragment;

import java.util.ArrayList;

/**
 * The music browser (request 226, extra "menu"): the song list of the material server on the
 * first page and the web music pages on the second. A song's "Add", or the web page's pick,
 * returns RESULT_OK with "musicinfo....." holding its AudioMusicInfo; back cancels.
 */
public class MoreMusicActivity extends WebMusicActivity {

    @Override
    protected void addPages(ArrayList<Fragment> pages) {
        pages.add(0, new SongListFragment());
    }

    /** Opens the web music page. */
    public void showWebPage() {
        viewPager.a(1);
    }

    @Override
    public void onBackPressed() {
        if (viewPager.b() == 1) {
            viewPager.a(0);
        } else {
            super.onBackPressed();
        }
    }
}
