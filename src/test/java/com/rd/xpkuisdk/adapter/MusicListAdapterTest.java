/*
 * Checks that MusicListAdapter ties a recycled row's checkbox to the item the row was last bound
 * for. Two checkable songs are set, position 0 is bound into a fresh row, and that same view is
 * then bound again for position 1. Clicking its checkbox must tick item 1 and leave item 0
 * unticked.
 */
package com.rd.xpkuisdk.adapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.model.DownloadMusicInfo;
import com.rd.xpkuisdk.model.MusicNode;
import com.rd.xpkuisdk.util.ContextHolder;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicListAdapterTest {

    /**
     * Builds an item of kind 3 whose child is a MusicNode around a song named and addressed after
     * the given name.
     */
    private static MusicListAdapter.ListItem checkable(String name) {
        DownloadMusicInfo info = new DownloadMusicInfo();
        info.setName(name);
        info.setUrl("http://127.0.0.1:1/" + name + ".mp3");
        MusicListAdapter.ListItem item = new MusicListAdapter.ListItem();
        item.kind = 3;
        item.childs = new MusicNode(info);
        return item;
    }

    /** A row view reused for another song ticks that song, not the one it was made for. */
    @Test
    public void aReusedRowTicksItsCurrentSong() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextHolder.init(activity);
        MusicListAdapter adapter = new MusicListAdapter(activity);
        adapter.createPlayer();
        ArrayList<MusicListAdapter.ListItem> items = new ArrayList<MusicListAdapter.ListItem>();
        items.add(checkable("a"));
        items.add(checkable("b"));
        adapter.setItems(items, "");
        FrameLayout parent = new FrameLayout(activity);

        View row = adapter.getView(0, null, parent);
        // Passing row back as the convert view makes the adapter rebind that one view to position
        // 1. If the checkbox's click handling still pointed at position 0, the click below would
        // tick item 0, and both assertions would fail.
        View reused = adapter.getView(1, row, parent);
        ((CheckBox) reused.findViewById(R.id.checkBox)).performClick();

        assertTrue(adapter.getItemAt(1).checked);
        assertFalse(adapter.getItemAt(0).checked);
    }
}
