/*
 * Shows an edit's clips in a draggable grid and keeps three lists for them: mediaObjects and
 * addItems run by index (addItems holds the transition into each clip), while videoObs is matched
 * to clips by native id and not by position. The adapter keeps its own copy of the clips; every
 * edit changes both lists, and a drag is copied back by a data-set observer. Buttons act on
 * currentIndex, and child screens answer in onActivityResult, told apart by request code, which
 * writes their result back at the same index. The proportion index in settings is used for the
 * button text and for the ratio sent on confirm.
 */
package com.rd.xpkuisdk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.adapter.MediaGridAdapter;
import com.rd.xpkuisdk.model.VideoOb;
import com.rd.xpkuisdk.ui.AddItem;
import com.rd.xpkuisdk.ui.DraggableGridView;
import com.rd.xpkuisdk.util.PathUtil;
import com.rd.xpkuisdk.utils.DialogHelper;
import com.rd.xpkuisdk.utils.TimeFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 片段编辑：the clips of an edit in a grid, reordered by dragging; the selected clip is trimmed
 * (TrimMediaActivity), cropped (CropVideoVerActivity), rendered anew into one file or deleted,
 * the transition into it is set (TransitionActivity), and clips are added from the picker
 * (SelectMediaActivity).
 * In: "extra_media_list" (the clips), and from the editor also "extra_additem_list",
 * "extra_mediaob_list", "extra_media_proportion", "edit_proportion_status", "xpk_all_media_mute".
 * Started by the editor (with "extra_additem_list"), confirm returns RESULT_OK with the lists;
 * started by XpkSdk, confirm opens the editor with them, which answers the host in its place.
 * Back returns RESULT_CANCELED, asking first when something changed.
 */
public class EditPreviewActivity extends BaseActivity {
    /**
     * Trim and crop share openClip and one branch of onActivityResult, and differ only in the
     * extra key that carries the clip.
     */
    private static final int REQUEST_ADD = 10, REQUEST_TRIM = 11, REQUEST_TRANSITION = 12,
            REQUEST_CROP = 13;
    /**
     * Indexed by settings.proportionStatus and sent on confirm as the ratio: status 2 sends
     * 1.7777778F.
     */
    private static final float[] PROPORTIONS = {0.0F, 1.0F, 1.7777778F};
    /**
     * Must be as long as PROPORTIONS, because clickView cycles modulo that length and
     * updateToolbar indexes this array with the same status.
     */
    private static final int[] PROPORTION_TEXTS = {R.string.edit_proportion_auto,
            R.string.edit_proportion_square, R.string.edit_proportion_wide};

    /** The picture proportion chosen here; hasChanges once the user changed it. */
    static final class Settings {
        boolean hasChanges;
        /**
         * Ranges from 0 to 2; it is clamped when read from the config and taken as passed when it
         * comes from the editor.
         */
        int proportionStatus;
    }

    final Settings settings = new Settings();
    /**
     * Each clip change sets modified; exportFinished lets renderClip run only while no export is
     * running; hasAddIcon picks the AddItem constructor for padded items.
     */
    boolean modified, landscape, exportFinished = true, hasAddIcon;
    int tickCount;
    /** Where added clips go; -1 appends. */
    int insertIndex = -1;
    /**
     * The selected clip, which the trim, crop, render, delete and transition actions and their
     * results all act on.
     */
    int currentIndex;
    MediaGridAdapter adapter;
    /**
     * mediaObjects and addItems must change together at the same index, or transitions end up on
     * the wrong clips.
     */
    ArrayList<MediaObject> mediaObjects;
    ArrayList<AddItem> addItems;
    ArrayList<VideoOb> videoObs;
    private boolean fromEditor, allMediaMute;
    private DraggableGridView gridView;
    private TextView infoText;
    private Timer orientationTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTitle = getString(R.string.edit_preview_title);
        setContentView(R.layout.edit_preview_activity);
        Intent intent = getIntent();
        mediaObjects = intent.getParcelableArrayListExtra("extra_media_list");
        // Later code reads mediaObjects.get(currentIndex) without checking, so a screen with no
        // clips closes at once.
        if (mediaObjects == null || mediaObjects.isEmpty()) {
            finish();
            return;
        }
        // Only the presence of the key counts, so a null list from the editor still marks the
        // screen as opened by the editor.
        fromEditor = intent.hasExtra("extra_additem_list");
        addItems = intent.getParcelableArrayListExtra("extra_additem_list");
        videoObs = intent.getParcelableArrayListExtra("extra_mediaob_list");
        allMediaMute = intent.getBooleanExtra("xpk_all_media_mute", false);
        hasAddIcon = XpkSdk.getRecordMode() == 1;
        if (fromEditor) {
            settings.proportionStatus = intent.getIntExtra("edit_proportion_status", 0);
        } else {
            // Clamped into the range of PROPORTIONS: a configured 5 becomes 2, and -1 becomes 0.
            settings.proportionStatus = Math.max(0, Math.min(2,
                    XpkSdk.getConfig().getUIConfiguration().videoProportion));
        }
        // Callers that start this screen without these lists get empty ones, which the loop below
        // fills.
        if (addItems == null) {
            addItems = new ArrayList<>();
        }
        if (videoObs == null) {
            videoObs = new ArrayList<>();
        }
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        ((TextView) findViewById(R.id.tv_title)).setText(pageTitle);
        findViewById(R.id.tv_ExtButtonLeft).setOnClickListener(new BackClickListener(this));
        TextView confirm = (TextView) findViewById(R.id.tv_ExtButtonRight);
        confirm.setText(R.string.edit_confirm);
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(new ConfirmClickListener(this));
        findViewById(R.id.edit_save).setOnClickListener(new SaveClickListener(this));
        infoText = (TextView) findViewById(R.id.edit_preview_info);
        int[] ids = {R.id.edit_add, R.id.edit_trim, R.id.edit_crop, R.id.edit_transition,
                R.id.edit_render, R.id.edit_delete, R.id.edit_proportion};
        for (int id : ids) {
            findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickView(v);
                }
            });
        }

        adapter = new MediaGridAdapter(this, getLayoutInflater());
        adapter.setListener(new MediaGridAdapter.ItemListener() {
            @Override
            public boolean hasOverlayAt(int index) {
                // Index 0 never shows an overlay, because no transition leads into the first clip;
                // a type above 0 counts as a set transition.
                return index > 0 && index < addItems.size() && addItems.get(index).type > 0;
            }

            @Override
            public void onItemClick() {
                // Tapping an item opens trim for the selected clip; openClip does nothing for a
                // non-video.
                openClip(REQUEST_TRIM);
            }
        });
        gridView = (DraggableGridView) findViewById(R.id.edit_preview_grid);
        gridView.setAdapter(adapter);
        // A drag moves the clip inside the adapter; the activity's list follows its order.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                followAdapterOrder();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only moves the selection and updates the buttons; the clip lists do not
                // change.
                currentIndex = position;
                updateButtons();
            }
        });
        // Every clip goes into the adapter. addItems is padded so that each clip index has an
        // item, and a VideoOb is added only for clips whose native id has none yet, so entries
        // passed in by the editor are kept.
        for (int i = 0; i < mediaObjects.size(); i++) {
            MediaObject media = mediaObjects.get(i);
            adapter.addItem(i, media);
            if (addItems.size() <= i) {
                addItems.add(hasAddIcon ? new AddItem((byte) 0) : new AddItem());
            }
            if (findVideoOb(this, media) == null) {
                videoObs.add(newVideoOb(media));
            }
        }
        // The configured orientation is applied after a few ticks, once the screen has settled.
        orientationTimer = new Timer();
        // First runs after 100 ms and then every 100 ms; onDestroy cancels the timer.
        orientationTimer.schedule(new OrientationTimerTask(this), 100, 100);
        currentIndex = 0;
        adapter.setSelectedPosition(currentIndex);
        updateToolbar();
        updateTimeline();
        updateSaveState();
        updateButtons();
    }

    /** Every clip button of the layout opens or changes the selected clip. */
    @Override
    public void clickView(View v) {
        int id = v.getId();
        if (id == R.id.edit_add) {
            // Picked clips go in after the selected one: with clip 2 selected they start at index
            // 3.
            insertIndex = mediaObjects.isEmpty() ? -1 : currentIndex + 1;
            Intent intent = new Intent(this, SelectMediaActivity.class);
            intent.putExtra("album_only", true);
            if (XpkSdk.getConfig().getUIConfiguration().enableAddImage) {
                intent.putExtra("edit.addmenu.addimage", true);
            }
            startActivityForResult(intent, REQUEST_ADD);
        } else if (id == R.id.edit_trim) {
            openClip(REQUEST_TRIM);
        } else if (id == R.id.edit_crop) {
            openClip(REQUEST_CROP);
        } else if (id == R.id.edit_transition) {
            // The button is disabled at index 0, so this edits the transition into a clip that has
            // a predecessor.
            AddItem item = addItems.get(currentIndex);
            Intent intent = new Intent(this, TransitionActivity.class);
            intent.putExtra("transition_type", item.type);
            intent.putExtra("transition_time", item.duration);
            startActivityForResult(intent, REQUEST_TRANSITION);
        } else if (id == R.id.edit_render) {
            renderClip();
        } else if (id == R.id.edit_delete) {
            deleteClip();
        } else if (id == R.id.edit_proportion) {
            // Cycles 0, 1, 2 and back to 0, and marks the proportion as changed.
            settings.proportionStatus = (settings.proportionStatus + 1) % PROPORTIONS.length;
            settings.hasChanges = true;
            updateToolbar();
        }
    }

    /** Opens the trim or crop screen for the selected video. */
    private void openClip(int request) {
        MediaObject media = mediaObjects.get(currentIndex);
        // Images cannot be trimmed or cropped, so nothing opens for them.
        if (!(media instanceof VideoObject)) {
            return;
        }
        Intent intent;
        if (request == REQUEST_TRIM) {
            intent = new Intent(this, TrimMediaActivity.class);
            // The extra key written here is the one onActivityResult reads back for this request.
            intent.putExtra("intercept_media_objects", media);
        } else {
            intent = new Intent(this, CropVideoVerActivity.class);
            intent.putExtra("video_info_key", media);
        }
        startActivityForResult(intent, request);
    }

    /** Renders the selected video anew into one file, which then takes its place. */
    private void renderClip() {
        MediaObject media = mediaObjects.get(currentIndex);
        // A tap on a non-video, or a tap while an export is still running, does nothing.
        if (!(media instanceof VideoObject) || !exportFinished) {
            return;
        }
        // Cleared before the export starts, so a second tap during the export is ignored.
        exportFinished = false;
        // The editor deletes the temp folder "reverse" when it closes, with the files made here.
        String path = PathUtil.createFilePath(new File(PathUtil.getTempDir(), "reverse").getPath(), "clip", "mp4");
        EnhanceVideoEditor editor = new EnhanceVideoEditor(this);
        editor.addMediaObject(media.copy());
        // The callback gets the output path, the source clip and that clip's VideoOb so it can
        // replace them when the export ends.
        editor.export(path, new ExportCallback(this, path, media, findVideoOb(this, media)));
    }

    private void deleteClip() {
        // At least one clip always stays; the delete button is also disabled at one clip.
        if (mediaObjects.size() <= 1) {
            return;
        }
        MediaObject media = mediaObjects.remove(currentIndex);
        adapter.getItems().remove(currentIndex);
        addItems.remove(currentIndex);
        // The VideoOb is found by native id because its position in videoObs may differ from the
        // clip's index.
        videoObs.remove(findVideoOb(this, media));
        // Keeps the selection in range: with three clips and the last one deleted, index 2 becomes
        // 1.
        currentIndex = Math.min(currentIndex, mediaObjects.size() - 1);
        modified = true;
        adapter.setSelectedPosition(currentIndex);
        updateToolbar();
        updateTimeline();
        updateSaveState();
        updateButtons();
    }

    /** When the adapter holds the same clips in another order, the clip list takes that order. */
    private void followAdapterOrder() {
        List<MediaObject> items = adapter.getItems();
        // Only a pure reordering is copied over: a different size or different members means the
        // lists are out of step for some other reason, and an equal order leaves nothing to do.
        if (items.size() != mediaObjects.size() || !items.containsAll(mediaObjects)
                || items.equals(mediaObjects)) {
            return;
        }
        mediaObjects.clear();
        mediaObjects.addAll(items);
        modified = true;
        updateTimeline();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens and results without data change nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_ADD) {
            ArrayList<String> paths = data.getStringArrayListExtra("媒体地址列表");
            if (paths != null) {
                // run() is called directly, so the import runs on this thread before
                // onActivityResult returns.
                new MediaImportRunnable(this, paths, new ArrayList()).run();
            }
        } else if (requestCode == REQUEST_TRIM || requestCode == REQUEST_CROP) {
            MediaObject media = data.getParcelableExtra(requestCode == REQUEST_TRIM
                    ? "intercept_media_objects" : "video_info_key");
            if (media != null) {
                // set returns the clip that was replaced, and its native id is used to find the
                // VideoOb to swap.
                MediaObject old = mediaObjects.set(currentIndex, media);
                adapter.getItems().set(currentIndex, media);
                VideoOb ob = findVideoOb(this, old);
                if (ob != null) {
                    // The VideoOb is replaced in place so the order of videoObs stays the same.
                    replaceVideoOb(ob, newVideoOb(media));
                }
                modified = true;
                refreshItem(this, currentIndex);
                updateTimeline();
            }
        } else if (requestCode == REQUEST_TRANSITION) {
            int type = data.getIntExtra("transition_type", -1);
            // A result without a duration gets 1000.
            int time = data.getIntExtra("transition_time", 1000);
            // Item i is the transition into clip i, so item 0 has none to set.
            int first = data.getBooleanExtra("transition_apply_to_all", false) ? 1 : currentIndex;
            int last = data.getBooleanExtra("transition_apply_to_all", false) ? addItems.size() - 1 : currentIndex;
            // With apply-to-all and four items, items 1 to 3 change; for one clip at index 0,
            // first becomes 1 and last stays 0, so the loop does not run.
            for (int i = Math.max(1, first); i <= last; i++) {
                addItems.get(i).type = type;
                addItems.get(i).duration = time;
            }
            modified = true;
            adapter.notifyDataSetChanged();
            updateTimeline();
        }
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the title's back button, including its prompt.
        findViewById(R.id.tv_ExtButtonLeft).performClick();
    }

    /** 1: discard the clip changes; 5: discard the proportion change. */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Both dialogs share this discard action; the keep button has no listener.
        DialogInterface.OnClickListener discard = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(0, 0);
            }
        };
        // Id 5 gets the proportion prompt, and any other id gets the clip-discard prompt.
        return DialogHelper.createDialog(this, null,
                getString(id == 5 ? R.string.edit_settings_prompt : R.string.edit_discard_prompt),
                getString(R.string.edit_keep), null, getString(R.string.edit_discard), discard, true);
    }

    /** The clip count and the proportion. */
    void updateToolbar() {
        ((Button) findViewById(R.id.edit_proportion)).setText(PROPORTION_TEXTS[settings.proportionStatus]);
        // Also refreshes the clip count and the duration, so each proportion change redraws the
        // info text.
        updateTimeline();
    }

    /** The total duration of the clips, transitions left out. */
    void updateTimeline() {
        int duration = 0;
        for (MediaObject media : mediaObjects) {
            // Clip durations of 3000 and 4500 add up to 7500, which TimeFormat formats for the
            // info text.
            duration += media.getDuration();
        }
        infoText.setText(getString(R.string.edit_preview_info, mediaObjects.size(),
                TimeFormat.format(duration, true)));
    }

    /** Confirm needs at least one clip. */
    void updateSaveState() {
        // Confirm and save both need a clip.
        findViewById(R.id.tv_ExtButtonRight).setEnabled(!mediaObjects.isEmpty());
        findViewById(R.id.edit_save).setEnabled(!mediaObjects.isEmpty());
    }

    /** Trim, crop and render take a video; a transition goes into any clip but the first. */
    void updateButtons() {
        // The bounds check comes first, so a stale index disables the video buttons and does not
        // throw.
        boolean video = currentIndex < mediaObjects.size() && mediaObjects.get(currentIndex) instanceof VideoObject;
        findViewById(R.id.edit_trim).setEnabled(video);
        findViewById(R.id.edit_crop).setEnabled(video);
        findViewById(R.id.edit_render).setEnabled(video);
        findViewById(R.id.edit_transition).setEnabled(currentIndex > 0);
        // Matches deleteClip's guard, which keeps the last clip.
        findViewById(R.id.edit_delete).setEnabled(mediaObjects.size() > 1);
    }

    void scrollToItem(int index) {
        adapter.setSelectedPosition(index);
        // Moves the highlight and the grid's scroll position but leaves currentIndex as it is.
        gridView.setSelection(index);
    }

    void replaceVideoOb(VideoOb old, VideoOb replacement) {
        // When the old entry is not found, the new one is appended, so the clip still gets a
        // VideoOb.
        int index = videoObs.indexOf(old);
        if (index >= 0) {
            videoObs.set(index, replacement);
        } else {
            videoObs.add(replacement);
        }
    }

    private static VideoOb newVideoOb(MediaObject media) {
        int duration = media.getDuration();
        // The new VideoOb spans the clip's whole duration and takes its clip start and end; the
        // other arguments are fixed.
        return new VideoOb(0, duration, media.getClipStart(), media.getClipEnd(), 0, duration, media,
                1.0F, 0, null, 0);
    }

    /** Import of picked media starts: the edit is changed. */
    static void beginImport(EditPreviewActivity activity) {
        // A changed edit makes back ask before discarding.
        activity.modified = true;
    }

    /** A clip went in at index: it gets its VideoOb and becomes the selected clip. */
    static void onMediaInserted(EditPreviewActivity activity, int index, MediaObject media) {
        // Appended, not inserted at index, because videoObs is searched by native id.
        activity.videoObs.add(newVideoOb(media));
        activity.currentIndex = index;
    }

    static void confirmEdit(EditPreviewActivity activity) {
        // With no clips there is nothing to return or open.
        if (activity.mediaObjects.isEmpty()) {
            return;
        }
        Intent intent;
        if (activity.fromEditor) {
            intent = new Intent();
        } else {
            intent = new Intent(activity, VideoEditActivity.class);
            // The editor gets every extra this screen received; the puts below then overwrite the
            // lists and the proportion.
            intent.putExtras(activity.getIntent());
            // The editor's result goes to whoever started this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            intent.putExtra("xpk_all_media_mute", activity.allMediaMute);
        }
        // The clips are placed anew on the timeline they go to, not where the editor had them.
        for (MediaObject media : activity.mediaObjects) {
            media.setTimelineRange(0, 0);
        }
        intent.putExtra("extra_media_list", activity.mediaObjects);
        intent.putExtra("extra_additem_list", activity.addItems);
        intent.putExtra("extra_mediaob_list", activity.videoObs);
        // Status 1 sends a ratio of 1.0F.
        intent.putExtra("extra_media_proportion", PROPORTIONS[activity.settings.proportionStatus]);
        intent.putExtra("edit_proportion_status", activity.settings.proportionStatus);
        if (activity.fromEditor) {
            // When opened by the editor, the lists return as the result; otherwise the editor
            // opened above gets them.
            activity.setResult(RESULT_OK, intent);
        } else {
            activity.startActivity(intent);
        }
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    /** The clip export ended: the screen may sleep and turn again. */
    static void clearExportState(EditPreviewActivity activity) {
        // Clears the keep-screen-on flag and lets the orientation follow the device again.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** What the rendered file does not hold of its source clip: speed factor and the enabled flag. */
    static void copyVideoProperties(VideoObject target, VideoObject source) {
        // The rendered clip gets the source's speed factor and enabled flag, so it replaces the
        // source without losing either.
        target.setFactor(source.getFactor());
        target.setEnabledFlag(source.isEnabledFlag());
    }

    static VideoOb findVideoOb(EditPreviewActivity activity, MediaObject media) {
        for (VideoOb ob : activity.videoObs) {
            // The first entry whose clip has the same native id wins; null means none, and
            // deleteClip's remove(null) then removes nothing.
            if (ob.item.getNativeId() == media.getNativeId()) {
                return ob;
            }
        }
        return null;
    }

    static void refreshItem(EditPreviewActivity activity, int index) {
        // Only the adapter's highlight changes; the item's contents are not reloaded.
        activity.adapter.setSelectedPosition(index);
    }

    @Override
    protected void onDestroy() {
        // An early finish in onCreate leaves the timer and the adapter null, so both are checked.
        if (orientationTimer != null) {
            orientationTimer.cancel();
        }
        if (adapter != null) {
            adapter.cancelLoading();
            adapter.releaseBitmaps();
        }
        super.onDestroy();
    }
}
