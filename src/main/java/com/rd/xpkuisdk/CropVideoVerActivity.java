/*
 * Lets the user pick a vertical crop band over time for one video and returns the video with crop
 * rectangles attached. The video arrives as a parcelable extra, and a playback view plays it while
 * a crop view, a vertical hand-line slider and a chart view stay in step through three listener
 * objects. In hand mode, playback progress records the current band as chart segments about every
 * 250 ms; in auto mode the chart's stored segments drive the crop view and slider. Saving converts
 * the current band and each segment into video-pixel rectangles and sets them as the result.
 */
package com.rd.xpkuisdk;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.lib.utils.DeviceInfo;
import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.crop.CropView;
import com.rd.xpkuisdk.utils.DialogHelper;
import com.rd.xpkuisdk.model.SegmentInfo;
import com.rd.xpkuisdk.ui.ChartView;
import com.rd.xpkuisdk.ui.HandLine;

public class CropVideoVerActivity extends BaseActivity {
    // ========== UI Components ==========
    CropView cropView;
    HandLine handLine;
    ChartView chartView;
    EnhancePlaybackView playbackView;
    private PreviewFrameLayout previewLayout;

    // ========== Data Fields ==========
    VideoObject videoObject;
    /**
     * Set once the player reports ready; until then, crop and slider callbacks don't write chart
     * segments.
     */
    boolean ready = false;
    /**
     * Full-video rectangle in video pixels, built by initCropLayout and passed as both the crop
     * rect and the image rect.
     */
    private RectF videoRect;


    // ========== Activity Lifecycle Methods ==========

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getString(R.string.crop_video_ver);
        setContentView(R.layout.ly_cropvideover);
        videoObject = getIntent().getParcelableExtra("video_info_key");
        // Without a video there is nothing to crop, so the screen closes before any view is wired.
        if (videoObject == null) {
            finish();
            return;
        }
        chartView = findViewById(R.id.chart_view);
        chartView.setListener(chartListener);
        handLine = findViewById(R.id.left_bottom_line);
        cropView = findViewById(R.id.crop_view);
        findViewById(R.id.import_track).setVisibility(View.INVISIBLE);
        TextView tv = findViewById(R.id.title);
        tv.setText(title);
        cropView.setListener(cropListener);
        handLine.setListener(handLineListener);
        playbackView = findViewById(R.id.playbackView);
        playbackView.setPlaybackListener(new EnhancePlaybackView.PlaybackListener() {
            // Progress time that pos must pass before a tick is handled; it is recomputed on every
            // tick from lastSeekPos.
            int nextSeekThreshold = 0;
            // Time of the last handled tick, reset to 0 on ready and on completion so each new
            // pass samples from the start.
            int lastSeekPos = 0;

            @Override
            public void onReady(EnhancePlaybackView player) {
                chartView.setDuration(player.getDuration());
                ready = true;
                lastSeekPos = 0;
            }

            @Override
            public boolean onError(int what, int extra) {
                Log.e("onPlayerError", "what.." + what + ".....extra" + extra);
                DialogHelper.showAlert(CropVideoVerActivity.this, R.string.play_error, R.string.play_continue, 0);
                return true;

            }

            @Override
            public void onCompleted(EnhancePlaybackView player) {
                if (chartView.getMode() == ChartView.ChartMode.Hand) {
                    RectF rf = cropView.getCropRect();
                    // key is the band's top as a fraction of its vertical travel: an image 1000
                    // high with a band 400 high at top 300 gives 300 / 600 = 0.5.
                    double key = (rf.top + 0.0) / (cropView.getImageRect().height() - rf.height());
                    // The band in place at the end is recorded at the full duration.
                    chartView.updateSegment(player.getDuration(), rf, key);
                }
                chartView.reset();
                // After 100 ms the chart goes back to auto mode and the play overlay returns,
                // ready for a replay.
                playbackView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chartView.setMode(ChartView.ChartMode.Auto);
                        cropView.setOverlay(BitmapFactory.decodeResource(getResources(), R.drawable.crop_play_overlay));
                    }
                }, 100);
                lastSeekPos = 0;

            }

            @Override
            public void onProgress(EnhancePlaybackView player, int pos) {
                // A backward seek or a restart leaves pos below the last handled tick, so the
                // baseline drops to pos.
                if (pos < lastSeekPos) {
                    lastSeekPos = pos;
                }
                // Ticks are handled only once pos passes the baseline by more than 250 ms: with
                // baseline 1000, pos 1240 is skipped and pos 1260 is handled.
                nextSeekThreshold = lastSeekPos + 250;
                if (pos > nextSeekThreshold) {
                    // In hand mode the user's current band is recorded at pos; otherwise the chart
                    // playhead moves and the stored segment at pos, if any, is pushed into the
                    // crop view and slider.
                    if (chartView.getMode() == ChartView.ChartMode.Hand) {
                        RectF rf = cropView.getCropRect();
                        double key = (rf.top + 0.0) / (cropView.getImageRect().height() - rf.height());
                        chartView.updateSegment(pos, rf, key);
                    } else {
                        chartView.selectPosition(pos);
                        cropView.setShowOverlay(false);
                        SegmentInfo segmentInfo = chartView.getSegmentAt(pos);
                        if (segmentInfo != null) {
                            cropView.setCropRect(segmentInfo.getRect());
                            // Slider range is the band's top and bottom as fractions of image
                            // height: top 250 and bottom 750 in a 1000-high image give 0.25 to
                            // 0.75.
                            handLine.setRange((segmentInfo.getRect().top + 0.0) / cropView.getImageRect().height(), (segmentInfo.getRect().bottom + 0.0) / cropView.getImageRect().height());
                        }
                    }
                    // The baseline moves up by exactly 250 rather than to pos, so after handling
                    // pos 1260 from baseline 1000 it becomes 1250.
                    lastSeekPos = nextSeekThreshold;
                }
            }
        });

        // Earlier crop entries are cleared before the video is added, so the preview starts
        // without any of them.
        videoObject.applyRects(null, null);
        videoObject.removeRects();
        videoObject.setRects(null, null, 0, 0);
        playbackView.addMediaObject(videoObject);
        cropView.setShowOverlay(true);
        previewLayout = findViewById(R.id.preview);
        // The preview frame takes the video's width-to-height ratio so the crop view matches the
        // frame shape.
        previewLayout.setAspectRatio((double) videoObject.getWidth() / videoObject.getHeight());
        // Layout sizes are read only after a 100 ms delay, once the views have had a chance to be
        // measured.
        playbackView.postDelayed(new Runnable() {
            @Override
            public void run() {
                initCropLayout(videoObject.getWidth(), videoObject.getHeight());
            }
        }, 100);
    }

    @Override
    protected void onPause() {
        pausePlayback();
        super.onPause();
    }

    /**
     * Pauses only while playing, so onPause and a tap leave a stopped player alone.
     */
    private void pausePlayback() {
        if (playbackView.isPlaying()) {
            playbackView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // playbackView stays null when onCreate finished early for a missing video, so the check
        // skips a player that was never looked up.
        if (playbackView != null) {
            playbackView.stop();
            playbackView.release();
            playbackView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Playback stops first and the activity finishes 300 ms later with no transition
        // animation.
        playbackView.stop();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(0, 0);
            }
        }, 300);
    }


    // ========== Click Listener Methods ==========

    @Override
    public void clickView(View v) {
        int vid = v.getId();
        if (vid == R.id.back) {
            // The result is set to cancelled before going back, so the caller gets no video.
            setResult(RESULT_CANCELED);
            onBackPressed();
        } else if (vid == R.id.save) {
            // Rects are reset before the new entries are added, so a second save does not stack
            // entries on the first.
            videoObject.applyRects(null, null);
            final SparseArray<SegmentInfo> chartSegmentInfos = chartView.getSegments();
            final int width = videoObject.getWidth();
            RectF rf = cropView.getImageRect();
            RectF crf = cropView.getCropRect();
            int vh = videoObject.getHeight();
            // Maps the band top from view pixels to video pixels by the ratio of video height to
            // image-rect height: top 150 in a 600-high image rect of a 1920-high video gives y =
            // 480.
            int y = (int) (crf.top * vh / rf.height());
            // The band's height in video pixels equals the video width, so each rectangle spans
            // the full width from y to y + width.
            int h = y + width;
            Rect r = new Rect(0, y, videoObject.getWidth(), h);
            // The current band goes in with 0 as its second argument; each segment then adds its
            // own rect with its getType() value there.
            videoObject.addRectEntry(r, 0);
            final int size = chartSegmentInfos.size();
            // SparseArray valueAt walks the segments in ascending key order.
            for (int i = 0; i < size; i++) {
                SegmentInfo segmentInfo = chartSegmentInfos.valueAt(i);
                RectF rf1 = segmentInfo.getRect();
                vh = videoObject.getHeight();
                y = (int) (rf1.top * vh / rf.height());
                h = y + width;
                r = new Rect(0, y, videoObject.getWidth(), h);
                videoObject.addRectEntry(r, segmentInfo.getType());
            }
            // With no segments, r is still the current band, so it is added again at the video's
            // end and holds for the whole clip.
            if (size == 0) {
                videoObject.addRectEntry(r, videoObject.getDuration());
            }

            Intent intent = new Intent();
            // The changed video goes back under the same key it arrived with.
            intent.putExtra("video_info_key", videoObject);
            setResult(RESULT_OK, intent);
            onBackPressed();
        }
    }

    /**
     * Sets the crop and image rects to the full video after 150 ms, syncs the slider, and sizes
     * the slider to the crop view's height at the right screen edge; after another 150 ms it sets
     * the slider range, disables reset, shows the play overlay and refreshes the chart, each step
     * reading sizes laid out by the one before.
     */
    protected final void initCropLayout(int w, int h) {
        videoRect = new RectF(0, 0, w, h);
        handLine.postDelayed(new Runnable() {
            @Override
            public void run() {
                cropView.setCropRect(videoRect, videoRect);
                cropView.refresh();
                cropView.layoutCrop();
                // Calling the crop listener directly moves the slider to the new rect; chart
                // updates stay skipped until the player is ready.
                cropListener.onCropChanged();
                int ss = DeviceInfo.getDisplayMetrics().widthPixels;
                int w = handLine.getWidth();
                int h1 = cropView.getHeight();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h1);
                int top = cropView.getTop();
                // A left margin of screen width minus 45 px places the slider in a strip at the
                // right edge.
                layoutParams.setMargins(ss - 45, previewLayout.getTop(), ss, top + h1);
                handLine.setLayoutParams(layoutParams);
                handLine.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handLine.setRange((cropView.getCropRect().top + 0.0) / cropView.getImageRect().height(), (cropView.getCropRect().bottom + 0.0) / cropView.getImageRect().height());
                        setViewEnabled(R.id.reset, false);
                        cropView.setOverlay(BitmapFactory.decodeResource(getResources(), R.drawable.crop_play_overlay));
                        chartView.refresh();
                    }
                }, 150);
            }
        }, 150);

    }

    // ========== Listener Objects ==========

    private HandLine.HandLineListener handLineListener = new HandLine.HandLineListener() {

        @Override
        public void onDrag(double min, double max) {
            // min and max are fractions of image height: 0.2 and 0.8 on a 500-high image give a
            // full-width band from 100 to 400.
            RectF rectF = new RectF(cropView.getImageRect().left, (float) (cropView.getImageRect().height() * min), cropView.getImageRect().right, (float) (cropView.getImageRect().height() * max));
            cropView.setCropRect(rectF);
        }

        @Override
        public void onRelease() {
            // Releasing the slider records the new band at the current playback position, once the
            // player is ready.
            if (ready) {
                chartView.updateSegmentAt(playbackView.getCurrentPosition());
            }
        }
    };

    private CropView.CropListener cropListener = new CropView.CropListener() {
        @Override
        public void onTap() {
            // A tap toggles play and pause; after play starts, the pause overlay shows for 500 ms
            // and is then removed.
            if (playbackView.isPlaying()) {
                pausePlayback();
                cropView.setOverlay(BitmapFactory.decodeResource(getResources(), R.drawable.crop_play_overlay));
            } else {
                playbackView.play();
                cropView.setOverlay(BitmapFactory.decodeResource(getResources(), R.drawable.crop_pause_overlay));
                cropView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cropView.setOverlay(null);
                    }
                }, 500);
            }
        }

        @Override
        public void onCropChanged() {
            // The slider follows every crop change, while the chart records it only after the
            // player is ready.
            handLine.setRange((cropView.getCropRect().top + 0.0) / cropView.getImageRect().height(), (cropView.getCropRect().bottom + 0.0) / cropView.getImageRect().height());
            if (ready) {
                chartView.updateSegmentAt(playbackView.getCurrentPosition());
            }
        }

        @Override
        public void onDragStart() {
            // Dragging the crop during playback brings the overlay back.
            if (playbackView.isPlaying()) {
                cropView.setShowOverlay(true);
            }
        }

        @Override
        public void onCropEnd() {
            chartView.clearSelection();
        }
    };

    private ChartView.ChartListener chartListener = new ChartView.ChartListener() {
        @Override
        public void onSelect(int pos) {
            // Selecting a chart point seeks there and loads that point's stored band, if any, into
            // the crop view and slider.
            playbackView.seekTo(pos);
            SegmentInfo segmentInfo = chartView.getSegmentAt(pos);
            if (segmentInfo != null) {
                cropView.setCropRect(segmentInfo.getRect());
                handLine.setRange((segmentInfo.getRect().top + 0.0) / cropView.getImageRect().height(), (segmentInfo.getRect().bottom + 0.0) / cropView.getImageRect().height());
            }
        }

        @Override
        public void onDrag(int pos) {
            playbackView.seekTo(pos);
        }

        @Override
        public void onRelease() {
            // Releasing a chart drag pauses, leaving the preview on the dragged frame.
            playbackView.pause();
        }
    };
}
