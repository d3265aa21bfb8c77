/*
 * Lets the user draw doodles over the video, save each one as a PNG and show it as a timed overlay
 * on the video. The add button creates a DoodleEntity that starts at the current play position and
 * runs to the end. It also shows the edit panel and the drawing view. Confirm captures the drawing
 * to a PNG, appends a SubtitleEffectsObject, adds an item to the thumbnail strip and reloads
 * playback. The doodleEntities map is the record of each doodle, and subtitleEffects is rebuilt
 * from it whenever ranges change or an entry is deleted. The host activity must implement
 * EditorCallback2, and setDrawingView must be called before any drawing action. The timeline maps
 * pixels to milliseconds as x * duration / thumbSize[0].
 */
package com.rd.xpkuisdk.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rd.lib.utils.DeviceInfo;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpkuisdk.EditorCallback2;
import com.rd.xpkuisdk.ResourceIds;
import com.rd.xpkuisdk.model.DoodleEntity;
import com.rd.xpkuisdk.ui.DrawingView;
import com.rd.xpkuisdk.ui.PlayerCallback;
import com.rd.xpkuisdk.ui.ThumbNailLine;
import com.rd.xpkuisdk.utils.FileUtil;
import com.rd.xpkuisdk.util.PathUtil;
import com.rd.xpkuisdk.utils.TimeFormat;
import com.rd.xpkuisdk.videoeditor.widgets.TimeLineSeekListener;
import com.rd.xpkuisdk.videoeditor.widgets.TimelineHorizontalScrollView;
import com.rd.xpkuisdk.videoeditor.widgets.TimelineScrollListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DoodleFragment extends BaseFragment {
    /**
     * Canvas supplied from outside through setDrawingView and null until then. Undo, redo and the
     * mode toggle check for null, but adding, saving and choosing a brush use it directly.
     */
    DrawingView drawingView;
    private RadioGroup brushGroup, modeGroup;
    RadioButton eraseModeButton, drawModeButton;
    ImageView brushPreview;
    /**
     * Layout params of brushPreview, fetched again and reused on each seek-bar change.
     */
    RelativeLayout.LayoutParams previewParams;
    /**
     * Side length in pixels of the brush preview: seek progress plus 20, so 20 to 60 for the bar's
     * maximum of 40.
     */
    int brushSize;
    private TextView addButton, deleteButton;
    private SeekBar brushSeekBar;
    private LinearLayout editPanel, listPanel;
    private ImageView undoButton, redoButton, cancelButton, confirmButton;
    TextView timeText;
    private ArrayList<MediaObject> mediaObjects = new ArrayList<MediaObject>();
    ImageView playButton;
    EditorCallback2 playbackController;
    private EditorCallback2.PlayerListener playbackListener;
    ThumbNailLine thumbNailLine;
    TimelineHorizontalScrollView timelineScroll;
    LinearLayout timelineContainer;
    /**
     * Width and height of the thumbnail strip, as returned by loadThumbnails. The width is the
     * pixel length that stands for the whole duration. It stays null until the delayed runnable in
     * onCreateView runs.
     */
    int[] thumbSize = null;
    /**
     * Video length in milliseconds. The 10000 default is replaced in onCreate by the controller's
     * duration.
     */
    int duration = 10 * 1000;
    /**
     * Overlay list handed out by getSubtitleEffects. saveDoodle appends to it, and refreshEffects
     * rebuilds it from doodleEntities.
     */
    private List<SubtitleEffectsObject> subtitleEffects = new ArrayList<SubtitleEffectsObject>();
    /**
     * Every doodle, keyed by the id from DoodleEntity.generateId. The same id is used for its item
     * in the thumbnail strip.
     */
    private Map<Integer, DoodleEntity> doodleEntities = new HashMap<Integer, DoodleEntity>();
    /**
     * currentEntityId is the doodle being drawn. selectedEntityId is the last overlap found by
     * onStartTracking, which the delete button removes, and it starts at -1.
     */
    private int currentEntityId = 0, selectedEntityId = -1;
    /**
     * True from the add click until saveDoodle or cancelDoodle hides the editor; cancelDoodle uses
     * it to decide whether to drop the new entity.
     */
    private boolean editing = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement EditorCallback2; every
        // playback call in this class goes through this reference.
        playbackController = (EditorCallback2) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playbackListener = new EditorCallback2.PlayerListener() {
            @Override
            public void onProgress(int msec, int percent) {
                // Progress that arrives before the thumbnails are loaded is ignored, since the
                // pixel scale is not yet known.
                if (thumbSize == null) {
                    return;
                }
                // Converts time to scroll pixels. For example, msec 2500 with a strip width of
                // 2000 and a duration of 10000 gives x = 500. The long cast keeps msec * width
                // from overflowing int.
                int x = (int) (msec * (long) thumbSize[0] / duration);
                timelineScroll.scrollToPosition(x);
                timeText.setText(TimeFormat.format(msec, true));
            }

            @Override
            public void onPrepared() {

            }

            @Override
            public void onCompleted() {
                // Playback ran to the end, so the button goes back to showing the play icon.
                playButton.setImageResource(ResourceIds.DrawableRes.play);
            }
        };

        // The listener is registered here and removed in onDestroy, and duration is taken from the
        // same controller.
        playbackController.addPlaybackListener(playbackListener);
        duration = playbackController.getDuration();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResourceIds.LayoutRes.doodleFragment, null);
        timeText = (TextView) contentView.findViewById(ResourceIds.IdRes.timeText);
        timeText.setText("00:00.0");

        playButton = (ImageView) contentView.findViewById(ResourceIds.IdRes.playButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback and sets the icon to the action the next tap will perform.
                if (playbackController != null) {
                    if (playbackController.isPlaying()) {
                        playbackController.showPausedState();
                        playButton.setImageResource(ResourceIds.DrawableRes.play);
                    } else {
                        playbackController.startPlayback();
                        playButton.setImageResource(ResourceIds.DrawableRes.pause);
                    }
                }
            }
        });

        addButton = (TextView) contentView.findViewById(ResourceIds.IdRes.addButton);
        addButton.setOnClickListener(clickListener);

        deleteButton = (TextView) contentView.findViewById(ResourceIds.IdRes.deleteButton);
        deleteButton.setOnClickListener(clickListener);

        listPanel = (LinearLayout) contentView.findViewById(ResourceIds.IdRes.listPanel);
        editPanel = (LinearLayout) contentView.findViewById(ResourceIds.IdRes.editPanel);

        brushSeekBar = (SeekBar) contentView.findViewById(ResourceIds.IdRes.brushSizeBar);
        // Progress 0 to 40 is passed straight to the canvas. For example, progress 10 sets brush
        // size 10 and a 30 by 30 preview.
        brushSeekBar.setMax(40);
        brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                //set brush size
                if (drawingView != null) drawingView.setBrushSize(arg1);
                brushSize = arg1 + 20;
                previewParams = (RelativeLayout.LayoutParams) brushPreview.getLayoutParams();
                previewParams.width = brushSize;
                previewParams.height = brushSize;
                brushPreview.setLayoutParams(previewParams);
            }
        });

        // Every new view starts from the beginning of the video.
        if (playbackController != null) playbackController.seekTo(0);

        //timelines
        timelineScroll = (TimelineHorizontalScrollView) contentView.findViewById(ResourceIds.IdRes.timeline);
        timelineScroll.init();
        timelineScroll.setSeekListener(timelineListener);

        timelineContainer = (LinearLayout) contentView.findViewById(ResourceIds.IdRes.timelineContainer);

        thumbNailLine = (ThumbNailLine) contentView.findViewById(ResourceIds.IdRes.thumbNailLine);
        thumbNailLine.setListener(thumbNailListener);
        // The strip stays non-editable until the delayed setup has loaded thumbnails and sized it.
        thumbNailLine.setEditable(false);


        // Runs 200 ms after the view is created. Until then thumbSize is null, so the timeline's
        // pixel and time mapping cannot be used.
        timelineScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                EnhanceVideoEditor ff = playbackController.getEditor();
                // Half the screen width. Combined with the start offset, it places the strip's
                // start at the screen centre minus the play button width.
                int width = DeviceInfo.getDisplayMetrics().widthPixels / 2;
                timelineScroll.setStartOffset(width - playButton.getWidth());
                // loadThumbnails returns the strip's width and height, which fix the pixel scale
                // used by every seek below.
                thumbSize = thumbNailLine.loadThumbnails(ff, timelineScroll.getStartOffset());
                timelineScroll.setLineWidth(thumbSize[0]);
                timelineScroll.setDuration(ff.getDuration());
                timelineScroll.setScrollListener(new TimelineScrollListener() {
                    boolean pending = false;

                    @Override
                    public void onTouchDown() {
                        // A touch on the timeline stops playback where the timeline stands and shows
                        // the play icon, so the doodle under the playhead can be picked.
                        playbackController.showPausedState();
                        playButton.setImageResource(ResourceIds.DrawableRes.play);
                        // Seeks to the timeline's own progress so the picture matches the position
                        // where the touch stopped the scroll.
                        playbackController.seekTo(timelineScroll.getProgress());
                    }

                    @Override
                    public void onTouchUp() {
                        int scrollX = timelineScroll.getScrollX();
                        thumbNailLine.setScrollPosition(scrollX);
                        // Converts pixels to time. For example, scrollX 1000 with a width of 2000
                        // and a duration of 10000 seeks to 5000 ms.
                        playbackController.seekTo((int) ((long) scrollX * duration / thumbSize[0]));
                        updateTimeText();
                    }

                    @Override
                    public void onScrollStopped() {
                        int scrollX = timelineScroll.getScrollX();
                        thumbNailLine.setScrollPosition(scrollX);
                        playbackController.seekTo((int) ((long) scrollX * duration / thumbSize[0]));
                        updateTimeText();
                        if (pending) {
                            pending = false;
                        }
                        // Lets the scroll view end its fling state only after the final position
                        // has been sought and shown.
                        timelineScroll.finishScroll();
                    }
                });

                // The strip is padded on both sides, and the margins subtract that padding so the
                // thumbnails keep their place. For example, a screen 1080 wide gives width 540;
                // with a 60 px play button the start offset is 480. A padding of 20 and a
                // thumbnail width of 2000 then give a strip 2040 wide, with left margin 460 and
                // right margin 520.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        thumbSize[0] + thumbNailLine.getPadding() * 2, thumbSize[1]);
                layoutParams.setMargins(timelineScroll.getStartOffset() - thumbNailLine.getPadding(), 0,
                        width - thumbNailLine.getPadding(), 0);
                thumbNailLine.setLayoutParams(layoutParams);
                // The container is sized to the strip plus both margins (3020 in that example) so
                // the scroll view can scroll the full length.
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(layoutParams.width
                        + layoutParams.leftMargin + layoutParams.rightMargin, thumbSize[1]);
                p.setMargins(0, 0, 0, 0);
                timelineContainer.setLayoutParams(p);

                // Tells the strip where its start sits on screen and its current scroll, then
                // redraws it and allows its items to be edited.
                thumbNailLine.setScreenOffset(width + timelineScroll.getStartOffset());
                thumbNailLine.setScrollPosition(timelineScroll.getScrollX());
                thumbNailLine.refresh();
                thumbNailLine.setEditable(true);
            }
        }, 200);

        //doodle tools
        undoButton = (ImageView) contentView.findViewById(ResourceIds.IdRes.undoButton);
        undoButton.setOnClickListener(clickListener);

        redoButton = (ImageView) contentView.findViewById(ResourceIds.IdRes.redoButton);
        redoButton.setOnClickListener(clickListener);

        cancelButton = (ImageView) contentView.findViewById(ResourceIds.IdRes.cancelButton);
        cancelButton.setOnClickListener(clickListener);

        confirmButton = (ImageView) contentView.findViewById(ResourceIds.IdRes.confirmButton);
        confirmButton.setOnClickListener(clickListener);

        //select brush
        brushGroup = (RadioGroup) contentView.findViewById(ResourceIds.IdRes.brushGroup);
        brushGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing any brush switches back to draw mode. brushOption1 is the canvas's
                // first brush.
                drawModeButton.setChecked(true);
                // If draw mode was not already checked, the line above fires the mode listener,
                // which calls usePen before the brush below is set. An id outside the thirteen
                // options changes only the mode.
                if (checkedId == ResourceIds.IdRes.brushOption1) {
                    drawingView.setBrush(ResourceIds.DrawableRes.brushOption1);
                    brushPreview.setBackgroundResource(ResourceIds.DrawableRes.brushOption1);
                } else if (checkedId == ResourceIds.IdRes.brushOption2) {
                    drawingView.setBrush(ResourceIds.DrawableRes.brushOption2);
                    brushPreview.setBackgroundResource(ResourceIds.DrawableRes.brushOption2);
                } else if (checkedId == ResourceIds.IdRes.brushOption3) {
                    drawingView.setBrush(ResourceIds.DrawableRes.brushOption3);
                    brushPreview.setBackgroundResource(ResourceIds.DrawableRes.brushOption3);
                } else if (checkedId == ResourceIds.IdRes.brushOption4) {
                    drawingView.setBrush(ResourceIds.DrawableRes.brushOption4);
                    brushPreview.setBackgroundResource(ResourceIds.DrawableRes.brushOption4);
                } else if (checkedId == ResourceIds.IdRes.brushOption5) {
                    drawingView.setBrush(ResourceIds.DrawableRes.brushOption5);
                    brushPreview.setBackgroundResource(ResourceIds.DrawableRes.brushOption5);
                } else if (checkedId == ResourceIds.IdRes.brushOption6) {
                    drawingView.setBrush(ResourceIds.DrawableRes.brushOption6);
                    brushPreview.setBackgroundResource(ResourceIds.DrawableRes.brushOption6);
                } else if (checkedId == ResourceIds.IdRes.brushOption7) {
                    drawingView.setBrush(ResourceIds.DrawableRes.brushOption7);
                    brushPreview.setBackgroundResource(ResourceIds.DrawableRes.brushOption7);
                } else if (checkedId == ResourceIds.IdRes.brushOption8) {
                    drawingView.setBrush(ResourceIds.DrawableRes.brushOption8);
                    brushPreview.setBackgroundResource(ResourceIds.DrawableRes.brushOption8);
                } else if (checkedId == ResourceIds.IdRes.brushOption9) {
                    drawingView.setBrush(ResourceIds.DrawableRes.brushOption9);
                    brushPreview.setBackgroundResource(ResourceIds.DrawableRes.brushOption9);
                } else if (checkedId == ResourceIds.IdRes.brushOption10) {
                    drawingView.setBrush(ResourceIds.DrawableRes.brushOption10);
                    brushPreview.setBackgroundResource(ResourceIds.DrawableRes.brushOption10);
                } else if (checkedId == ResourceIds.IdRes.brushOption11) {
                    drawingView.setBrush(ResourceIds.DrawableRes.brushOption11);
                    brushPreview.setBackgroundResource(ResourceIds.DrawableRes.brushOption11);
                } else if (checkedId == ResourceIds.IdRes.brushOption12) {
                    drawingView.setBrush(ResourceIds.DrawableRes.brushOption12);
                    brushPreview.setBackgroundResource(ResourceIds.DrawableRes.brushOption12);
                } else if (checkedId == ResourceIds.IdRes.brushOption13) {
                    drawingView.setBrush(ResourceIds.DrawableRes.brushOption13);
                    brushPreview.setBackgroundResource(ResourceIds.DrawableRes.brushOption13);
                }
            }
        });

        //mode toggle
        modeGroup = (RadioGroup) contentView.findViewById(ResourceIds.IdRes.modeGroup);
        drawModeButton = (RadioButton) contentView.findViewById(ResourceIds.IdRes.drawMode);
        eraseModeButton = (RadioButton) contentView.findViewById(ResourceIds.IdRes.eraseMode);
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Draw mode restores the pen through resetDrawing, erase mode switches the canvas
                // to the eraser, and the two buttons swap checked and unchecked text colours.
                if (checkedId == ResourceIds.IdRes.drawMode) {
                    resetDrawing();
                    drawModeButton.setTextColor(getResources().getColor(ResourceIds.ColorRes.checkedText));
                    eraseModeButton.setTextColor(getResources().getColor(ResourceIds.ColorRes.uncheckedText));
                } else if (checkedId == ResourceIds.IdRes.eraseMode) {
                    if (drawingView != null) {
                        drawingView.useEraser();
                    }
                    drawModeButton.setTextColor(getResources().getColor(ResourceIds.ColorRes.uncheckedText));
                    eraseModeButton.setTextColor(getResources().getColor(ResourceIds.ColorRes.checkedText));
                }
            }
        });

        // Found last, but the seek-bar and brush listeners only run on user input, after this view
        // has been inflated.
        brushPreview = (ImageView) contentView.findViewById(ResourceIds.IdRes.brushPreview);
        return contentView;
    }

    /**
     * Must be called before adding or saving a doodle, since those paths call the canvas without a
     * null check.
     */
    public void setDrawingView(DrawingView tagDrawView) {
        this.drawingView = tagDrawView;
    }

    /**
     * Shows the controller's actual position rather than one computed from pixels, so the label
     * matches whatever seekTo settled on.
     */
    protected void updateTimeText() {
        if (playbackController != null) {
            timeText.setText(TimeFormat.format(playbackController.getCurrentPosition(), true));
        }
    }

    private TimeLineSeekListener timelineListener = new TimeLineSeekListener() {
        // Last scroll position read from the timeline, reused to keep the thumbnail strip in step.
        int scrollX = 0;

        @Override
        public void onProgressChanged(int x, boolean dragging) {
            scrollX = timelineScroll.getScrollX();
            // While dragging, seeking is left to the scroll listener's onTouchUp and
            // onScrollStopped. Here only the strip and the label follow.
            if (!dragging) {
                if (playbackController != null) {
                    // Same pixel-to-time mapping as the scroll listener. It needs thumbSize, so it
                    // is used only after the delayed setup.
                    int time = (int) ((long) x * duration / thumbSize[0]);
                    playbackController.seekTo(time);
                }
            }
            if (thumbNailLine != null) thumbNailLine.setScrollPosition(scrollX);
            updateTimeText();
        }

        @Override
        public void onStartTracking(int x, boolean dragging) {
            boolean breaked = false;
            int time = playbackController.getCurrentPosition();
            // Bounds are inclusive. The loop does not stop at the first hit, so when doodles
            // overlap, the last match in HashMap iteration order becomes the selection.
            for (Map.Entry<Integer, DoodleEntity> entry : doodleEntities.entrySet()) {
                int startTime = entry.getValue().getStart();
                int endTime = entry.getValue().getEnd();
                if (time >= startTime && time <= endTime) {
                    selectedEntityId = entry.getKey();
                    breaked = true;
                }
            }
            // The delete button is shown only while the current time lies inside some doodle. With
            // no match, selectedEntityId keeps its earlier value.
            if (breaked == true) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            scrollX = timelineScroll.getScrollX();
            // Seeks here only when not dragging. During a drag, onTouchUp seeks from scrollX.
            if (!dragging) {
                if (playbackController != null) {
                    int time1 = (int) ((long) x * duration / thumbSize[0]);
                    playbackController.seekTo(time1);
                }
            }
            if (thumbNailLine != null) thumbNailLine.setScrollPosition(scrollX);
            updateTimeText();
        }

        @Override
        public void onStopTracking(int x, boolean draging) {
            // Ends a drag by syncing the strip to the final scroll and the label to the player,
            // without seeking.
            if (thumbNailLine != null) thumbNailLine.setScrollPosition(timelineScroll.getScrollX());

            updateTimeText();
        }
    };

    private PlayerCallback thumbNailListener = new PlayerCallback() {

        @Override
        public void onStart() {
            refreshEffects();
        }

        @Override
        public void onUpdate(int id, int min, int max) {
            Log.d("--DoodleFragment-->", "ISubtitleThumbNailListener.updateThumb");
            Log.i("--DoodleFragment-->", "id = " + id);
            Log.i("--DoodleFragment-->", "start = " + min);
            Log.i("--DoodleFragment-->", "end = " + max);
            // Copies a moved item's new range into its entity. The id must be a key of
            // doodleEntities, which holds because the strip items are added with the same ids.
            doodleEntities.get(id).setStart(min);
            doodleEntities.get(id).setEnd(max);
        }

        @Override
        public void onSeek(int id) {
            Log.d("--DoodleFragment-->", "ISubtitleThumbNailListener.onCheckItem");
            Log.d("--DoodleFragment-->", "id = " + id);
            // Highlights the strip item the strip reported.
            thumbNailLine.selectItem(id);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Adding pauses playback and swaps the list panel for the edit panel and the canvas.
            // The entity is already in the map while drawing, so cancelDoodle has to remove it.
            if (v.getId() == ResourceIds.IdRes.addButton) {//new
                // Registers an entity under a fresh id. Its bitmap, size and
                // path are filled in by saveDoodle.
                DoodleEntity doodleEntity = new DoodleEntity();
                // The new id is kept in currentEntityId so saveDoodle and cancelDoodle act on this
                // entity.
                currentEntityId = DoodleEntity.generateId();
                Log.d("--DoodleFragment-->", "entityId = " + currentEntityId);
                // The doodle starts at the play position and lasts to the end until its range is moved.
                doodleEntity.setStart(playbackController.getCurrentPosition());
                // duration is the full length, so the range covers the rest of the video; dragging
                // its strip item later changes both ends through onUpdate.
                doodleEntity.setEnd(duration);
                doodleEntities.put(currentEntityId, doodleEntity);
                listPanel.setVisibility(View.GONE);
                editPanel.setVisibility(View.VISIBLE);
                drawingView.setVisibility(View.VISIBLE);
                if (playbackController.isPlaying()) playbackController.showPausedState();
                editing = true;
            } else if (v.getId() == ResourceIds.IdRes.deleteButton) {//delete
                // Removes whichever entity onStartTracking last selected, from both the strip and the
                // map, and then rebuilds the effects.
                thumbNailLine.removeItem(selectedEntityId);
                doodleEntities.remove(selectedEntityId);
                refreshEffects();
            } else if (v.getId() == ResourceIds.IdRes.undoButton) {//undo
                // Undo and redo are passed to the canvas and are skipped when no canvas is set.
                if (drawingView != null) drawingView.undo();
            } else if (v.getId() == ResourceIds.IdRes.redoButton) {//redo
                if (drawingView != null) drawingView.redo();
            } else if (v.getId() == ResourceIds.IdRes.cancelButton) {//cancel
                cancelDoodle();
            } else if (v.getId() == ResourceIds.IdRes.confirmButton) {//confirm
                saveDoodle();
            }
        }
    };

    /**
     * Drops the unsaved entity only while editing, so a call outside editing leaves every saved
     * doodle in place.
     */
    public void cancelDoodle() {
        if (editing) {
            doodleEntities.remove(currentEntityId);
        }
        hideDoodleEditor();
    }

    /**
     * Captures the canvas as a PNG and records its size and path on the current entity. It then
     * appends an overlay effect and a strip item, closes the editor, and reloads and restarts
     * playback.
     */
    public void saveDoodle() {
        //save current doodle
        drawingView.setDrawingCacheEnabled(true);
        //get the bitmap
        Bitmap bitmap = drawingView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
        if (bitmap != null) {
            doodleEntities.get(currentEntityId).setWidth(bitmap.getWidth());
            doodleEntities.get(currentEntityId).setHeight(bitmap.getHeight());
            FileOutputStream fos = null;
            File pngFile = null;
            try {
                File dir = FileUtil.createDir(PathUtil.getImagePath(), true);
                Calendar calendar = Calendar.getInstance();
                // The name is built from year, month (Calendar's 0-based month plus 1), day, hour,
                // minute and second, so two saves within the same second use the same file name.
                File outFile = new File(dir, calendar.get(Calendar.YEAR) + "_"
                        + (calendar.get(Calendar.MONTH) + 1) + "_"
                        + calendar.get(Calendar.DAY_OF_MONTH) + "_"
                        + calendar.get(Calendar.HOUR_OF_DAY) + "_"
                        + calendar.get(Calendar.MINUTE) + "_"
                        + calendar.get(Calendar.SECOND) + ".png");
                fos = new FileOutputStream(outFile);
                // Quality 100 is passed, and PNG is lossless, so the overlay keeps the canvas's
                // transparency.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                // the path is only kept once the image has been written
                pngFile = outFile;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                        // The cache is turned off only after the stream is closed.
                        drawingView.setDrawingCacheEnabled(false);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // If the file could not be written, the method returns before adding an effect or
            // strip item, and the editor stays open with the entity in the map.
            if (pngFile == null) {
                return;
            }
            Log.i("--DoodleFragment-->", "imagePath = " + pngFile.getAbsolutePath());
            doodleEntities.get(currentEntityId).setPath(pngFile.getAbsolutePath());
        }
        // The effect is appended rather than rebuilt, and the strip item is labelled with the id
        // as text and keyed by the same id.
        subtitleEffects.add(toSubtitleEffect(doodleEntities.get(currentEntityId)));
        thumbNailLine.addItem(doodleEntities.get(currentEntityId).getStart(), doodleEntities.get(currentEntityId).getEnd(), "" + currentEntityId, currentEntityId);
        Log.i("--DoodleFragment-->", "doodle effect size = " + subtitleEffects.size());

        hideDoodleEditor();
        //refresh
        playbackController.reloadPlayback(false);
        playbackController.startPlayback();
    }

    /**
     * Order matters: the canvas is cleared and hidden and editing is set to false, then the draw
     * button is checked, and resetDrawing finally restores the pen.
     */
    private void hideDoodleEditor() {
        editPanel.setVisibility(View.GONE);
        listPanel.setVisibility(View.VISIBLE);
        if (drawingView != null) {
            drawingView.clear();
        }
        if (drawingView != null) drawingView.setVisibility(View.GONE);
        editing = false;
        drawModeButton.setChecked(true);
        eraseModeButton.setChecked(false);
        resetDrawing();
    }

    void resetDrawing() {
        if (drawingView != null) {
            drawingView.usePen();
        }
    }

    /**
     * Rebuilds every overlay from the map, so range edits and deletions reach the player. Overlay
     * order follows HashMap iteration order.
     */
    private void refreshEffects() {
        if (subtitleEffects != null) {
            subtitleEffects.clear();
        }
        for (Map.Entry<Integer, DoodleEntity> entry : doodleEntities.entrySet()) {
            subtitleEffects.add(toSubtitleEffect(entry.getValue()));
        }
        playbackController.reloadPlayback(false);
    }

    /**
     * Maps one doodle to an overlay. The source and target rectangles both cover the whole bitmap
     * at 100 by 100 scale, so the image is drawn at its captured size over the entity's time
     * range.
     */
    private static SubtitleEffectsObject toSubtitleEffect(DoodleEntity doodleEntity) {
        SubtitleEffectsObject se = new SubtitleEffectsObject(doodleEntity.getPath(),
                doodleEntity.getWidth(), doodleEntity.getHeight());
        se.setTimelineRange(doodleEntity.getStart(), doodleEntity.getEnd());
        se.setScale(100, 100);
        Rect rsSrc;
        rsSrc = new Rect(0, 0, doodleEntity.getWidth(), doodleEntity.getHeight());
        se.setRects(rsSrc, rsSrc, 0, 0);
        return se;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is reloaded with true on pause, and it restarts only if it was running
        // beforehand.
        boolean isPlaying = playbackController.isPlaying();
        playbackController.reloadPlayback(true);
        if (isPlaying) {
            playbackController.startPlayback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener and drops the controller reference. Any later callback that
        // uses playbackController would then find it null.
        if (playbackController != null && playbackListener != null) {
            playbackController.removePlaybackListener(playbackListener);
            playbackListener = null;
            playbackController = null;
        }
        if (thumbNailLine != null) {
            // Frees the strip's thumbnails and drops the reference so the strip is not used after
            // destruction.
            thumbNailLine.recycle(false);
            thumbNailLine = null;
        }

        if (drawingView != null) {
            drawingView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the field itself, so the caller sees later saves and rebuilds.
     */
    public List<SubtitleEffectsObject> getSubtitleEffects() {
        return subtitleEffects;
    }

    /**
     * True while a new doodle is being drawn and has not yet been saved or cancelled.
     */
    public boolean isEditing() {
        return this.editing;
    }

}
