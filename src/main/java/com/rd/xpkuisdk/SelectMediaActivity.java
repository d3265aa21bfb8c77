/*
 * Runs the picker screen: it hosts a photo-and-video grid or a video-only grid and keeps one
 * ordered list of the items the user picks. The grids call back through PickerCallback to ask
 * whether an item may be added, to report removed or reloaded items, and to refresh the count on
 * the confirm button. Confirming, or a path broadcast, hands the paths to finishWithPaths. That
 * method either returns them to the caller or builds media objects and opens an editor screen.
 * Results from the editor and from the camera come back through onActivityResult.
 */
package com.rd.xpkuisdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpkuisdk.fragment.MediaPickerFragment;
import com.rd.xpkuisdk.fragment.VideoSelectFragment;
import com.rd.xpkuisdk.manager.UIConfiguration;
import com.rd.xpkuisdk.model.MediaItem;
import com.rd.xpkuisdk.ui.FeatureFlags;
import com.rd.xpkuisdk.util.MediaLocation;
import com.rd.xpkuisdk.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * The media picker (XpkSdk.startSelectMedia, startSelectMediaForResult, startAlbumSelect): photos
 * and videos (MediaPickerFragment) or videos only (VideoSelectFragment) from the gallery, in pick
 * order. With "album_only" the picked paths are returned; otherwise they go on to the editor, and
 * the editor's result goes back to the caller. Paths a host sends with XpkSdk.sendAlbumPaths are
 * taken the same way while the picker is open.
 */
public class SelectMediaActivity extends BaseActivity implements MediaPickerFragment.PickerCallback {
    /** Grid cell 0 is the camera cell (read as showCamera, showExtPhoto and showAddItem). */
    public static boolean showCamera = true;
    /** Most media one pick may hold. */
    public static final int MAX_MEDIA_COUNT = 20;
    /** Result extra of album_only: the picked paths (ArrayList<String>), in pick order. */
    public static final String EXTRA_MEDIA_PATHS = "媒体地址列表";
    /** XpkSdk.sendAlbumPaths' broadcast. */
    public static final String ACTION_ALBUM_PATHS = "自定义相册";

    /**
     * Request codes told apart in onActivityResult: editor results are handed on to this screen's
     * caller, and camera results are added to the gallery.
     */
    private static final int REQUEST_CAMERA = 105;
    private static final int REQUEST_EDIT = 106;

    private boolean albumOnly;
    private boolean twoWay;
    private MediaPickerFragment mediaFragment;
    private VideoSelectFragment videoFragment;
    private TextView confirmButton;
    private View bottomBar;
    /** The picked items in pick order; item n carries number n (its badge shows n + 1). */
    private final ArrayList<MediaItem> picked = new ArrayList<MediaItem>();

    /**
     * Lives from onCreate to onDestroy. An intent with a null or empty path list is ignored, so
     * the picker stays open.
     */
    private final BroadcastReceiver albumPathsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<String> paths = intent.getStringArrayListExtra(EXTRA_MEDIA_PATHS);
            if (paths != null && paths.size() > 0) {
                finishWithPaths(paths);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_media_activity);
        pageTitle = getString(R.string.page_media);
        Intent intent = getIntent();
        // Both flags only matter in finishWithPaths. albumOnly returns the paths there, and twoWay
        // keeps this screen open until the editor answers.
        albumOnly = intent.getBooleanExtra("album_only", false);
        twoWay = intent.getBooleanExtra("edit_tow_way", false);
        // Photos are offered when the host allows them in the editor, and always to
        // XpkSdk.startAlbumSelect (the caller that sends album_format_type).
        boolean withImages = intent.getBooleanExtra("edit.addmenu.addimage", false)
                || intent.hasExtra("album_format_type");
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        ((TextView) findViewById(R.id.tv_title)).setText(pageTitle);
        findViewById(R.id.tv_ExtButtonLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving without a pick gives the caller RESULT_CANCELED and no data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        confirmButton = (TextView) findViewById(R.id.tv_ExtButtonRight);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        bottomBar = findViewById(R.id.picker_bottom_bar);
        View bucketButton = findViewById(R.id.picker_buckets);
        if (landscape) {
            // The fragments have no title in landscape: this opens their bucket list.
            bucketButton.setVisibility(View.VISIBLE);
            bucketButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaFragment != null) {
                        mediaFragment.onTitleClicked(v);
                    } else if (videoFragment != null) {
                        videoFragment.onBucketClick(v);
                    }
                }
            });
        }
        RadioGroup tabs = (RadioGroup) findViewById(R.id.picker_tabs);
        if (withImages) {
            tabs.check(R.id.picker_tab_media);
            tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    showPicker(checkedId == R.id.picker_tab_media);
                }
            });
        } else {
            tabs.setVisibility(View.GONE);
        }
        // The first grid matches the checked tab: photos and videos when images are allowed,
        // otherwise videos only with the tabs hidden.
        showPicker(withImages);
        updateSelectionCount();
        // From Android 13 a runtime receiver must state whether it is exported. Marking it not
        // exported means only broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(albumPathsReceiver, new IntentFilter(ACTION_ALBUM_PATHS),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(albumPathsReceiver, new IntentFilter(ACTION_ALBUM_PATHS));
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver never outlives the screen.
        unregisterReceiver(albumPathsReceiver);
        super.onDestroy();
    }

    /** Shows the photo-and-video grid or the video grid; a switch starts a new pick. */
    private void showPicker(boolean allMedia) {
        // The new grid starts with nothing selected, so the old pick is dropped to keep the badges
        // and the count in step with it.
        picked.clear();
        if (allMedia) {
            mediaFragment = new MediaPickerFragment();
            videoFragment = null;
            // The new grid is passed, with the container id and its tag, to a call chain through
            // f() before the count is redrawn.
            f().a().b(R.id.picker_container, mediaFragment, "media").a();
        } else {
            videoFragment = new VideoSelectFragment();
            mediaFragment = null;
            f().a().b(R.id.picker_container, videoFragment, "video").a();
        }
        updateSelectionCount();
    }

    private int indexOf(MediaItem item) {
        for (int i = 0; i < picked.size(); i++) {
            // Items are matched by id, not by object, so a reloaded cell for the same media still
            // counts as picked.
            if (picked.get(i).id == item.id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int checkSelectable(MediaItem item) {
        // A full list refuses the item with a toast and result 2, and the item gets no number.
        if (picked.size() >= MAX_MEDIA_COUNT) {
            ToastUtil.showToast(this, getString(R.string.picker_limit, MAX_MEDIA_COUNT));
            return 2;
        }
        // The number is the index the item takes. For example, with 3 items already picked the new
        // one gets 3 and its badge shows 4.
        item.number = picked.size();
        picked.add(item);
        // Result 1 marks the pick that fills the list: with 19 picked, the 20th is added and 1 is
        // returned. Every earlier pick returns 0.
        return picked.size() == MAX_MEDIA_COUNT ? 1 : 0;
    }

    @Override
    public void onItemPreselected(MediaItem item) {
        // A reloaded cell of an item already picked takes the old cell's place and number.
        int index = indexOf(item);
        // Items not in the list are ignored, so a cell that was never picked gains no number.
        if (index >= 0) {
            picked.set(index, item);
            item.number = index;
        }
    }

    @Override
    public void onItemDeselected(MediaItem item) {
        int index = indexOf(item);
        if (index >= 0) {
            picked.remove(index);
        }
        // Numbers are rebuilt after each removal so they stay equal to list positions. For
        // example, A0 B1 C2 with B removed becomes A0 C1.
        for (int i = 0; i < picked.size(); i++) {
            picked.get(i).number = i;
        }
    }

    @Override
    public void onSelectionCleared() {
        // Redraws whichever grid is showing so its cells match the current list.
        refreshGrid();
    }

    @Override
    public void onSelectionFull() {
        // The last cell was accepted without a grid refresh: draw its badge.
        refreshGrid();
    }

    @Override
    public void updateSelectionCount() {
        // Called after local changes and by the grids, so the button always shows the current size
        // of the list.
        confirmButton.setText(getString(R.string.picker_confirm, picked.size()));
    }

    @Override
    public void setBottomBarVisible(boolean show, boolean isAnim) {
        // The fade is optional, but the visibility is set either way, so the bar ends shown or
        // gone whatever the animation does.
        if (isAnim) {
            bottomBar.startAnimation(AnimationUtils.loadAnimation(this,
                    show ? android.R.anim.fade_in : android.R.anim.fade_out));
        }
        bottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void refreshGrid() {
        if (mediaFragment != null) {
            mediaFragment.refreshList();
        } else if (videoFragment != null) {
            videoFragment.refreshGrid();
        }
    }

    private void onConfirm() {
        ArrayList<String> paths = new ArrayList<String>();
        for (MediaItem item : picked) {
            // Paths follow pick order, which is the order the editor or the caller receives them
            // in.
            paths.add(item.image.getDataPath());
        }
        // An empty pick shows a toast and leaves the screen open.
        if (paths.size() == 0) {
            ToastUtil.showToast(this, R.string.edit_no_media_selected);
            return;
        }
        finishWithPaths(paths);
    }

    /**
     * album_only returns the paths. Otherwise they open the editor as XpkSdk.startEditWithPaths
     * does; a two-way pick waits for the editor's result to hand it back.
     */
    private void finishWithPaths(ArrayList<String> paths) {
        // In album mode the raw paths go back unchecked, and no media objects are built.
        if (albumOnly) {
            Intent data = new Intent();
            data.putStringArrayListExtra(EXTRA_MEDIA_PATHS, paths);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        ArrayList<MediaObject> list = new ArrayList<MediaObject>();
        for (String path : paths) {
            // Paths that give no media object are skipped. If 3 paths are sent and one gives null,
            // the editor gets 2 items.
            MediaObject obj = EnhanceVideoEditor.createMediaObject(path);
            if (obj != null) {
                list.add(obj);
            }
        }
        // When no path gives a media object, the user is told and the picker stays open.
        if (list.size() == 0) {
            ToastUtil.showToast(this, R.string.media_list_empty);
            return;
        }
        UIConfiguration uiConfiguration = XpkSdk.getConfig().getUIConfiguration();
        Intent intent;
        // The preview screen needs both the UI setting and the feature flag to allow it. Otherwise
        // the editor opens directly.
        if (uiConfiguration.useEditPreview && !FeatureFlags.isPreviewDisabled()) {
            intent = new Intent(this, EditPreviewActivity.class);
        } else {
            intent = new Intent(this, VideoEditActivity.class);
        }
        intent.putParcelableArrayListExtra("extra_media_list", list);
        // A two-way pick waits for REQUEST_EDIT. Otherwise this screen closes at once, and the
        // editor's result does not come back through it.
        if (twoWay) {
            startActivityForResult(intent, REQUEST_EDIT);
        } else {
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT) {
            // The editor's result code and data pass to this screen's caller unchanged, and the
            // picker then closes.
            setResult(resultCode, data);
            finish();
        } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && data != null) {
            String path = data.getStringExtra("intent_key_picture_path");
            boolean video = false;
            // A picture path is tried first. Only when it is missing or empty is the result read
            // as a video path.
            if (TextUtils.isEmpty(path)) {
                path = data.getStringExtra("intent_key_video_path");
                video = true;
            }
            // A missing file is ignored. Otherwise the file is added to the gallery and the
            // showing grid goes back to its default bucket.
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                addToGallery(path, video);
                if (mediaFragment != null) {
                    mediaFragment.resetToDefaultBucket();
                } else if (videoFragment != null) {
                    videoFragment.resetToDefault();
                }
            }
        }
    }

    /** Adds the camera's file to MediaStore unless the gallery has it already. */
    private void addToGallery(String path, boolean video) {
        MediaLocation location = MediaLocation.getDefault();
        Uri uri = video ? location.getVideosUri() : location.getImagesUri();
        // Looks for a row whose _data equals the path in the images or videos table, chosen by the
        // kind of file.
        Cursor cursor = getContentResolver().query(uri, new String[]{"_id"}, "_data = ?",
                new String[]{path}, null);
        if (cursor != null) {
            try {
                // Any matching row ends the method, and the finally block still closes the cursor.
                // A null cursor is treated as no match, so the file is inserted.
                if (cursor.getCount() > 0) {
                    return;
                }
            } finally {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put("_data", path);
        // The capture time is taken as now. Videos also get a duration from
        // EnhanceVideoEditor.probe before the row is inserted.
        values.put("datetaken", System.currentTimeMillis());
        if (video) {
            values.put("duration", EnhanceVideoEditor.probe(path, null, null));
        }
        getContentResolver().insert(uri, values);
    }
}
