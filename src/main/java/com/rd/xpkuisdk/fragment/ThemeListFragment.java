/*
 * Drives the theme strip of the editor: position 0 opens MoreThemeActivity with request 156,
 * position 1 means no theme, and position n ≥ 2 is MatrixHolder.getThemes() index n - 2. Choosing
 * a theme copies its start and end padding into TimelineState, then reloads and restarts playback
 * through the EditorCallback2 host. LoadThemesTask finds the position of a theme name in the
 * background, then fills and attaches the adapter and selects it. As a playback listener it asks
 * the host's ProgressCallback to highlight a title clip only while paused.
 */
package com.rd.xpkuisdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpkuisdk.EditorCallback2;
import com.rd.xpkuisdk.MoreThemeActivity;
import com.rd.xpkuisdk.ResourceIds;
import com.rd.xpkuisdk.TimelineState;
import com.rd.xpkuisdk.adapter.SelectableItemList;
import com.rd.xpkuisdk.model.DataStore;
import com.rd.xpkuisdk.model.IconLabel;
import com.rd.xpkuisdk.model.OptionItem;
import com.rd.xpkuisdk.theme.MatrixHolder;
import com.rd.xpkuisdk.theme.ThemeInfo;
import com.rd.xpkuisdk.theme.ThemeTitleInfo;
import com.rd.xpkuisdk.theme.ThemeViewHolder;
import com.rd.xpkuisdk.ui.HorizontalListViewEx;
import com.rd.xpkuisdk.util.EditConstants;

import java.util.ArrayList;
import java.util.List;

public class ThemeListFragment extends BaseFragment implements
        EditorCallback2.PlayerListener {

    private static final String TAG = ThemeListFragment.class.getSimpleName();
    private Context context;
    private View rootView;
    protected ThemeInfo selectedTheme;
    private HorizontalListViewEx themeList;
    private SelectableItemList adapter;
    private EditorCallback2 host;
    private EditorCallback2.ProgressCallback listener;
    /**
     * Passed to pickTitleClip in onProgress and then handed to setProgressHighlight.
     */
    private RectF cropRect = new RectF(0.2f, 0.3f, 0.5f, 0.6f);
    private LinearLayout themeContainer;
    /**
     * Adapter position of the choice. It starts at 1, no theme, and values of 2 or more map to
     * themes index selectedIndex - 2.
     */
    protected int selectedIndex = 1;
    /**
     * Name passed to LoadThemesTask when no theme is selected or MoreThemeActivity returns without
     * RESULT_OK; set from a string resource in onAttach.
     */
    public String defaultTitle="";
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        defaultTitle = getString(ResourceIds.StringRes.theme_default_name);
        // The activity must implement both EditorCallback2 and its ProgressCallback, or these
        // casts throw.
        host = (EditorCallback2) activity;
        listener = (EditorCallback2.ProgressCallback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTag = getString(ResourceIds.StringRes.page_theme);

        // save listener
        host.addPlaybackListener(this);

        // If selectedIndex already points at a theme, selectedTheme is looked up again from
        // MatrixHolder.
        if (selectedIndex >= 2) {
            MatrixHolder.getInstance();
            selectedTheme = MatrixHolder.getThemes().get(selectedIndex - 2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The view is inflated once and then reused when the view is built again.
        if (rootView == null)
            rootView = inflater.inflate(ResourceIds.LayoutRes.fragment_theme_list, null);

        DataStore.init(getActivity());
        DataStore.setThumbnailSize(EditConstants.PREVIEW_SIZE,
                EditConstants.PREVIEW_SIZE);

        themeList = (HorizontalListViewEx) rootView
                .findViewById(ResourceIds.IdRes.lv_themes);
        themeContainer = (LinearLayout) rootView
                .findViewById(ResourceIds.IdRes.ll_theme_container);

        themeList.setContainer(themeContainer);
        // A new adapter is built for each view; LoadThemesTask fills it after the theme position
        // is found.
        adapter = new SelectableItemList();
        adapter.setSelectionListener(new SelectableItemList.SelectionListener() {

            @Override
            public void onSelected(final int spinnerIndex) {
                if (spinnerIndex == 0) {
                    startActivityForResult(new Intent(
                            context, MoreThemeActivity.class), 156);
                } else {
                    selectedIndex = spinnerIndex;

                    // Example: position 3 selects themes index 1 and sets TimelineState to its
                    // start and end padding. Position 1 clears the theme and resets both values to
                    // 0.
                    if (selectedIndex >= 2) {
                        MatrixHolder.getInstance();
                        selectedTheme = MatrixHolder.getThemes().get(
                                selectedIndex - 2);
                        if (selectedTheme != null) {
                            TimelineState.getInstance()
                                    .setPosition(
                                            selectedTheme.getStartPadding());
                            TimelineState.getInstance().setOffset(
                                    selectedTheme.getEndPadding());
                        }

                    } else {
                        TimelineState.getInstance().setPosition(0);
                        TimelineState.getInstance().setOffset(0);
                        selectedTheme = null;
                    }

                    // update data
                    host.reloadPlayback(false);
                    host.startPlayback();
                }
            }
        });
        // The current theme's name, or defaultTitle, is looked up so the same item is selected
        // again after the list is rebuilt.
        new LoadThemesTask().execute(selectedTheme != null ? selectedTheme
                .getName() : defaultTitle);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregisters from playback before the host references are dropped.
        host.removePlaybackListener(this);
        host = null;
        listener = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The themes are reloaded and the list is rebuilt. adapter.clear comes first so that
        // onPostExecute does not add the entries twice. On RESULT_OK the theme named by the
        // "checkTransDes" extra is selected; otherwise the lookup uses defaultTitle.
        if (156 == requestCode) {
            adapter.clear();
            MatrixHolder.getInstance();
            MatrixHolder.reload();
            String name = defaultTitle;
            if (resultCode == Activity.RESULT_OK) {
                name = data.getStringExtra("checkTransDes");
            }
            new LoadThemesTask().execute(name);
        }
    }

    public final List<MediaObject> getMediaList() {
        // Returns null when no theme is selected, as getEffectMedia does.
        return selectedTheme != null ? selectedTheme.toMediaObjects(false, false)
                : null;
    }

    public final List<MediaObject> getEffectMedia() {
        return selectedTheme != null ? selectedTheme.getMusicObjects()
                : null;
    }

    @Override
    public final void onPrepared() {

    }

    /**
     * Follows playback (position, duration): highlights the title clip at the position only while
     * paused and a theme is selected. In every other case the progress rect is cleared.
     */
    @Override
    public final void onProgress(int x, int y) {
        boolean aExist = false;
        if (!host.isPlaying() && selectedTheme != null) {
            final ThemeTitleInfo.Clip item = selectedTheme
                    .pickTitleClip(x, y, cropRect);
            if (item != null) {
                aExist = true;
            }
            listener.setProgressHighlight(aExist, cropRect);
            if (aExist) {
                return;
            }
        }
        // Reached when playing, when no theme is selected, or when no clip matches; the highlight
        // is cleared in each of these cases.
        listener.setProgressHighlight(false, null);
    }

    @Override
    public final void onCompleted() {
        listener.setProgressHighlight(false, null);
    }

    public final ThemeTitleInfo.Clip getEffectAt(int pos) {
        // Looks up the clip at pos against the host's total duration, passing no rect.
        final ThemeTitleInfo.Clip aitem = selectedTheme != null ? selectedTheme
                .pickTitleClip(pos, host.getDuration(), null) : null;
        return aitem;
    }

    /**
     * Finds the position to select in the background. The adapter is filled and attached and
     * the selection applied in onPostExecute.
     */
    private final class LoadThemesTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... args) {

            // Defaults to 1, no theme, when no name matches, and a later match overrides an
            // earlier one. For themes [A, B] and name "B", the match at i = 1 gives 3.
            int selIndex = 1;
            MatrixHolder.getInstance();
            ArrayList<ThemeInfo> themes = MatrixHolder.getThemes();
            int length = themes.size();
            for (int i = 0, index = 2; i < length; i++, index++) {
                ThemeInfo theme = themes.get(i);
                String pkg = theme.getName();
                if (pkg.equals(args[0])) {
                    // 当前项
                    selIndex = i+2;
                }
            }
            return selIndex;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The two fixed entries take positions 0 and 1, so themes start at 2, which matches
            // the index returned by doInBackground.
            adapter.add(new OptionItem(context, new IconLabel(
                    ResourceIds.DrawableRes.theme_more,getString(ResourceIds.StringRes.theme_more_label),ResourceIds.DrawableRes.theme_more),
                    0));
            adapter.add(new OptionItem(context, new IconLabel(
                    ResourceIds.DrawableRes.theme_none,getString(ResourceIds.StringRes.theme_none_label),ResourceIds.DrawableRes.theme_none),
                    1));
            MatrixHolder.getInstance();
            ArrayList<ThemeInfo> themes = MatrixHolder.getThemes();
            for (int i = 0; i < themes.size(); i++) {
                adapter.add(new ThemeViewHolder(context, themes.get(i), i + 2));
            }
            adapter.attachPrimaryListeners();
            themeList.setAdapter(adapter);
            // The selection is applied only after the adapter is attached to the list.
            adapter.select(result);
        }
    }

}
