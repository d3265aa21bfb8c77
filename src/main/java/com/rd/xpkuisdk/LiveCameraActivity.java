/*
 * Runs a full-screen camera screen that records one or more video clips, or takes a photo, and
 * hands the result on to an editor, an export or the calling activity. Two preview panels,
 * squarePanel and portraitPanel, are alternatives. Whichever is visible decides the recorder size,
 * the record listener, the progress bar and the buttons that every method touches. A capture
 * starts from a button, gesture or countdown and goes through startRecording and
 * startRecordingToFile to RecorderManager.startLive. The two RecordCallback classes then grow a
 * segmented progress bar, add to recordedTotal and append each finished file to clips. Stopping
 * goes through scheduleStopRecord and StopRecordTask, and onRecordEnd may call
 * finishAndReturnResult, which merges several clips with EnhanceVideoEditor or returns a single
 * path. The recorder must be configured by restartRecorder, which asks for permissions when
 * needed, before a preview is attached.
 */
package com.rd.xpkuisdk;

import com.rd.xpkuisdk.utils.FileUtil;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.gallery.ImageManager;
import com.rd.lib.ui.ExtButton;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.lib.ui.RotateImageView;
import com.rd.lib.ui.RotateListener;
import com.rd.lib.ui.RotateRelativeLayout;
import com.rd.lib.utils.DeviceInfo;
import com.rd.recorder.AudioDataListener;
import com.rd.recorder.CameraListener;
import com.rd.recorder.IndexMapper;
import com.rd.recorder.OsdOverlay;
import com.rd.recorder.RecordCallback;
import com.rd.recorder.RecordConfig;
import com.rd.recorder.RecorderManager;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioInfo;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoEncodeConfig;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.ResourceIds.AnimRes;
import com.rd.xpkuisdk.ResourceIds.ColorRes;
import com.rd.xpkuisdk.ResourceIds.DrawableRes;
import com.rd.xpkuisdk.ResourceIds.IdRes;
import com.rd.xpkuisdk.ResourceIds.LayoutRes;
import com.rd.xpkuisdk.ResourceIds.StringRes;
import com.rd.xpkuisdk.helper.AudioControlHelper;
import com.rd.xpkuisdk.manager.CameraConfiguration;
import com.rd.xpkuisdk.manager.OsdBuilder;
import com.rd.xpkuisdk.ui.GlTouchView;
import com.rd.xpkuisdk.ui.HorizontalListViewCamera;
import com.rd.xpkuisdk.util.BackgroundExecutor;
import com.rd.xpkuisdk.util.ContextHolder;
import com.rd.xpkuisdk.utils.DialogHelper;
import com.rd.recorder.log.Logger;
import com.rd.xpkuisdk.util.PathUtil;
import com.rd.xpkuisdk.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@TargetApi(Build.VERSION_CODES.M)
public class LiveCameraActivity extends BaseActivity {

	/**
	 * Rotates the on-screen controls as the device turns; it is enabled in onResume and disabled
	 * in onPause.
	 */
	private OrientationListener orientationListener;
	private RotateImageView filterButton;
	private RotateImageView thumbnailButton;
	private RotateImageView flashButton;
	private RotateImageView squareFlashButton;
	private RotateImageView squareModeButton;
	private RotateImageView portraitModeButton;
	private RotateImageView moreButton;
	private RotateImageView filterToggleButton;
	private RotateImageView portraitFlashButton;
	private RotateImageView squareFlashToggleButton;
	private RotateRelativeLayout bottomPanel;
	private RotateRelativeLayout modeButtonLeft;
	private RotateRelativeLayout modeButtonLeftAlt;
	private RotateRelativeLayout modeButtonRightAlt;
	private RotateRelativeLayout modeBarLayout;
	private RotateRelativeLayout modeButtonRight;
	private RotateRelativeLayout modeButtonCenter;
	private RotateRelativeLayout modeButtonCenterAlt;
	private RotateRelativeLayout rightControlLayout;
	private RotateRelativeLayout rightPanel;
	private RotateRelativeLayout leftControlPanel;
	private RotateRelativeLayout sideNavLayout;
	private RotateImageView switchButton;
	private RelativeLayout portraitPreviewContainer;
	private RelativeLayout topBar;
	private RelativeLayout leftIndicator;
	private RelativeLayout rightIndicator;
	private RelativeLayout recordOptionsLayout;
	private LinearLayout landscapeLeftBar;
	private LinearLayout landscapeRightBar;
	private RotateImageView effectButton;
	private RotateImageView settingsButton;
	private RotateImageView zoomButton;
	private RotateImageView lightButton;
	private RotateImageView flashToggleButton;
	private RotateImageView muteButton;
	private RotateImageView filterButtonSecondary;
	private RotateImageView zoomButtonSecondary;
	RelativeLayout squarePanel;
	private RelativeLayout portraitPanel;
	private RelativeLayout shutterBarLeft;
	private RelativeLayout shutterBarRight;
	/**
	 * Screen width in pixels, read once in onCreate. It is the width of a full progress bar, which
	 * stands for the whole duration limit.
	 */
	int displayWidth;
	private ImageView recordIndicatorSquare;
	private ImageView recordIndicatorPortrait;
	LinearLayout progressBarPortrait;
	LinearLayout progressBarSquare;
	ExtButton recordButtonPortrait;
	private RotateImageView photoButtonSecondary;
	ExtButton stopButtonPortrait;
	Button stopButtonSquare;
	private Button recordButtonSquareAlt;
	private Button recordButtonSquare;
	private RotateImageView lockButton;
	CameraListAdapter cameraListAdapter;
	/**
	 * Output file of the clip being recorded or of the merged export. Each recording start
	 * replaces it with a new path, and a cancel or failure sets it to null.
	 */
	String currentVideoPath;
	String currentPhotoPath;
	private ImageView topCurtain;
	private ImageView bottomCurtain;
	/**
	 * Only recycled in onDestroy if it is still set.
	 */
	private Bitmap lastBitmap;
	/**
	 * Derived from recordMode by updateModeBackgrounds: true only for mode 2. The countdown then
	 * takes a screenshot instead of recording.
	 */
	boolean photoMode;
	private GlTouchView squareTouchView;
	private GlTouchView portraitTouchView;
	private TouchGestureListener squareGestureListener;
	private TouchGestureListener portraitGestureListener;
	private Dialog errorDialog;
	private PreviewFrameLayout previewFrame;
	private RelativeLayout squarePreviewContainer;
	/**
	 * True while squarePanel is shown. layoutModeButtons then uses the RightAlt/Right/CenterAlt
	 * button set instead of LeftAlt/Left/Center, and the value is passed to the OSD builder on
	 * each recording start.
	 */
	private boolean mirrorLayout;
	private CameraConfiguration cameraConfig;
	AudioControlHelper audioControlHelper;
	private StopRecordTask stopRecordTask;
	/**
	 * Set by slideBottomPanel. The panel's height is set back to 0 only after a slide-out
	 * animation ends.
	 */
	private boolean bottomPanelExpanded;
	TextView durationTextPortrait;
	TextView durationTextSquare;
	/**
	 * Milliseconds recorded so far, counting the clip in progress. stopOrFinish and
	 * finishAndReturnResult compare it with the minimum durations.
	 */
	private int currentDuration;
	private RotateImageView cameraToggleButton;
	ExtButton recordButtonSquareMain;
	ExtButton deleteButtonPortrait;
	private SquareRecordListener squareRecordListener;
	private PortraitRecordListener portraitRecordListener;
	private RotateImageView shutterButton;
	protected HorizontalListViewCamera effectList;
	protected boolean recording;
	protected ExtButton closeButton;
	protected RotateImageView effectToggleButton;
	protected ImageView thumbnailImage;
	protected FrameLayout overlayLayout;
	protected GestureDetector gestureDetector;
	/**
	 * Doubles as the log tag and as the action of the broadcast sent from onRecordError.
	 */
	String tag = "LiveCameraActivity";
	/**
	 * Request code shared by both requestPermissions calls in restartRecorder and matched in
	 * onRequestPermissionsResult.
	 */
	private final int permissionRequestCode = 1;
	/**
	 * Rotation of the UI in degrees, set by OrientationListener. It is forced to 0 while
	 * squarePanel is visible.
	 */
	private int orientationDegrees = 0;
	boolean useAudioControl = false;
	protected boolean cameraUnavailable = false;
	private boolean editAction = false;
	boolean editCameraWay = false;
	private boolean openPhotoModeDefault = false;
	/**
	 * -1 until the first applyOrientation call, then 1 for landscape (90 or 270 degrees) and 0
	 * otherwise.
	 */
	private int lastOrientation = -1;
	/**
	 * Becomes true once the opening curtain animation starts. openCurtain then does not replay it,
	 * and animateClose closes only curtains that were opened.
	 */
	private boolean curtainAnimating = false;
	/**
	 * Sum of the measured widths of all progress-bar children. Any child not laid out yet counts
	 * as 1 dp.
	 */
	int totalClipsWidth = 0;
	/**
	 * Finished clips in recording order. The last element is the one deleteLastClip removes, and
	 * finishAndReturnResult merges them in this order.
	 */
	ArrayList<MediaObject> clips = new ArrayList<>();
	/**
	 * Mode-1 limit in milliseconds. 0 means mode 1 has no limit: no bars grow, and the duration
	 * text uses the unlimited format.
	 */
	int squareMaxDuration = 0;
	private int portraitMinDuration = 0;
	private int launchMode = 0;
	/**
	 * Mode-0 limit in milliseconds. A configured 0 becomes 15000 in onCreate, so this is never 0
	 * once onCreate has run.
	 */
	int maxDuration = 0;
	private int minDuration = 0;
	boolean skipEditor = false;
	boolean saveToGallery = false;
	private int albumFormatType = -1;
	private boolean recordingEnabled = true;
	private final int recordStateNone = 0;
	private final int recordStateRecording = 1;
	private final int recordStateStopped = 2;
	/**
	 * Set to recordStateRecording (1) or recordStateStopped (2) by updateRecordingUi.
	 */
	int recordStatus = 0;
	boolean hideDeleteButtons = false;
	boolean insertMediaStore = false;
	/**
	 * Enables the OSD overlay and its extra tail recording in finishAndReturnResult.
	 */
	private boolean useOsdRecording = false;
	/**
	 * Length limit of the OSD tail recording. It is initialised to maxRecordMs, and
	 * onRecordProgress stops the tail once elapsed time passes either value.
	 */
	private int recordTimeLimit = 0;
	/**
	 * OSD header length in ms, clamped to 0..2000. updateOsdTime keeps the overlay in its header
	 * state until the recorded time reaches it.
	 */
	private int minRecordMs = 0;
	private int maxRecordMs = 0;
	/**
	 * Set once the OSD tail recording has started. From then on the record listeners stop touching
	 * progress bars and texts, and updateRecordingUi leaves the buttons alone.
	 */
	private boolean recordingFinished = false;
	boolean flashOn = false;
	private boolean hideBackCamera = false;
	private boolean hideFrontCamera = false;
	private boolean hideSwitchCamera = false;
	private final int modeShortVideo = 0;
	private final int modeVideo = 1;
	private final int modePhoto = 2;
	/**
	 * 0 and 1 are video modes whose limits are maxDuration and squareMaxDuration; 2 is photo mode.
	 * Changed only while nothing is recorded.
	 */
	int recordMode = 1;
	private boolean useSystemCamera = false;
	/**
	 * Last rotation passed on from OrientationListener. slideBottomPanel also hands it to the
	 * audio helper.
	 */
	private int lastSentOrientation = 0;
	/**
	 * When true, finish() skips the curtain animation. It is set before finishing after a result
	 * from a launched activity.
	 */
	private boolean finishOnResult = false;
	/**
	 * Total milliseconds of finished clips. It grows in onRecordEnd, shrinks in deleteLastClip and
	 * is reset by clearClips and restartRecorder.
	 */
	int recordedTotal = 0;
	private Handler blinkHandler = new Handler();
	/**
	 * Only its parity matters. deleteLastClip alternates between highlighting the last clip and
	 * deleting it.
	 */
	int clipCounter = 0;
	private boolean countdownActive = false;
	/**
	 * Counts down from 5. Each tick shows the value before decrementing, so 5 down to 0 are
	 * displayed over about five seconds.
	 */
	private int countdownValue = 5;
	/**
	 * Created on the thread that builds the activity, so countdown ticks and StopRecordTask run
	 * there even when they are posted from a background thread.
	 */
	private Handler countdownHandler = new Handler();
	/**
	 * Result code matched in onActivityResult to forward an OK result and finish.
	 */
	private final int requestCodeEdit = 11;
	/**
	 * OSD overlay for the current recording. It is recreated by setupOsd on every recording start
	 * and stays null unless useOsdRecording is set and the SDK returns a builder.
	 */
	private OsdBuilder osdView = null;

	/** Stops the recording and restores the idle record button. */
	private Runnable enableButtonsRunnable = new Runnable() {
		@Override
		public final void run() {
			// The two panels have separate record buttons, so the visible panel picks the one to
			// re-enable. finishRecording clears the recording flag before the idle drawable is
			// shown.
			if (LiveCameraActivity.this.squarePanel.getVisibility() == View.VISIBLE) {
				LiveCameraActivity.this.recordButtonSquare.setEnabled(true);
				LiveCameraActivity.this.finishRecording();
				LiveCameraActivity.this.recordButtonSquare.setBackgroundResource(DrawableRes.btnRecordIdle);
			} else {
				LiveCameraActivity.this.recordButtonSquareAlt.setEnabled(true);
				LiveCameraActivity.this.finishRecording();
				LiveCameraActivity.this.recordButtonSquareAlt.setBackgroundResource(DrawableRes.btnRecordIdle);
			}
		}
	};

	/**
	 * Re-enables the record button of the visible panel and shows the recording drawable.
	 * cancelRecording only reads RecorderManager.getLiveDuration and, unlike finishRecording,
	 * leaves the recording flag as it is.
	 */
	private Runnable disableButtonsRunnable = new Runnable() {
		@Override
		public final void run() {
			if (LiveCameraActivity.this.squarePanel.getVisibility() == View.VISIBLE) {
				LiveCameraActivity.this.recordButtonSquare.setEnabled(true);
				LiveCameraActivity.this.cancelRecording();
				LiveCameraActivity.this.recordButtonSquare.setBackgroundResource(DrawableRes.btnRecording);
			} else {
				LiveCameraActivity.this.recordButtonSquareAlt.setEnabled(true);
				LiveCameraActivity.this.cancelRecording();
				LiveCameraActivity.this.recordButtonSquareAlt.setBackgroundResource(DrawableRes.btnRecording);
			}
		}
	};

	/** Blinks the recording indicator every 500 ms. */
	private Runnable blinkRunnable = new Runnable() {
		@Override
		public final void run() {
			// With squarePanel visible this blinks recordIndicatorPortrait, otherwise
			// recordIndicatorSquare, the same pairing the record listeners use. onCreate posts it
			// with no delay, so its first run comes after onCreate returns and the indicator
			// fields assigned after the post are set by then; onStop removes it.
			if (LiveCameraActivity.this.squarePanel.getVisibility() == View.VISIBLE) {
				if (LiveCameraActivity.this.recordIndicatorPortrait.isShown()) {
					LiveCameraActivity.this.recordIndicatorPortrait.setVisibility(View.GONE);
				} else {
					LiveCameraActivity.this.recordIndicatorPortrait.setVisibility(View.VISIBLE);
				}
				LiveCameraActivity.this.blinkHandler.postDelayed(LiveCameraActivity.this.blinkRunnable, 500L);
			} else {
				if (LiveCameraActivity.this.recordIndicatorSquare.isShown()) {
					LiveCameraActivity.this.recordIndicatorSquare.setVisibility(View.GONE);
				} else {
					LiveCameraActivity.this.recordIndicatorSquare.setVisibility(View.VISIBLE);
				}
				LiveCameraActivity.this.blinkHandler.postDelayed(LiveCameraActivity.this.blinkRunnable, 500L);
			}
		}
	};

	private View.OnClickListener modeClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View view) {
			// Left and Right select mode 1, LeftAlt and RightAlt mode 0, Center and CenterAlt mode
			// 2. The Alt buttons are the ones laid out when mirrorLayout is true, so each mode has
			// one button per layout.
			int id = view.getId();
			if (id == IdRes.modeButtonLeft) {
				LiveCameraActivity.this.recordMode = 1;
			} else if (id == IdRes.modeButtonRight) {
				LiveCameraActivity.this.recordMode = 1;
			} else if (id == IdRes.modeButtonLeftAlt) {
				LiveCameraActivity.this.recordMode = 0;
			} else if (id == IdRes.modeButtonRightAlt) {
				LiveCameraActivity.this.recordMode = 0;
			} else if (id == IdRes.modeButtonCenter) {
				LiveCameraActivity.this.recordMode = 2;
			} else if (id == IdRes.modeButtonCenterAlt) {
				LiveCameraActivity.this.recordMode = 2;
			}
			LiveCameraActivity.this.layoutModeButtons();
			// updateModeBackgrounds also derives photoMode, so it must follow the change of
			// recordMode.
			LiveCameraActivity.this.updateModeBackgrounds();
		}
	};

	/** Counts down once per second, then takes a photo or starts recording. */
	private Runnable countdownRunnable = new Runnable() {
		@Override
		public final void run() {
			// A tick after cancelCountdown finds countdownActive false and does nothing more. The
			// post-decrement shows the current value first, so the tick showing 0 is the one that
			// fires.
			if (LiveCameraActivity.this.countdownActive) {
				LiveCameraActivity.this.showCountdown(LiveCameraActivity.this.countdownValue);
				if (LiveCameraActivity.this.countdownValue-- <= 0) {
					LiveCameraActivity.this.cancelCountdown();
					// Locked on the activity, the same monitor the synchronized recorder methods
					// use. The screenshot size matches the recorder's video size for the visible
					// panel, 480x480 or 360x640.
					synchronized (LiveCameraActivity.this) {
						if (LiveCameraActivity.this.photoMode) {
							if (LiveCameraActivity.this.squarePanel.getVisibility() == View.VISIBLE) {
								RecorderManager.takeScreenshot(
										PathUtil.createFilePath(PathUtil.getTempDir(), "PIC", "jpg"), 480, 480, 50);
							} else {
								RecorderManager.takeScreenshot(
										PathUtil.createFilePath(PathUtil.getTempDir(), "PIC", "jpg"), 360, 640, 50);
							}
						} else {
							LiveCameraActivity.this.startRecording();
						}
					}
				} else {
					LiveCameraActivity.this.countdownHandler.postDelayed(LiveCameraActivity.this.countdownRunnable,
							1000L);
				}
			}
		}
	};

	/** Switches between the capture modes by gesture while nothing is recorded. */
	private GlTouchView.TouchCallback recordGestureListener = new GlTouchView.TouchCallback() {
		@Override
		public final void onPreviousMode() {
			// Gestures change the mode only when recording is enabled, nothing is recording and no
			// clip exists, so clips never mix modes. Mode 0 is gated by hideBackCamera, mode 1 by
			// hideFrontCamera and mode 2 by hideSwitchCamera. A hidden neighbour is skipped, or
			// the gesture is ignored if no mode is left on that side.
			if (LiveCameraActivity.this.recordingEnabled && !LiveCameraActivity.this.recording
					&& LiveCameraActivity.this.clips.size() == 0) {
				// Mode 1 goes back to mode 0. Mode 2 goes back to mode 1, or to mode 0 when mode 1
				// is hidden. Mode 0 has no previous mode and stays.
				if (LiveCameraActivity.this.recordMode == 1) {
					if (LiveCameraActivity.this.hideBackCamera) {
						return;
					}
					LiveCameraActivity.this.recordMode = 0;
				} else if (LiveCameraActivity.this.recordMode == 2) {
					if (LiveCameraActivity.this.hideFrontCamera) {
						if (LiveCameraActivity.this.hideBackCamera) {
							return;
						}
						LiveCameraActivity.this.recordMode = 0;
					} else {
						LiveCameraActivity.this.recordMode = 1;
					}
				}
				LiveCameraActivity.this.layoutModeButtons();
				LiveCameraActivity.this.updateModeBackgrounds();
			}
		}

		@Override
		public final void onNextMode() {
			if (LiveCameraActivity.this.recordingEnabled && !LiveCameraActivity.this.recording
					&& LiveCameraActivity.this.clips.size() == 0) {
				// Mode 1 goes forward to mode 2. Mode 0 goes to mode 1, or to mode 2 when mode 1
				// is hidden. Mode 2 stays.
				if (LiveCameraActivity.this.recordMode == 1) {
					if (LiveCameraActivity.this.hideSwitchCamera) {
						return;
					}
					LiveCameraActivity.this.recordMode = 2;
				} else if (LiveCameraActivity.this.recordMode == 0) {
					if (LiveCameraActivity.this.hideFrontCamera) {
						if (LiveCameraActivity.this.hideSwitchCamera) {
							return;
						}
						LiveCameraActivity.this.recordMode = 2;
					} else {
						LiveCameraActivity.this.recordMode = 1;
					}
				}
				LiveCameraActivity.this.layoutModeButtons();
				LiveCameraActivity.this.updateModeBackgrounds();
			}
		}

		@Override
		public final void onSingleTap() {
			// A height over 100 px means the bottom panel is open, so a tap closes it.
			// RecorderManager.finishRecord is called on every tap either way.
			if (LiveCameraActivity.this.bottomPanel != null && LiveCameraActivity.this.bottomPanel.getHeight() > 100) {
				LiveCameraActivity.this.slideBottomPanel();
			}
			RecorderManager.finishRecord();
		}
	};

	/**
	 * Result code 10 tells the caller the recording was handed to the host instead of returned in
	 * an intent.
	 */
	void exitWithResult() {
		setResult(10);
		finish();
	}

	/** With skipEditor the saved recording goes to the host's EditorListener instead of the editor. */
	void afterExport() {
		EventDispatcher.getInstance().postCode2(this, currentVideoPath);
		exitWithResult();
	}

	/** First call marks the last clip, the next one deletes it. */
	void deleteLastClip() {
		// The duration limit of the current mode chooses both the delete behaviour and the text
		// format: maxDuration for mode 0, squareMaxDuration for mode 1 and 0 for photo mode.
		int totalWidth = 0;
		int limit;
		if (recordMode == 0) {
			limit = maxDuration;
		} else if (recordMode == 1) {
			limit = squareMaxDuration;
		} else {
			limit = 0;
		}
		if (squarePanel.getVisibility() == View.VISIBLE) {
			// The parity of clipCounter decides the action. With a non-zero limit, an even counter
			// only highlights the newest clip's bar and an odd counter deletes it. With a limit
			// of 0 (photo mode, or mode 1 with no squareMaxDuration), every call deletes. The
			// counter rises on every call either way.
			if (limit != 0 && clipCounter % 2 == 0) {
				// The second-to-last child is the newest clip's bar, because every finished clip
				// is followed by a 1 dp divider added in onRecordEnd.
				if (progressBarSquare.getChildCount() > 1) {
					((ImageView) progressBarSquare.getChildAt(progressBarSquare.getChildCount() - 2))
							.setBackgroundColor(getResources().getColor(ColorRes.clipSelected));
				}
			} else {
				if (progressBarSquare.getChildCount() > 1) {
					// Removes the trailing divider and then the clip's bar, the two views each
					// clip adds to the bar.
					progressBarSquare.removeViewAt(progressBarSquare.getChildCount() - 1);
					progressBarSquare.removeViewAt(progressBarSquare.getChildCount() - 1);
				}
				if (clips.size() > 0) {
					MediaObject clip = clips.remove(clips.size() - 1);
					recordedTotal -= clip.getDuration();
					if (limit != 0) {
						durationTextSquare.setText(ToastUtil.formatDuration(recordedTotal, false, true));
					} else {
						durationTextSquare.setText(ToastUtil.formatDuration(recordedTotal, true, false));
					}
					FileUtil.deleteFile(clip.getPath());
				}
				// Rebuilds totalClipsWidth from what is left. Example: bars of 217 px and 108 px
				// with two dividers of 3 px each sum to 331 px, and a child not yet laid out
				// counts as 1 dp.
				for (int i = 0; i < progressBarSquare.getChildCount(); i++) {
					int width = progressBarSquare.getChildAt(i).getWidth();
					if (width == 0) {
						width = DeviceInfo.dpToPx(1.0F);
					}
					totalWidth += width;
				}
				totalClipsWidth = totalWidth;
				// The button state is refreshed 100 ms later, posted on the square panel's delete
				// button.
				recordButtonSquareMain.postDelayed(new SquareButtonStateRunnable(this), 100L);
			}
			clipCounter++;
		} else {
			if (limit != 0 && clipCounter % 2 == 0) {
				if (progressBarPortrait.getChildCount() > 1) {
					((ImageView) progressBarPortrait.getChildAt(progressBarPortrait.getChildCount() - 2))
							.setBackgroundColor(getResources().getColor(ColorRes.clipSelected));
				}
			} else {
				if (progressBarPortrait.getChildCount() > 1) {
					progressBarPortrait.removeViewAt(progressBarPortrait.getChildCount() - 1);
					progressBarPortrait.removeViewAt(progressBarPortrait.getChildCount() - 1);
				}
				if (clips.size() > 0) {
					MediaObject clip = clips.remove(clips.size() - 1);
					recordedTotal -= clip.getDuration();
					if (limit != 0) {
						durationTextPortrait.setText(ToastUtil.formatDuration(recordedTotal, false, true));
					} else {
						durationTextPortrait.setText(ToastUtil.formatDuration(recordedTotal, true, false));
					}
					FileUtil.deleteFile(clip.getPath());
				}
				for (int i = 0; i < progressBarPortrait.getChildCount(); i++) {
					int width = progressBarPortrait.getChildAt(i).getWidth();
					if (width == 0) {
						width = DeviceInfo.dpToPx(1.0F);
					}
					totalWidth += width;
				}
				totalClipsWidth = totalWidth;
				// Same steps as the square branch, using progressBarPortrait, durationTextPortrait
				// and recordButtonPortrait.
				recordButtonPortrait.postDelayed(new PortraitButtonStateRunnable(this), 100L);
			}
			clipCounter++;
		}
		// Once the last clip is gone, the panel-switch buttons become usable again.
		updateThumbnailVisibility();
	}

	/**
	 * Only acts in camera mode. enable is the inverse of the current audio-recording state, read
	 * from the audio helper on high-performance devices using audio control and from
	 * RecorderManager otherwise. Example: audio on gives enable false, which is stored in
	 * ContextHolder and flashOn and passed to setLowDeviceMode.
	 */
	void toggleFlashOn() {
		boolean enable = true;
		if (RecorderManager.isCameraMode()) {
			if (DeviceInfo.isHighPerformance() && useAudioControl) {
				if (audioControlHelper.isAudioRecording()) {
					enable = false;
				}
				ContextHolder.setFlashOn(enable);
				flashOn = enable;
				audioControlHelper.setLowDeviceMode(enable);
			} else {
				if (RecorderManager.isAudioRecording()) {
					enable = false;
				}
				ContextHolder.setFlashOn(enable);
				flashOn = enable;
				RecorderManager.setLowDeviceMode(enable);
			}
		}
		// Refreshes the icon from the new audio state even when camera mode was off and nothing
		// changed.
		updateCameraIcons();
	}

	/**
	 * Registers a finished video with MediaStore using raw column names. duration, width and
	 * height are stored as given, with no check.
	 */
	void insertVideoToGallery(String path, int duration, int width, int height) {
		ContentValues values = new ContentValues();
		values.put("title", getString(StringRes.videoTitle));
		values.put("mime_type", "video/mp4");
		values.put("_data", path);
		values.put("artist", getString(StringRes.appName));
		values.put("datetaken", String.valueOf(System.currentTimeMillis()));
		values.put("description", getString(StringRes.appName));
		values.put("duration", Integer.valueOf(duration));
		values.put("width", Integer.valueOf(width));
		values.put("height", Integer.valueOf(height));
		getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Any custom recorder left from an earlier clip is detached first. A fresh OSD overlay is
	 * installed only when OSD recording is on and the SDK returns a builder, and it starts in the
	 * header state.
	 */
	private void setupOsd(boolean mirror) {
		if (RecorderManager.hasCustomRecorder()) {
			RecorderManager.setCustomRecorder((OsdOverlay) null);
		}
		if (useOsdRecording) {
			osdView = XpkSdk.createOsdBuilder(this, mirror);
			if (osdView != null) {
				osdView.setOSDState(OsdBuilder.RecordState.header);
				RecorderManager.setCustomRecorder(osdView);
			}
		}
	}

	/**
	 * Adds a 1 dp black divider after a finished clip, to the progress bar of whichever panel is
	 * visible.
	 */
	private void addClipDivider() {
		ImageView divider = new ImageView(this);
		divider.setBackgroundColor(Color.BLACK);
		divider.setLayoutParams(new LinearLayout.LayoutParams(DeviceInfo.dpToPx(this, 1.0F),
				LinearLayout.LayoutParams.MATCH_PARENT));
		if (squarePanel.getVisibility() == View.VISIBLE) {
			progressBarSquare.addView(divider);
		} else {
			progressBarPortrait.addView(divider);
		}
	}

	/**
	 * Each new clip starts as a 1 dp bar in the recording colour. onRecordProgress widens it and
	 * onRecordEnd sets its final width.
	 */
	private void addRecordingBar() {
		ImageView bar = new ImageView(this);
		bar.setBackgroundColor(getResources().getColor(ColorRes.clipRecording));
		bar.setLayoutParams(new LinearLayout.LayoutParams(DeviceInfo.dpToPx(this, 1.0F),
				LinearLayout.LayoutParams.MATCH_PARENT));
		if (squarePanel.getVisibility() == View.VISIBLE) {
			progressBarSquare.addView(bar);
		} else {
			progressBarPortrait.addView(bar);
		}
	}

	/**
	 * Broadcasts an intent whose action is the tag and then hands the UI work to
	 * RecordErrorRunnable through runOnUiThread, so it runs on the UI thread whatever thread calls
	 * this.
	 */
	private void onRecordError() {
		Intent intent = new Intent();
		intent.setAction(tag);
		sendBroadcast(intent);
		Log.e(tag, "onError called!");
		runOnUiThread(new RecordErrorRunnable(this));
	}

	/**
	 * Like toggleFlashOn, but it applies the stored flashOn value without inverting it. It runs
	 * when the camera reports state 1, so a restart keeps the earlier choice.
	 */
	private void applyFlashState() {
		if (RecorderManager.isCameraMode()) {
			if (DeviceInfo.isHighPerformance() && useAudioControl) {
				ContextHolder.setFlashOn(flashOn);
				audioControlHelper.setLowDeviceMode(flashOn);
			} else {
				ContextHolder.setFlashOn(flashOn);
				RecorderManager.setLowDeviceMode(flashOn);
			}
		}
		updateCameraIcons();
	}

	/**
	 * The adapter is created once and reused across camera restarts. The item listener and the log
	 * list are bound again on every call, and item 0 is selected.
	 */
	private void setupCameraList() {
		if (cameraListAdapter == null) {
			cameraListAdapter = new CameraListAdapter(this);
		}
		effectList.setOnItemSelectedListener(new EffectItemListener(this));
		List<String> logs = RecorderManager.getLogs();
		cameraListAdapter.bind(effectList, logs);
		effectList.selectItem(0);
	}

	/**
	 * Opens the curtain at most once per camera start. An error dialog still showing from an
	 * earlier camera error is dismissed first.
	 */
	private void openCurtain() {
		if (!curtainAnimating) {
			if (errorDialog != null) {
				errorDialog.dismiss();
				errorDialog = null;
			}
			Animation topAnimation = AnimationUtils.loadAnimation(this, AnimRes.curtainOpenTop);
			topAnimation.setFillAfter(true);
			Animation bottomAnimation = AnimationUtils.loadAnimation(this, AnimRes.curtainOpenBottom);
			bottomAnimation.setFillAfter(true);
			topCurtain.startAnimation(topAnimation);
			bottomCurtain.startAnimation(bottomAnimation);
			curtainAnimating = true;
		}
	}

	/**
	 * Sends the started or stopped state to DurationVisibilityRunnable on the UI thread.
	 */
	private void postRecordState(Boolean started) {
		runOnUiThread(new DurationVisibilityRunnable(this, started));
	}

	/**
	 * Adds the file to the gallery only when insertMediaStore is set, the file exists and is not
	 * empty, and RecorderManager.queryGalleryId finds no entry yet, so a clip is never added
	 * twice.
	 */
	void addToGalleryIfNeeded(String path) {
		if (insertMediaStore && !TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists() && file.length() > 0L && RecorderManager.queryGalleryId(path) <= 0) {
				RecorderManager.addToGallery(path);
			}
		}
	}

	/**
	 * The whole image is decoded only to read its width and height for the MediaStore row. The
	 * new-picture broadcast is sent only when the insert returns a URI, and a failed insert shows
	 * a failure message instead of throwing.
	 */
	private void savePhotoToGallery(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		ContentValues values = new ContentValues();
		File file = new File(path);
		values.put("title", "title");
		values.put("_display_name", file.getName());
		values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
		values.put("mime_type", "image/jpeg");
		values.put("orientation", Integer.valueOf(0));
		values.put("_data", path);
		values.put("width", Integer.valueOf(bitmap.getWidth()));
		values.put("height", Integer.valueOf(bitmap.getHeight()));
		try {
			Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (uri != null) {
				sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
			}
			DialogHelper.showMessage(this, "", getString(StringRes.photoSaved), 0);
		} catch (Exception e) {
			DialogHelper.showMessage(this, "", getString(StringRes.photoSaveFailed), 0);
		}
	}

	/**
	 * Updates the countdown text view with the current value.
	 */
	private void showCountdown(int value) {
		setViewText(IdRes.countdownText, "" + value);
	}

	/**
	 * Empties the clip list and the visible panel's bar and total. The clip files stay on disk,
	 * and currentVideoPath becomes an empty string rather than null.
	 */
	void clearClips() {
		currentVideoPath = "";
		if (squarePanel.getVisibility() == View.VISIBLE) {
			progressBarSquare.removeAllViews();
			clips.clear();
			recordedTotal = 0;
			durationTextSquare.setText(ToastUtil.formatDuration(recordedTotal, true, false));
			totalClipsWidth = 0;
			recordButtonSquareMain.postDelayed(new SquareButtonStateRunnable(this), 100L);
		} else {
			progressBarPortrait.removeAllViews();
			clips.clear();
			recordedTotal = 0;
			durationTextPortrait.setText(ToastUtil.formatDuration(recordedTotal, false, true));
			totalClipsWidth = 0;
			recordButtonPortrait.postDelayed(new PortraitButtonStateRunnable(this), 100L);
		}
		updateThumbnailVisibility();
	}

	/**
	 * The overlay moves from header to recording once the recorded time reaches minRecordMs and
	 * never leaves the end state. Example: with minRecordMs 1000, time 800 leaves the header and
	 * time 1200 switches to recording and stores 1200.
	 */
	private void updateOsdTime(int recorderTime) {
		if (osdView != null && recorderTime >= minRecordMs && osdView.mState != OsdBuilder.RecordState.end) {
			if (osdView.mState != OsdBuilder.RecordState.recording) {
				osdView.setOSDState(OsdBuilder.RecordState.recording);
			}
			osdView.recorderTime = recorderTime;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The flash choice is kept in ContextHolder, so a new instance starts with the last
		// choice.
		flashOn = ContextHolder.isFlashOn();
		this.squareRecordListener = new SquareRecordListener();
		this.portraitRecordListener = new PortraitRecordListener();
		this.editAction = this.getIntent().getBooleanExtra("action_to_edit", false);
		this.editCameraWay = this.getIntent().getBooleanExtra("edit_camera_way", false);
		this.albumFormatType = this.getIntent().getIntExtra("album_format_type", -1);
		this.cameraConfig = XpkSdk.getConfig().getCameraConfiguration();
		this.useSystemCamera = this.cameraConfig.useSystemCamera;
		// Clears listeners a previous screen may have left on the shared RecorderManager.
		RecorderManager.setRecordListener((AudioDataListener) null);
		RecorderManager.setLiveListener((IndexMapper) null);
		RecorderManager.setEncryptEnabled(false);
		// Durations are configured in seconds and kept in milliseconds. Example: squareMaxDuration
		// 10 becomes 10000.
		this.squareMaxDuration = this.cameraConfig.squareMaxDuration * 1000;
		this.portraitMinDuration = this.cameraConfig.portraitMinDuration * 1000;
		this.maxDuration = this.cameraConfig.maxDuration * 1000;
		if (this.maxDuration == 0) {
			this.maxDuration = 15 * 1000;
		}
		this.minDuration = this.cameraConfig.minDuration * 1000;
		this.launchMode = this.cameraConfig.launchMode;
		this.skipEditor = this.cameraConfig.skipEditor;
		this.saveToGallery = this.cameraConfig.saveToGallery;
		this.useOsdRecording = this.cameraConfig.useOsd;
		// OSD header and tail lengths are clamped to 0..2000 ms. Example: 2.5 s gives 2500, which
		// becomes 2000; a negative value becomes 0.
		this.minRecordMs = Math.max(0, Math.min(2000, (int) (this.cameraConfig.osdHeaderDuration * 1000.0F)));
		this.maxRecordMs = Math.max(0, Math.min(2000, (int) (this.cameraConfig.osdEndDuration * 1000.0F)));
		this.recordTimeLimit = this.maxRecordMs;
		this.hideDeleteButtons = !this.cameraConfig.showDeleteButtons;
		this.insertMediaStore = this.cameraConfig.insertMediaStore;
		this.useAudioControl = this.cameraConfig.useAudioControl;
		byte[] roomName = cameraConfig.roomName;
		this.hideBackCamera = cameraConfig.hideBackCamera;
		this.hideFrontCamera = cameraConfig.hideFrontCamera;
		this.hideSwitchCamera = cameraConfig.hideSwitchCamera;
		// The default mode is 1. Hiding mode 1 starts in mode 0, and hiding mode 0 as well starts
		// in photo mode 2.
		if (this.hideFrontCamera) {
			this.recordMode = 0;
			if (this.hideBackCamera) {
				this.recordMode = 2;
			}
		}
		// The edit-camera flow always goes through the editor path and hides the delete buttons.
		if (this.editCameraWay) {
			this.skipEditor = false;
			this.hideDeleteButtons = true;
		}
		pageName = getString(StringRes.pageCamera);
		this.setContentView(LayoutRes.liveCamera);
		this.orientationListener = new OrientationListener(this);
		// When the navigation bar is shown again, the overlay from showRecordingHint is hidden.
		if (DeviceInfo.isSystemUiSupported()) {
			ToastUtil.getDecorView(this).setOnSystemUiVisibilityChangeListener(
					new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public final void onSystemUiVisibilityChange(int visibility) {
							if (visibility != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
								LiveCameraActivity.this.overlayLayout.setVisibility(View.GONE);
							}
						}
					});
		}
		((TextView) this.findViewById(IdRes.modeLabelRightAlt)).setText(this.getString(StringRes.durationSeconds,
				Integer.valueOf(this.maxDuration / 1000)));
		((TextView) this.findViewById(IdRes.modeLabelLeftAlt)).setText(this.getString(StringRes.durationSeconds,
				Integer.valueOf(this.maxDuration / 1000)));
		this.topCurtain = (ImageView) this.findViewById(IdRes.topCurtain);
		this.bottomCurtain = (ImageView) this.findViewById(IdRes.bottomCurtain);
		this.modeBarLayout = (RotateRelativeLayout) this.findViewById(IdRes.modeBar);
		this.recordButtonSquareAlt = (Button) findViewById(IdRes.recordButtonAlt);
		// Each panel has its own record button with its own touch listener: recordButtonSquareAlt
		// here and recordButtonSquare further down.
		this.recordButtonSquareAlt.setOnTouchListener(new PortraitCaptureTouchListener(this));
		this.recordOptionsLayout = (RelativeLayout) this.findViewById(IdRes.recordOptions);
		this.landscapeLeftBar = (LinearLayout) this.findViewById(IdRes.landscapeLeftBar);
		this.landscapeRightBar = (LinearLayout) this.findViewById(IdRes.landscapeRightBar);
		this.portraitFlashButton = (RotateImageView) this.findViewById(IdRes.portraitFlashButton);
		this.portraitFlashButton.setOnClickListener(new FlashClickListener(this));
		this.bottomPanel = (RotateRelativeLayout) this.findViewById(IdRes.bottomPanel);
		this.rightControlLayout = (RotateRelativeLayout) this.findViewById(IdRes.rightControlLayout);
		this.deleteButtonPortrait = (ExtButton) findViewById(IdRes.deleteButtonPortrait);
		if (this.hideDeleteButtons) {
			this.deleteButtonPortrait.setVisibility(View.GONE);
		}
		this.deleteButtonPortrait.setOnClickListener(new SlideOrDeleteClickListener(this));
		this.sideNavLayout = (RotateRelativeLayout) this.findViewById(IdRes.sideNav);
		this.rightPanel = (RotateRelativeLayout) this.findViewById(IdRes.rightPanel);
		this.effectList = (HorizontalListViewCamera) this.findViewById(IdRes.effectList);
		this.topBar = (RelativeLayout) this.findViewById(IdRes.topBar);
		this.closeButton = (ExtButton) this.findViewById(IdRes.modeIndicatorCenter);
		this.squareModeButton = (RotateImageView) this.findViewById(IdRes.squareModeButton);
		this.squareModeButton.setOnClickListener(new CameraBackClickListener(this));
		this.moreButton = (RotateImageView) this.findViewById(IdRes.moreButton);
		this.moreButton.setOnClickListener(new SlideBottomPanelClickListener(this));
		this.thumbnailImage = (ImageView) this.findViewById(IdRes.thumbnailImage);
		this.thumbnailImage.setOnClickListener(new HideThumbnailClickListener(this));
		this.effectToggleButton = (RotateImageView) this.findViewById(IdRes.effectToggleButton);
		this.effectToggleButton.setOnClickListener(new RecordingHintClickListener(this));
		this.filterToggleButton = (RotateImageView) this.findViewById(IdRes.filterToggleButton);
		this.filterToggleButton.setOnClickListener(new RecordingHintClickListener(this));
		this.leftControlPanel = (RotateRelativeLayout) this.findViewById(IdRes.leftControlPanel);
		this.stopButtonPortrait = (ExtButton) this.findViewById(IdRes.stopButtonPortrait);
		this.stopButtonPortrait.setOnClickListener(new RecordClickListener(this));
		this.lockButton = (RotateImageView) this.findViewById(IdRes.lockButton);
		this.lockButton.setOnClickListener(new NoopClickListener(this));
		this.overlayLayout = (FrameLayout) this.findViewById(IdRes.overlayLayout);
		this.gestureDetector = new GestureDetector(this, new DoubleTapGestureListener(this));
		this.overlayLayout.setOnTouchListener(new GestureTouchListener(this));
		this.durationTextPortrait = (TextView) this.findViewById(IdRes.durationTextPortrait);
		// cameraUnavailable is read again in updateRecordingUi, where it allows the stop button
		// while recording.
		if (!ToastUtil.isSupported()) {
			this.cameraUnavailable = true;
			ToastUtil.setSupported(false);
		} else {
			ToastUtil.setSupported(true);
		}
		this.squarePreviewContainer = (RelativeLayout) this.findViewById(IdRes.squarePreviewContainer);
		this.flashButton = (RotateImageView) this.findViewById(IdRes.flashButton);
		this.flashButton.setOnClickListener(new FlashClickListener(this));
		this.squareTouchView = (GlTouchView) this.findViewById(IdRes.squareTouchView);
		this.squareTouchView.setTouchCallback(recordGestureListener);
		this.squareGestureListener = new TouchGestureListener(this);
		this.squareTouchView.setCameraListener(this.squareGestureListener);
		this.cameraToggleButton = (RotateImageView) this.findViewById(IdRes.cameraToggleButton);
		this.cameraToggleButton.setOnClickListener(new CountdownClickListener(this));
		this.filterButton = (RotateImageView) this.findViewById(IdRes.filterButton);
		this.filterButton.setOnClickListener(new SlideBottomPanelClickListener(this));
		this.shutterBarLeft = (RelativeLayout) this.findViewById(IdRes.shutterBarLeft);
		this.shutterBarRight = (RelativeLayout) this.findViewById(IdRes.shutterBarRight);
		this.shutterBarLeft.setVisibility(View.VISIBLE);
		this.shutterBarRight.setVisibility(View.VISIBLE);
		this.modeButtonLeft = (RotateRelativeLayout) this.findViewById(IdRes.modeButtonLeft);
		this.modeButtonRight = (RotateRelativeLayout) this.findViewById(IdRes.modeButtonRight);
		this.modeButtonLeftAlt = (RotateRelativeLayout) this.findViewById(IdRes.modeButtonLeftAlt);
		this.modeButtonRightAlt = (RotateRelativeLayout) this.findViewById(IdRes.modeButtonRightAlt);
		this.modeButtonCenter = (RotateRelativeLayout) this.findViewById(IdRes.modeButtonCenter);
		this.modeButtonCenterAlt = (RotateRelativeLayout) this.findViewById(IdRes.modeButtonCenterAlt);
		this.modeButtonLeft.setOnClickListener(this.modeClickListener);
		this.modeButtonRight.setOnClickListener(this.modeClickListener);
		this.modeButtonLeftAlt.setOnClickListener(this.modeClickListener);
		this.modeButtonRightAlt.setOnClickListener(this.modeClickListener);
		this.modeButtonCenter.setOnClickListener(this.modeClickListener);
		this.modeButtonCenterAlt.setOnClickListener(this.modeClickListener);
		this.squarePanel = (RelativeLayout) this.findViewById(IdRes.squarePanel);
		this.portraitPanel = (RelativeLayout) this.findViewById(IdRes.portraitPanel);
		this.leftIndicator = (RelativeLayout) this.findViewById(IdRes.leftIndicator);
		this.rightIndicator = (RelativeLayout) this.findViewById(IdRes.rightIndicator);
		// The duration indicators show for mode 0, for mode 1 only with a mode-1 limit, and never
		// for photo mode.
		if (this.recordMode == 1) {
			if (this.squareMaxDuration != 0) {
				this.leftIndicator.setVisibility(View.VISIBLE);
			} else {
				this.leftIndicator.setVisibility(View.INVISIBLE);
			}
			if (this.squareMaxDuration != 0) {
				this.rightIndicator.setVisibility(View.VISIBLE);
			} else {
				this.rightIndicator.setVisibility(View.INVISIBLE);
			}
		} else if (this.recordMode == 0) {
			this.leftIndicator.setVisibility(View.VISIBLE);
			this.rightIndicator.setVisibility(View.VISIBLE);
		} else {
			this.leftIndicator.setVisibility(View.INVISIBLE);
			this.rightIndicator.setVisibility(View.INVISIBLE);
		}
		this.photoButtonSecondary = (RotateImageView) this.findViewById(IdRes.photoButtonSecondary);
		this.photoButtonSecondary.setOnClickListener(new PreviewModeClickListener(this));
		this.switchButton = (RotateImageView) findViewById(IdRes.switchButton);
		this.switchButton.setOnClickListener(new PreviewModeClickListener(this));
		this.displayWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		// The blink loop starts here and keeps reposting itself until onStop.
		this.blinkHandler.postDelayed(this.blinkRunnable, 0L);
		this.recordIndicatorSquare = (ImageView) findViewById(IdRes.recordIndicatorSquare);
		this.recordIndicatorPortrait = (ImageView) this.findViewById(IdRes.recordIndicatorPortrait);
		this.progressBarPortrait = (LinearLayout) this.findViewById(IdRes.progressBarPortrait);
		this.progressBarSquare = (LinearLayout) this.findViewById(IdRes.progressBarSquare);
		this.recordButtonPortrait = (ExtButton) findViewById(IdRes.recordButtonPortrait);
		// With delete buttons hidden, recordButtonPortrait is GONE and recordButtonSquareMain is
		// INVISIBLE, so the square layout keeps the space.
		if (this.hideDeleteButtons) {
			this.recordButtonPortrait.setVisibility(View.GONE);
		}
		this.recordButtonPortrait.init();
		this.recordButtonPortrait.setOnClickListener(new SlideOrDeleteClickListener(this));
		this.recordButtonSquareMain = (ExtButton) this.findViewById(IdRes.recordButtonSquareMain);
		if (this.hideDeleteButtons) {
			this.recordButtonSquareMain.setVisibility(View.INVISIBLE);
		}
		this.recordButtonSquareMain.init();
		this.recordButtonSquareMain.setOnClickListener(new SlideOrDeleteClickListener(this));
		this.recordButtonSquare = (Button) findViewById(IdRes.recordButton);
		this.recordButtonSquare.setOnTouchListener(new SquareCaptureTouchListener(this));
		this.squareFlashToggleButton = (RotateImageView) this.findViewById(IdRes.squareFlashToggleButton);
		this.squareFlashToggleButton.setOnClickListener(new FlashClickListener(this));
		this.portraitModeButton = (RotateImageView) this.findViewById(IdRes.portraitModeButton);
		this.portraitModeButton.setOnClickListener(new CameraBackClickListener(this));
		this.stopButtonSquare = (Button) this.findViewById(IdRes.stopButtonSquare);
		this.stopButtonSquare.setOnClickListener(new RecordClickListener(this));
		this.durationTextSquare = (TextView) this.findViewById(IdRes.durationTextSquare);
		this.previewFrame = (PreviewFrameLayout) this.findViewById(IdRes.previewFrame);
		// The preview frame is forced to a 1:1 aspect ratio.
		this.previewFrame.setAspectRatio(1.0);
		this.portraitPreviewContainer = (RelativeLayout) this.findViewById(IdRes.portraitPreviewContainer);
		this.squareFlashButton = (RotateImageView) this.findViewById(IdRes.squareFlashButton);
		this.squareFlashButton.setOnClickListener(new SquareFlashClickListener(this));
		this.portraitTouchView = (GlTouchView) this.findViewById(IdRes.portraitTouchView);
		this.portraitTouchView.setTouchCallback(recordGestureListener);
		this.portraitGestureListener = new TouchGestureListener(this);
		this.portraitTouchView.setCameraListener(this.portraitGestureListener);
		this.shutterButton = (RotateImageView) this.findViewById(IdRes.shutterButton);
		this.shutterButton.setOnClickListener(new CountdownClickListener(this));
		this.thumbnailButton = (RotateImageView) this.findViewById(IdRes.thumbnailButton);
		this.thumbnailButton.setOnClickListener(new SlideBottomPanelClickListener(this));
		this.effectButton = (RotateImageView) this.findViewById(IdRes.effectButton);
		this.effectButton.setOnClickListener(new SlideBottomPanelClickListener(this));
		this.filterButtonSecondary = (RotateImageView) this.findViewById(IdRes.filterButtonSecondary);
		this.filterButtonSecondary.setOnClickListener(new RecordingHintClickListener(this));
		this.zoomButtonSecondary = (RotateImageView) this.findViewById(IdRes.zoomButtonSecondary);
		this.zoomButtonSecondary.setOnClickListener(new RecordingHintClickListener(this));
		this.settingsButton = (RotateImageView) this.findViewById(IdRes.settingsButton);
		this.settingsButton.setOnClickListener(new CameraSwitchClickListener(this));
		this.zoomButton = (RotateImageView) this.findViewById(IdRes.zoomButton);
		this.zoomButton.setOnClickListener(new NoopClickListener(this));
		this.lightButton = (RotateImageView) this.findViewById(IdRes.lightButton);
		this.lightButton.setOnClickListener(new FlashClickListener(this));
		this.flashToggleButton = (RotateImageView) this.findViewById(IdRes.flashToggleButton);
		this.flashToggleButton.setOnClickListener(new CameraSwitchClickListener(this));
		this.muteButton = (RotateImageView) this.findViewById(IdRes.muteButton);
		this.muteButton.setOnClickListener(new NoopClickListener(this));
		// These run while mirrorLayout still has its default false. restartRecorder below reaches
		// startSquareMode or startPortraitMode, which lay out the mode buttons again for the
		// chosen panel.
		updateAlphaIcons();
		layoutModeButtons();
		updateModeBackgrounds();
		updateThumbnailVisibility();
		// launchMode 0 and the edit-camera flow open portraitPanel. 1 opens squarePanel, 2 opens
		// squarePanel without photoButtonSecondary, and 3 opens portraitPanel without
		// switchButton. Other values leave both panels as the layout defines them.
		if (editCameraWay) {
			this.squarePanel.setVisibility(View.INVISIBLE);
			this.portraitPanel.setVisibility(View.VISIBLE);
			this.mirrorLayout = false;
		} else if (this.launchMode == 0) {
			this.squarePanel.setVisibility(View.INVISIBLE);
			this.portraitPanel.setVisibility(View.VISIBLE);
			this.mirrorLayout = false;
		} else if (this.launchMode == 1) {
			this.portraitPanel.setVisibility(View.INVISIBLE);
			this.squarePanel.setVisibility(View.VISIBLE);
			this.mirrorLayout = true;
		} else if (this.launchMode == 2) {
			this.portraitPanel.setVisibility(View.INVISIBLE);
			this.squarePanel.setVisibility(View.VISIBLE);
			this.photoButtonSecondary.setVisibility(View.GONE);
			this.mirrorLayout = true;
		} else if (this.launchMode == 3) {
			this.portraitPanel.setVisibility(View.VISIBLE);
			this.squarePanel.setVisibility(View.INVISIBLE);
			this.switchButton.setVisibility(View.GONE);
			this.mirrorLayout = false;
		}
		// Must run after the panel is chosen, because it reads squarePanel's visibility to pick
		// the video size and preview.
		restartRecorder();
		layoutForOrientation(0);
		if (editCameraWay) {
			// Reaches photo mode by the same path as a forward gesture. From mode 1 this gives
			// mode 2 unless mode 2 is hidden. From mode 0 it gives mode 1, or mode 2 if mode 1 is
			// hidden.
			this.openPhotoModeDefault = getIntent().getBooleanExtra("default_open_photo_mode", false);
			if (this.openPhotoModeDefault) {
				this.recordGestureListener.onNextMode();
			}
		}
		// On devices that are not high-performance, the panel and camera switch buttons are
		// removed.
		if (!DeviceInfo.isHighPerformance()) {
			this.switchButton.setVisibility(View.GONE);
			this.settingsButton.setVisibility(View.GONE);
			this.flashToggleButton.setVisibility(View.GONE);
		}
		// The roomName bytes reach the helper only when audio control is on; otherwise it gets
		// null.
		audioControlHelper = new AudioControlHelper((RadioGroup) findViewById(IdRes.audioRadioGroup),
				this.effectList, findViewById(IdRes.audioPanel), !this.useAudioControl ? null : roomName,
				XpkSdk.getConfig().getFaceuConfig(), (LinearLayout) findViewById(IdRes.audioBarLeft),
				(LinearLayout) findViewById(IdRes.audioBarRight));
		// The helper is started only on high-performance devices with audio control, the same
		// condition that routes flash and audio through it elsewhere.
		if (DeviceInfo.isHighPerformance() && useAudioControl) {
			this.audioControlHelper.start();
		}
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Every request is replaced by 1, the portrait constant. Rotation is shown by turning the
		// controls in applyOrientation instead.
		super.setRequestedOrientation(1);
	}

	/**
	 * Lays out the mode buttons and sets photoMode before the camera is attached. The previous
	 * recorder is released and any custom OSD recorder is cleared, so the new preview starts
	 * without old state.
	 */
	private void startSquareMode() {
		layoutModeButtons();
		updateModeBackgrounds();
		RecorderManager.release();
		if (RecorderManager.hasCustomRecorder()) {
			RecorderManager.setCustomRecorder((OsdOverlay) null);
		}
		// Binds squarePreviewContainer to squareRecordListener and squareGestureListener.
		// restartRecorder calls this when portraitPanel is the visible one.
		RecorderManager.attachView(squarePreviewContainer, squareRecordListener);
		RecorderManager.setOverlay(squareGestureListener);
		RecorderManager.setMute(cameraConfig.mute);
	}

	/**
	 * Same sequence for portraitPreviewContainer and portraitRecordListener. It is used when
	 * squarePanel is visible, and it clears the custom recorder without checking first.
	 */
	private void startPortraitMode() {
		layoutModeButtons();
		updateModeBackgrounds();
		RecorderManager.release();
		RecorderManager.setCustomRecorder((OsdOverlay) null);
		RecorderManager.attachView(portraitPreviewContainer, portraitRecordListener);
		RecorderManager.setOverlay(portraitGestureListener);
		RecorderManager.setMute(cameraConfig.mute);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case permissionRequestCode:
			for (int i = 0; i < permissions.length; i++) {
				// 0 is PERMISSION_GRANTED. One refusal shows the matching message and finishes;
				// the return leaves before any recorder is started.
				if (grantResults[i] != 0) {
					if ("android.permission.CAMERA".equals(permissions[i])) {
						DialogHelper.showMessage(this, null, getString(StringRes.cameraPermissionDenied), 0);
					} else {
						DialogHelper.showMessage(this, null, getString(StringRes.audioPermissionDenied), 0);
					}
					finish();
					return;
				}
			}
			// Granted permissions resume the start that restartRecorder deferred, with the same
			// panel-to-preview pairing.
			if (squarePanel.getVisibility() == View.VISIBLE) {
				startPortraitMode();
			} else {
				startSquareMode();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Without storage, a non-cancelable alert is shown whose button finishes the activity.
		if (!ImageManager.hasStorage()) {
			Dialog message = DialogHelper.showAlert(this, StringRes.appName, StringRes.noStorage,
					new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							LiveCameraActivity.this.finish();
						}
					});
			message.setCancelable(false);
			message.setCanceledOnTouchOutside(false);
		}
	}

	@Override
	protected void onResume() {
		try {
			// Exceptions are caught because these views may not be ready yet. The flash button is
			// refreshed 300 ms later, and the effect list keeps its selection or falls back to
			// item 0.
			this.overlayLayout.setVisibility(View.INVISIBLE);
			this.squareModeButton.setVisibility(View.VISIBLE);
			this.squareModeButton.postDelayed(new Runnable() {
				@Override
				public final void run() {
					LiveCameraActivity.this.updateFlashButton();
				}
			}, 300L);
			this.orientationListener.enable();
			this.effectList.post(new Runnable() {
				@Override
				public final void run() {
					LiveCameraActivity.this.effectList.selectItem(LiveCameraActivity.this.effectList
							.getSelectedIndex() != -1 ? LiveCameraActivity.this.effectList.getSelectedIndex() : 0);
				}
			});
			if (ContextHolder.isRefreshPending()) {
				ContextHolder.setRefreshPending(false);
			}
		} catch (Exception e) {
			// resuming continues even if the views are not ready
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		this.orientationListener.disable();
		// A running recording is stopped with autoFinish false, so the clip is kept but no result
		// is produced and the activity does not finish.
		synchronized (this) {
			if (this.recording) {
				this.scheduleStopRecord(false);
			}
		}
		super.onPause();
		if (this.audioControlHelper != null) {
			this.audioControlHelper.pause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the countdown ticks and the blink loop. onStop does not call cancelCountdown, so
		// countdownActive keeps its value.
		if (this.countdownHandler != null && this.countdownRunnable != null) {
			this.countdownHandler.removeCallbacks(this.countdownRunnable);
		}
		if (this.blinkHandler != null && this.blinkRunnable != null) {
			this.blinkHandler.removeCallbacks(this.blinkRunnable);
		}
	}

	@Override
	protected void onDestroy() {
		// Detaches both touch views from their callbacks before dropping the references, so the GL
		// views hold no link back to this activity.
		if (this.squareTouchView != null) {
			this.squareTouchView.setTouchCallback((GlTouchView.TouchCallback) null);
			this.squareTouchView.setCameraListener((CameraListener) null);
			this.squareTouchView = null;
		}
		if (this.portraitTouchView != null) {
			this.portraitTouchView.setTouchCallback((GlTouchView.TouchCallback) null);
			this.portraitTouchView.setCameraListener((CameraListener) null);
			this.portraitTouchView = null;
		}
		this.squareGestureListener = null;
		this.recordGestureListener = null;
		this.portraitGestureListener = null;
		this.orientationListener = null;
		if (this.effectList != null) {
			this.effectList.release();
			this.effectList = null;
		}
		if (this.cameraListAdapter != null) {
			this.cameraListAdapter.recycle();
			this.cameraListAdapter = null;
		}
		if (this.lastBitmap != null) {
			if (!this.lastBitmap.isRecycled()) {
				this.lastBitmap.recycle();
			}
			this.lastBitmap = null;
		}
		if (this.audioControlHelper != null) {
			// The static releaseAll runs before this helper's own release.
			AudioControlHelper.releaseAll();
			this.audioControlHelper.release();
			this.audioControlHelper = null;
		}
		this.osdView = null;
		this.squareRecordListener = null;
		this.portraitRecordListener = null;
		if (this.topCurtain != null) {
			this.topCurtain.setImageResource(0);
			this.topCurtain = null;
		}
		if (this.bottomCurtain != null) {
			this.bottomCurtain.setImageResource(0);
			this.bottomCurtain = null;
		}
		super.onDestroy();
		System.gc();
		System.runFinalization();
	}

	@Override
	public void onBackPressed() {
		if (this.countdownActive) {
			cancelCountdown();
		} else {
			// The list is copied on the UI thread before finish, so the background task deletes a
			// fixed snapshot while clips may change. The task stops any recording without
			// auto-finish and then deletes every clip file and currentVideoPath.
			final List<MediaObject> clipsToDelete = new ArrayList<>(this.clips);
			BackgroundExecutor.execute(new Runnable() {
				@Override
				public final void run() {
					LiveCameraActivity.this.editAction = false;
					LiveCameraActivity.this.scheduleStopRecord(false);
					for (Iterator<MediaObject> iterator = clipsToDelete.iterator(); iterator
							.hasNext();) {
						MediaObject clip = iterator.next();
						FileUtil.deleteFile(clip.getPath());
					}
					FileUtil.deleteFile(LiveCameraActivity.this.currentVideoPath);
				}
			});
			this.finish();
		}
	}

	/**
	 * The recorder gets every rotation, but 180 degrees turns no view, so the controls keep their
	 * last rotation. Entries that are null are skipped.
	 */
	protected final void applyOrientation(int degrees) {
		RecorderManager.setRecordRotation(degrees);
		RotateListener[] rotatables = { this.modeButtonLeftAlt, this.modeButtonLeft, this.modeButtonCenter,
				this.modeBarLayout, this.flashButton, this.cameraToggleButton, this.squareModeButton,
				this.portraitFlashButton, this.stopButtonPortrait, this.filterButton, this.bottomPanel,
				this.deleteButtonPortrait, this.recordButtonPortrait, this.effectToggleButton, this.sideNavLayout,
				this.effectButton, this.settingsButton, this.zoomButton, this.lightButton, this.flashToggleButton,
				this.muteButton, this.filterButtonSecondary, this.zoomButtonSecondary };
		// Only 90 and 270 count as landscape for lastOrientation.
		boolean landscape = degrees == 90 || degrees == 270;
		for (int i = 0; i < rotatables.length; i++) {
			if (degrees != 180 && rotatables[i] != null) {
				rotatables[i].setRotation(degrees);
			}
		}
		if (lastOrientation == -1 || (lastOrientation == 1) != landscape) {
			lastOrientation = landscape ? 1 : 0;
		}
		layoutForOrientation(degrees);
		if (audioControlHelper != null) {
			audioControlHelper.setRotation(degrees);
		}
	}

	/**
	 * Handles 90, 270 and 0 degrees; any other value leaves the layout as it is. 90 and 270 mirror
	 * each other: the controls pin to opposite sides and one landscape bar shows. 0 restores the
	 * portrait arrangement with recordOptions shown and rightControlLayout gone.
	 */
	private void layoutForOrientation(int degrees) {
		int b22dp = DeviceInfo.dpToPx(this, 22.0F);
		// At 90 degrees the top bar hides, rightPanel is GONE, leftControlPanel sits bottom-right,
		// rightControlLayout sits bottom-left, and sideNav sits 200 dp down on the left.
		if (degrees == 90) {
			this.topBar.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.bottomMargin = b22dp;
			params.leftMargin = 0;
			params.rightMargin = b22dp;
			this.leftControlPanel.setLayoutParams(params);
			this.rightPanel.setVisibility(View.GONE);
			RelativeLayout.LayoutParams paramDelete = new RelativeLayout.LayoutParams(
					DeviceInfo.dpToPx(this, 45.0F), DeviceInfo.dpToPx(this, 45.0F));
			paramDelete.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			paramDelete.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramDelete.leftMargin = DeviceInfo.dpToPx(this, 72.0F);
			paramDelete.rightMargin = 0;
			paramDelete.bottomMargin = DeviceInfo.dpToPx(this, 22.0F);
			RelativeLayout.LayoutParams paramRecord = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramRecord.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			paramRecord.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramRecord.bottomMargin = b22dp;
			paramRecord.leftMargin = b22dp;
			paramRecord.rightMargin = 0;
			this.rightControlLayout.setLayoutParams(paramRecord);
			this.rightControlLayout.setVisibility(View.VISIBLE);
			this.recordOptionsLayout.setVisibility(View.GONE);
			this.landscapeLeftBar.setVisibility(View.VISIBLE);
			this.landscapeRightBar.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params_2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params_2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params_2.topMargin = DeviceInfo.dpToPx(this, 200.0F);
			params_2.rightMargin = DeviceInfo.dpToPx(this, 0.0F);
			// The mode labels switch to the landscape duration string, still showing maxDuration
			// in seconds.
			this.sideNavLayout.setLayoutParams(params_2);
			((TextView) this.findViewById(IdRes.modeLabelRightAlt)).setText(this.getString(
					StringRes.durationSecondsLandscape, Integer.valueOf(this.maxDuration / 1000)));
			((TextView) this.findViewById(IdRes.modeLabelLeftAlt)).setText(this.getString(
					StringRes.durationSecondsLandscape, Integer.valueOf(this.maxDuration / 1000)));
		} else if (degrees == 270) {
			// At 270 degrees the placement mirrors the 90-degree case: leftControlPanel
			// bottom-left, rightControlLayout bottom-right, landscapeRightBar shown.
			this.topBar.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams v2_4 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			v2_4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			v2_4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			v2_4.bottomMargin = b22dp;
			v2_4.leftMargin = b22dp;
			v2_4.rightMargin = 0;
			this.leftControlPanel.setLayoutParams(v2_4);
			this.rightPanel.setVisibility(View.GONE);
			int deleteSize = DeviceInfo.dpToPx(this, 45.0F);
			RelativeLayout.LayoutParams paramDelete = new RelativeLayout.LayoutParams(deleteSize, deleteSize);
			paramDelete.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			paramDelete.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramDelete.leftMargin = 0;
			paramDelete.rightMargin = DeviceInfo.dpToPx(this, 72.0F);
			paramDelete.bottomMargin = b22dp;
			RelativeLayout.LayoutParams paramRecord = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramRecord.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			paramRecord.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramRecord.bottomMargin = b22dp;
			paramRecord.leftMargin = 0;
			paramRecord.rightMargin = b22dp;
			this.rightControlLayout.setLayoutParams(paramRecord);
			this.rightControlLayout.setVisibility(View.VISIBLE);
			this.recordOptionsLayout.setVisibility(View.GONE);
			this.landscapeLeftBar.setVisibility(View.GONE);
			this.landscapeRightBar.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams v2_5 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			v2_5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			v2_5.topMargin = DeviceInfo.dpToPx(this, 200.0F);
			v2_5.rightMargin = DeviceInfo.dpToPx(this, 0.0F);
			this.sideNavLayout.setLayoutParams(v2_5);
			((TextView) this.findViewById(IdRes.modeLabelRightAlt)).setText(this.getString(
					StringRes.durationSecondsLandscape, Integer.valueOf(this.maxDuration / 1000)));
			((TextView) this.findViewById(IdRes.modeLabelLeftAlt)).setText(this.getString(
					StringRes.durationSecondsLandscape, Integer.valueOf(this.maxDuration / 1000)));
		} else if (degrees == 0) {
			// Portrait: leftControlPanel bottom-left, rightPanel bottom-right and visible, sideNav
			// 8 dp from the left and 12 dp from the top.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.bottomMargin = b22dp;
			params.leftMargin = b22dp;
			params.rightMargin = 0;
			this.leftControlPanel.setLayoutParams(params);
			RelativeLayout.LayoutParams paramDelete = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramDelete.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			paramDelete.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramDelete.bottomMargin = b22dp;
			paramDelete.leftMargin = 0;
			paramDelete.rightMargin = b22dp;
			this.rightPanel.setLayoutParams(paramDelete);
			this.shutterBarLeft.getVisibility();
			this.rightPanel.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams paramRecord = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramRecord.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			paramRecord.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramRecord.bottomMargin = b22dp;
			paramRecord.leftMargin = 0;
			paramRecord.rightMargin = DeviceInfo.dpToPx(this, 72.0F);
			RelativeLayout.LayoutParams v2_3 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			v2_3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			v2_3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			v2_3.bottomMargin = b22dp;
			v2_3.leftMargin = 0;
			v2_3.rightMargin = b22dp;
			this.rightControlLayout.setLayoutParams(v2_3);
			this.rightControlLayout.setVisibility(View.GONE);
			this.recordOptionsLayout.setVisibility(View.VISIBLE);
			this.landscapeLeftBar.setVisibility(View.GONE);
			this.landscapeRightBar.setVisibility(View.GONE);
			RelativeLayout.LayoutParams v2_6 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			v2_6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			v2_6.leftMargin = DeviceInfo.dpToPx(this, 8.0F);
			v2_6.topMargin = DeviceInfo.dpToPx(this, 12.0F);
			this.sideNavLayout.setLayoutParams(v2_6);
			((TextView) this.findViewById(IdRes.modeLabelRightAlt)).setText(this.getString(
					StringRes.durationSeconds, Integer.valueOf(this.maxDuration / 1000)));
			((TextView) this.findViewById(IdRes.modeLabelLeftAlt)).setText(this.getString(
					StringRes.durationSeconds, Integer.valueOf(this.maxDuration / 1000)));
		}
	}

	/** Closes the curtains, then finishes without a transition. */
	final void animateClose() {
		// The bottom curtain is made half the screen plus 100 px tall, so the two halves overlap
		// where they meet. Each curtain slides in from half a screen away over 400 ms.
		int height = getWindowManager().getDefaultDisplay().getHeight();
		ViewGroup.LayoutParams curtainParams = bottomCurtain.getLayoutParams();
		curtainParams.height = height / 2 + 100;
		bottomCurtain.setLayoutParams(curtainParams);
		Animation topAnim = new TranslateAnimation(0.0F, 0.0F, -height / 2, 0.0F);
		topAnim.setDuration(400L);
		Animation bottomAnim = new TranslateAnimation(0.0F, 0.0F, height / 2, 0.0F);
		bottomAnim.setDuration(400L);
		topAnim.setFillAfter(true);
		bottomAnim.setFillAfter(true);
		if (curtainAnimating) {
			topCurtain.startAnimation(topAnim);
			bottomCurtain.startAnimation(bottomAnim);
		}
		// Finishes after 300 ms whether or not the curtains were animated. super.finish is used
		// because this class's finish() would call animateClose again.
		bottomCurtain.postDelayed(new Runnable() {
			@Override
			public final void run() {
				LiveCameraActivity.super.finish();
				LiveCameraActivity.this.overridePendingTransition(0, 0);
			}
		}, 300L);
	}

	/**
	 * Runs on the UI thread because it touches views. Every start gets a new file path, and an OSD
	 * overlay is set up again for the current mirrorLayout.
	 */
	final synchronized void startRecordingToFile() {
		runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				LiveCameraActivity.this.setupOsd(LiveCameraActivity.this.mirrorLayout);
				if (LiveCameraActivity.this.squarePanel.getVisibility() == View.VISIBLE) {
					LiveCameraActivity.this.currentVideoPath = PathUtil.createVideoPath();
					RecorderManager.startLive(LiveCameraActivity.this.currentVideoPath);
				} else {
					LiveCameraActivity.this.currentVideoPath = PathUtil.createVideoPath();
					RecorderManager.startLive(LiveCameraActivity.this.currentVideoPath);
				}
			}
		});
	}

	/**
	 * Clears the recording flag and returns RecorderManager.getLocalDuration.
	 */
	final synchronized int finishRecording() {
		recording = false;
		return RecorderManager.getLocalDuration();
	}

	final synchronized int cancelRecording() {
		return RecorderManager.getLiveDuration();
	}

	/**
	 * Stops with a message if the recording is shorter than the mode's minimum. Example:
	 * portraitMinDuration 3000 and currentDuration 2500 show the message and return; photo mode
	 * skips the mode-1 check.
	 */
	private void finishAndReturnResult() {
		if (recordMode == 1) {
			if (!photoMode && currentDuration < portraitMinDuration) {
				DialogHelper.showMessage(this, "", getString(StringRes.recordTooShort), 0);
				return;
			}
		} else if (recordMode == 0 && currentDuration < minDuration) {
			DialogHelper.showMessage(this, "", getString(StringRes.recordTooShort), 0);
			return;
		}
		// With OSD on, the first call only starts a tail recording to a new file: the overlay
		// switches to its end state and a loading dialog shows. onRecordProgress stops the tail
		// after recordTimeLimit, and its onRecordEnd calls here again, now past this branch and
		// with the tail added to clips. If both tail limits are 0, recordingFinished is set and
		// this call does nothing else.
		if (useOsdRecording && !recordingFinished) {
			recordingFinished = true;
			if (recordTimeLimit > 0 || maxRecordMs > 0) {
				if (osdView != null) {
					osdView.setOSDState(OsdBuilder.RecordState.end);
				}
				DialogHelper.showLoading(this, null);
				currentVideoPath = PathUtil.createVideoPath();
				RecorderManager.startLive(currentVideoPath);
			}
		} else if (editAction) {
			// For the edit action, one clip opens the editor directly, while several are merged
			// into currentVideoPath first. With no clips, the photo path is returned, or the
			// screen is left the back-button way when skipEditor is set.
			if (clips.size() > 0) {
				if (clips.size() == 1) {
					openEditor(clips.get(0));
				} else {
					EnhanceVideoEditor editor = new EnhanceVideoEditor(this);
					currentVideoPath = PathUtil.createVideoPath();
					for (MediaObject clip : clips) {
						editor.addMediaObject(clip);
					}
					editor.export(currentVideoPath, new EditExportListener(this));
				}
			} else if (!skipEditor) {
				Intent intent = new Intent();
				intent.putExtra("intent_key_picture_path", currentPhotoPath);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				onBackPressed();
			}
		} else if (skipEditor) {
			// With skipEditor, one clip is passed on by SkipEditorSingleRunnable, and several are
			// merged first with ExportWithEditorCallback. With no clips, nothing happens here.
			if (clips.size() == 1) {
				runOnUiThread(new SkipEditorSingleRunnable(this));
			} else if (clips.size() > 1) {
				EnhanceVideoEditor editor = new EnhanceVideoEditor(this);
				currentVideoPath = PathUtil.createVideoPath();
				for (MediaObject clip : clips) {
					editor.addMediaObject(clip);
				}
				editor.export(currentVideoPath, new ExportWithEditorCallback(this));
			}
		} else if (clips.size() == 1) {
			runOnUiThread(new FinishWithResultRunnable(this));
		} else if (clips.size() > 1) {
			EnhanceVideoEditor editor = new EnhanceVideoEditor(this);
			currentVideoPath = PathUtil.createVideoPath();
			for (MediaObject clip : clips) {
				editor.addMediaObject(clip);
			}
			editor.export(currentVideoPath, new MergeExportListener(this));
		} else if (editCameraWay) {
			Intent intent = new Intent();
			if (photoMode) {
				intent.putExtra("intent_key_picture_path", currentPhotoPath);
			} else {
				intent.putExtra("intent_key_video_path", currentVideoPath);
			}
			applyAudioResult(intent);
			setResult(RESULT_OK, intent);
			finish();
		} else if (!skipEditor) {
			Intent intent = new Intent();
			intent.putExtra("intent_key_picture_path", currentPhotoPath);
			applyAudioResult(intent);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			onBackPressed();
		}
	}

	/** Deletes every other clip and opens the editor with the given one. */
	void openEditor(MediaObject media) {
		// Clips are compared with equals, so every other clip file is deleted before the editor
		// opens. The current intent is passed along.
		for (MediaObject clip : clips) {
			if (!clip.equals(media)) {
				FileUtil.deleteFile(clip.getPath());
			}
		}
		ArrayList<MediaObject> list = new ArrayList<>();
		list.add(media);
		XpkSdk.startPreviewEdit(this, list, getIntent());
		finish();
	}

	/**
	 * Keeps at most one stop pending: an unrun task is removed before the new one is posted. It
	 * runs on the UI-thread handler even when called from the background executor.
	 */
	final synchronized void scheduleStopRecord(boolean autoFinish) {
		if (stopRecordTask != null) {
			countdownHandler.removeCallbacks(stopRecordTask);
		}
		stopRecordTask = new StopRecordTask(autoFinish);
		countdownHandler.post(stopRecordTask);
	}

	/**
	 * Runs on the UI thread and sets recording there first. After the OSD tail starts, nothing
	 * else changes, so the screen keeps its final state.
	 */
	private synchronized void updateRecordingUi(final Boolean recordingState) {
		runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				LiveCameraActivity.this.recording = recordingState;
				if (!LiveCameraActivity.this.recordingFinished) {
					if (LiveCameraActivity.this.squarePanel.getVisibility() == View.VISIBLE) {
						// While recording, the done button shows its recording variant and
						// recordStatus is 1; after a stop, recordStatus is 2.
						if (LiveCameraActivity.this.recording) {
							LiveCameraActivity.this.recordStatus = 1;
							LiveCameraActivity.this.recordButtonSquareMain.setBackgroundResource(DrawableRes.btnClipDelete);
							LiveCameraActivity.this.stopButtonSquare.setBackgroundResource(DrawableRes.btnDoneRecording);
						} else {
							LiveCameraActivity.this.recordStatus = 2;
							LiveCameraActivity.this.recordButtonSquareMain.setBackgroundResource(DrawableRes.btnClipDelete);
							LiveCameraActivity.this.stopButtonSquare.setBackgroundResource(DrawableRes.btnDone);
						}
						LiveCameraActivity.this.recordButtonSquareMain.setVisibility(View.VISIBLE);
						if (LiveCameraActivity.this.recording) {
							LiveCameraActivity.this.recordButtonSquare.setBackgroundResource(DrawableRes.btnRecording);
						} else {
							LiveCameraActivity.this.recordButtonSquare.setBackgroundResource(DrawableRes.btnRecordIdle);
						}
						LiveCameraActivity.this.recordButtonSquare.setEnabled(true);
						if (LiveCameraActivity.this.recording) {
							// While recording, the stop button is enabled only when
							// cameraUnavailable is true and RecorderManager has at least two log
							// entries. When it stays disabled, slideBottomPanel is called; with
							// the panel open, that closes it.
							List<String> logs = RecorderManager.getLogs();
							LiveCameraActivity.this.stopButtonSquare.setEnabled(LiveCameraActivity.this.cameraUnavailable
									&& logs != null && logs.size() >= 2);
							if (!LiveCameraActivity.this.stopButtonSquare.isEnabled()) {
								LiveCameraActivity.this.slideBottomPanel();
							}
						} else {
							LiveCameraActivity.this.stopButtonSquare.setEnabled(true);
						}
					} else {
						// The portrait-side buttons follow the same rules, and the delete button
						// is also made visible. effectToggleButton appears once recording starts.
						if (LiveCameraActivity.this.recording) {
							LiveCameraActivity.this.recordStatus = 1;
							LiveCameraActivity.this.recordButtonPortrait.setBackgroundResource(DrawableRes.btnClipDelete);
							LiveCameraActivity.this.stopButtonPortrait.setBackgroundResource(DrawableRes.btnDoneRecording);
							LiveCameraActivity.this.deleteButtonPortrait.setBackgroundResource(DrawableRes.btnClipDelete);
						} else {
							LiveCameraActivity.this.recordStatus = 2;
							LiveCameraActivity.this.recordButtonPortrait.setBackgroundResource(DrawableRes.btnClipDelete);
							LiveCameraActivity.this.stopButtonPortrait.setBackgroundResource(DrawableRes.btnDone);
							LiveCameraActivity.this.deleteButtonPortrait.setBackgroundResource(DrawableRes.btnClipDelete);
						}
						LiveCameraActivity.this.recordButtonPortrait.setVisibility(View.VISIBLE);
						LiveCameraActivity.this.deleteButtonPortrait.setVisibility(View.VISIBLE);
						if (LiveCameraActivity.this.recording) {
							LiveCameraActivity.this.recordButtonSquareAlt.setBackgroundResource(DrawableRes.btnRecording);
							LiveCameraActivity.this.effectToggleButton.setVisibility(View.VISIBLE);
						} else {
							LiveCameraActivity.this.recordButtonSquareAlt.setBackgroundResource(DrawableRes.btnRecordIdle);
						}
						LiveCameraActivity.this.recordButtonSquareAlt.setEnabled(true);
						if (LiveCameraActivity.this.recording) {
							List<String> logs = RecorderManager.getLogs();
							LiveCameraActivity.this.stopButtonPortrait.setEnabled(LiveCameraActivity.this.cameraUnavailable
									&& logs != null && logs.size() >= 2);
							if (!LiveCameraActivity.this.stopButtonPortrait.isEnabled()) {
								LiveCameraActivity.this.slideBottomPanel();
							}
						} else {
							LiveCameraActivity.this.stopButtonPortrait.setEnabled(true);
						}
					}
					// Flash button, filter icon opacity and switch buttons are refreshed together
					// after every state change.
					LiveCameraActivity.this.updateFlashButton();
					LiveCameraActivity.this.updateAlphaIcons();
					LiveCameraActivity.this.updateThumbnailVisibility();
				}
			}
		});
	}

	/**
	 * A paused recorder shows a disabled flash icon. Otherwise the button is selected while
	 * RecorderManager reports a connection.
	 */
	private void updateFlashButton() {
		if (squarePanel.getVisibility() == View.VISIBLE) {
			if (!RecorderManager.isPaused()) {
				squareFlashToggleButton.setSelected(RecorderManager.isConnected());
				squareFlashToggleButton.setEnabled(true);
				squareFlashToggleButton.setImageResource(DrawableRes.flashSelector);
			} else {
				squareFlashToggleButton.setEnabled(false);
				squareFlashToggleButton.setImageResource(DrawableRes.flashDisabled);
			}
		} else if (!RecorderManager.isPaused()) {
			portraitFlashButton.setSelected(RecorderManager.isConnected());
			portraitFlashButton.setEnabled(true);
			portraitFlashButton.setImageResource(DrawableRes.flashSelector);
		} else {
			portraitFlashButton.setEnabled(false);
			portraitFlashButton.setImageResource(DrawableRes.flashDisabled);
		}
	}

	/**
	 * Height 0 means the panel is closed. It opens only when the portrait stop button is visible
	 * and enabled, and it gets WRAP_CONTENT before the animation so there is something to slide
	 * in.
	 */
	protected final void slideBottomPanel() {
		if (this.audioControlHelper != null) {
			this.audioControlHelper.setRotation(this.lastSentOrientation);
		}
		final ViewGroup.LayoutParams panelParams = this.bottomPanel.getLayoutParams();
		if (panelParams.height == 0) {
			if (this.stopButtonPortrait.getVisibility() != View.VISIBLE || !this.stopButtonPortrait.isEnabled()) {
				return;
			}
			panelParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			this.bottomPanel.setLayoutParams(panelParams);
			this.bottomPanelExpanded = true;
		} else {
			this.bottomPanelExpanded = false;
		}
		TranslateAnimation animation;
		// Closing slides the panel out along X at 90 or 270 degrees (+1 or -1 of its own width)
		// and down by its own height otherwise. Opening runs the reverse.
		if (!this.bottomPanelExpanded) {
			if (this.orientationDegrees == 90) {
				animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F,
						Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
			} else if (this.orientationDegrees == 270) {
				animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F,
						Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
			} else {
				animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
						Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
			}
		} else if (this.orientationDegrees == 90) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F,
					Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		} else if (this.orientationDegrees == 270) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F,
					Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		} else {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
					Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		}
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public final void onAnimationStart(Animation anim) {
			}

			@Override
			public final void onAnimationRepeat(Animation anim) {
			}

			@Override
			public final void onAnimationEnd(Animation anim) {
				// The height goes back to 0 only after a slide-out, so the panel stays visible
				// while it moves.
				if (!LiveCameraActivity.this.bottomPanelExpanded) {
					panelParams.height = 0;
					LiveCameraActivity.this.bottomPanel.setLayoutParams(panelParams);
				}
			}
		});
		animation.setDuration(800L);
		this.bottomPanel.clearAnimation();
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		this.bottomPanel.startAnimation(animation);
		// In portrait, an open panel disables recordButtonSquareAlt.
		updateRecordButtonEnabled();
	}

	/**
	 * The record button is disabled first, so a second tap cannot start another recording. When
	 * DeviceInfo.getNetworkType returns 0, only a message is shown. Otherwise a background task
	 * starts a recording, or schedules a stop if one is already running, so the same button works
	 * as start and stop.
	 */
	protected final void startRecording() {
		if (this.squarePanel.getVisibility() == View.VISIBLE) {
			this.recordButtonSquare.setEnabled(false);
			if (DeviceInfo.getNetworkType(ContextHolder.getContext()) == 0) {
				DialogHelper.showMessage(this, "", getString(StringRes.recordUnavailable), 0);
			} else {
				BackgroundExecutor.execute(new BackgroundExecutor.Callback() {
					@Override
					public final void onBackground() {
						synchronized (this) {
							if (!LiveCameraActivity.this.recording) {
								LiveCameraActivity.this.startRecordingToFile();
							} else {
								LiveCameraActivity.this.scheduleStopRecord(false);
							}
						}
					}
				});
			}
		} else {
			this.recordButtonSquareAlt.setEnabled(false);
			if (DeviceInfo.getNetworkType(ContextHolder.getContext()) == 0) {
				DialogHelper.showMessage(this, "", getString(StringRes.recordUnavailable), 0);
			} else {
				BackgroundExecutor.execute(new BackgroundExecutor.Callback() {
					@Override
					public final void onBackground() {
						synchronized (this) {
							if (!LiveCameraActivity.this.recording) {
								LiveCameraActivity.this.startRecordingToFile();
							} else {
								LiveCameraActivity.this.scheduleStopRecord(false);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Marks the audio helper as switching around the work. An exception is printed instead of
	 * thrown, so setSwitching(false) is still reached.
	 */
	protected final void switchCameraFacing() {
		if (this.audioControlHelper != null) {
			this.audioControlHelper.setSwitching(true);
		}
		if (this.squarePanel.getVisibility() == View.VISIBLE) {
			try {
				RecorderManager.isPreviewing();
				this.updateFlashButton();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				RecorderManager.isPreviewing();
				this.updateFlashButton();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (this.audioControlHelper != null) {
			this.audioControlHelper.setSwitching(false);
		}
	}

	/**
	 * Asks RecorderManager.pauseRecord for the opposite of the current connection state. The
	 * button's selection changes only when that call returns true.
	 */
	protected final void toggleFlash() {
		boolean isConnected = RecorderManager.isConnected();
		if (this.squarePanel.getVisibility() == View.VISIBLE) {
			if (RecorderManager.pauseRecord(!isConnected)) {
				this.squareFlashToggleButton.setSelected(!isConnected);
			}
		} else if (RecorderManager.pauseRecord(!isConnected)) {
			this.portraitFlashButton.setSelected(!isConnected);
		}
	}

	/** Clears all clips and reconfigures the recorder for the visible panel. */
	private void restartRecorder() {
		// Resets all clip state and both progress bars. The clip files themselves are left on
		// disk.
		boolean audioRecording = false;
		totalClipsWidth = 0;
		recordedTotal = 0;
		clipCounter = 0;
		clips.clear();
		progressBarPortrait.removeAllViews();
		progressBarSquare.removeAllViews();
		recording = false;
		boolean backCamera;
		if (cameraConfig.useFrontCamera) {
			backCamera = false;
		} else {
			backCamera = true;
		}
		if (squarePanel.getVisibility() == View.VISIBLE) {
			boolean currentAudio = RecorderManager.isAudioRecording();
			// With the audio helper active on a high-performance device, the recorder is
			// configured without audio and the helper goes into low-device mode. Otherwise the
			// recorder keeps its current audio state.
			if (audioControlHelper != null && DeviceInfo.isHighPerformance() && useAudioControl) {
				audioControlHelper.setLowDeviceMode(true);
			} else {
				audioRecording = currentAudio;
			}
			// squarePanel records at 480x480, matching the square screenshot size. Encryption
			// follows useAudioControl.
			RecorderManager.setConfig(new RecordConfig().setVideoSize(480, 480).useDefaultBitrate()
					.useDefaultFrameRate().setBackCamera(backCamera).setAudioRecording(audioRecording)
					.useDefaultKeyFrame().setUseSystemCamera(useSystemCamera));
			RecorderManager.setEncryptEnabled(useAudioControl);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int audioPermission = checkSelfPermission("android.permission.RECORD_AUDIO");
				List<String> permissions = new ArrayList<>();
				if (audioPermission != 0) {
					permissions.add("android.permission.RECORD_AUDIO");
				}
				if (checkSelfPermission("android.permission.CAMERA") != 0) {
					permissions.add("android.permission.CAMERA");
				}
				// Missing camera or audio permissions are requested together, and
				// onRequestPermissionsResult starts the preview later. When nothing is missing,
				// the preview starts at once.
				if (!permissions.isEmpty()) {
					requestPermissions(permissions.toArray(new String[permissions.size()]), permissionRequestCode);
				} else {
					startPortraitMode();
				}
			} else {
				startPortraitMode();
			}
		} else {
			boolean currentAudio = RecorderManager.isAudioRecording();
			if (audioControlHelper != null && DeviceInfo.isHighPerformance() && useAudioControl) {
				audioControlHelper.setLowDeviceMode(true);
			} else {
				audioRecording = currentAudio;
			}
			// portraitPanel records at 360x640 and is started through startSquareMode, which binds
			// squarePreviewContainer.
			RecorderManager.setConfig(new RecordConfig().setVideoSize(360, 640).useDefaultBitrate()
					.useDefaultFrameRate().setBackCamera(backCamera).setAudioRecording(audioRecording)
					.useDefaultKeyFrame().setUseSystemCamera(useSystemCamera));
			RecorderManager.setEncryptEnabled(useAudioControl);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int audioPermission = checkSelfPermission("android.permission.RECORD_AUDIO");
				List<String> permissions = new ArrayList<>();
				if (audioPermission != 0) {
					permissions.add("android.permission.RECORD_AUDIO");
				}
				if (checkSelfPermission("android.permission.CAMERA") != 0) {
					permissions.add("android.permission.CAMERA");
				}
				if (!permissions.isEmpty()) {
					requestPermissions(permissions.toArray(new String[permissions.size()]), permissionRequestCode);
				} else {
					startSquareMode();
				}
			} else {
				startSquareMode();
			}
		}
	}

	/**
	 * Swaps the visible panel and its mirrorLayout. Entering squarePanel also resets the rotation
	 * to 0, as OrientationListener does while it is shown. restartRecorder runs in every case and
	 * rebuilds the recorder for the new panel.
	 */
	protected final void switchPreviewMode() {
		if (squarePanel.getVisibility() == View.VISIBLE) {
			squarePanel.setVisibility(View.INVISIBLE);
			portraitPanel.setVisibility(View.VISIBLE);
			mirrorLayout = false;
		} else if (portraitPanel.getVisibility() == View.VISIBLE) {
			portraitPanel.setVisibility(View.INVISIBLE);
			squarePanel.setVisibility(View.VISIBLE);
			mirrorLayout = true;
			orientationDegrees = 0;
		}
		restartRecorder();
	}

	/**
	 * Only while recording: shows the overlay, hides the navigation bar where supported, and shows
	 * a message for 2000 ms.
	 */
	protected final void showRecordingHint() {
		if (recording) {
			this.overlayLayout.setVisibility(View.VISIBLE);
			if (DeviceInfo.isSystemUiSupported()) {
				ToastUtil.getDecorView(this).setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
			DialogHelper.showMessage(this, null, getString(StringRes.recordingHint), 2000);
		}
	}

	/**
	 * Called by the buttons and by onRecordProgress when a limit is reached. While recording, it
	 * checks the minimum duration and stops with autoFinish true, so onRecordEnd goes on to
	 * finishAndReturnResult. When not recording, it finishes straight away.
	 */
	protected final void stopOrFinish() {
		if (recording) {
			if (recordMode == 1) {
				if (!photoMode && currentDuration < portraitMinDuration) {
					DialogHelper.showMessage(this, "", getString(StringRes.recordTooShort), 0);
					return;
				}
			} else if (recordMode == 0 && currentDuration < minDuration) {
				DialogHelper.showMessage(this, "", getString(StringRes.recordTooShort), 0);
				return;
			}
			scheduleStopRecord(true);
		} else {
			finishAndReturnResult();
		}
	}

	/**
	 * The recorder listener is unregistered before either path. finishOnResult skips the curtain,
	 * used when returning a result from a launched activity.
	 */
	@Override
	public void finish() {
		RecorderManager.unregisterListener();
		if (finishOnResult) {
			super.finish();
		} else {
			animateClose();
		}
	}

	/**
	 * Plays the system click only when the notification stream volume is not zero. The player
	 * releases itself on completion, and any failure is ignored.
	 */
	public final void playShutterSound() {
		try {
			if (((AudioManager) getSystemService(Context.AUDIO_SERVICE))
					.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
				MediaPlayer player = MediaPlayer.create(this,
						Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
				if (player != null) {
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public final void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					player.start();
				}
			}
		} catch (Exception e) {
			// the shutter sound is optional
		}
	}

	protected final void startCountdown() {
		// Ignored while a countdown runs or a recording is active. The shutter and record buttons
		// of the visible panel stay disabled until cancelCountdown.
		if (!countdownActive && !recording) {
			countdownActive = true;
			if (this.squarePanel.getVisibility() == View.VISIBLE) {
				this.shutterButton.setEnabled(false);
				this.recordButtonSquare.setEnabled(false);
				setViewVisible(IdRes.countdownText, true);
				countdownValue = 5;
				countdownHandler.post(countdownRunnable);
			} else {
				this.cameraToggleButton.setEnabled(false);
				this.recordButtonSquareAlt.setEnabled(false);
				setViewVisible(IdRes.countdownText, true);
				countdownValue = 5;
				countdownHandler.post(countdownRunnable);
			}
		}
	}

	/**
	 * Clears the flag before removing the pending tick, so a tick already running stops at its
	 * first check.
	 */
	void cancelCountdown() {
		if (this.squarePanel.getVisibility() == View.VISIBLE) {
			this.countdownActive = false;
			this.shutterButton.setEnabled(true);
			this.recordButtonSquare.setEnabled(true);
			setViewVisible(IdRes.countdownText, false);
			this.countdownHandler.removeCallbacks(this.countdownRunnable);
		} else {
			this.countdownActive = false;
			this.cameraToggleButton.setEnabled(true);
			this.recordButtonSquareAlt.setEnabled(true);
			setViewVisible(IdRes.countdownText, false);
			this.countdownHandler.removeCallbacks(this.countdownRunnable);
		}
	}

	/**
	 * paramtown places the mode-2 button, paramcity the mode-1 button and paramcounty the mode-0
	 * button. The selected mode's button is centred and the others are chained to it with RIGHT_OF
	 * or LEFT_OF. A hidden neighbour is skipped by anchoring to the button before it. Buttons
	 * hidden here stay GONE; this method never shows them again.
	 */
	private void layoutModeButtons() {
		RelativeLayout.LayoutParams paramtown = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramtown.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramtown.setMargins(DeviceInfo.dpToPx(7.0F), DeviceInfo.dpToPx(7.0F), 0, 0);
		RelativeLayout.LayoutParams paramcity = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramcity.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramcity.setMargins(DeviceInfo.dpToPx(7.0F), DeviceInfo.dpToPx(7.0F), 0, 0);
		RelativeLayout.LayoutParams paramcounty = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramcounty.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramcounty.setMargins(DeviceInfo.dpToPx(7.0F), DeviceInfo.dpToPx(7.0F), 0, 0);
		// Mode 0: its button is centred, mode 1 sits to its right and mode 2 to the right of mode
		// 1, or of mode 0 when mode 1 is hidden.
		if (this.recordMode == 0) {
			paramcounty.addRule(RelativeLayout.CENTER_HORIZONTAL);
			if (this.mirrorLayout) {
				this.modeButtonRightAlt.setLayoutParams(paramcounty);
				this.findViewById(IdRes.modeIndicatorRightAlt).setVisibility(View.VISIBLE);
				((TextView) this.findViewById(IdRes.modeLabelRightAlt))
						.setTextColor(this.getResources().getColor(ColorRes.modeSelected));
				if (this.hideFrontCamera) {
					this.modeButtonRight.setVisibility(View.GONE);
				}
				paramcity.addRule(RelativeLayout.RIGHT_OF, IdRes.modeButtonRightAlt);
				this.modeButtonRight.setLayoutParams(paramcity);
				this.findViewById(IdRes.modeIndicatorRight).setVisibility(View.INVISIBLE);
				((TextView) this.findViewById(IdRes.modeLabelRight))
						.setTextColor(this.getResources().getColor(ColorRes.modeNormal));
				if (this.hideFrontCamera) {
					paramtown.addRule(RelativeLayout.RIGHT_OF, IdRes.modeButtonRightAlt);
				} else {
					paramtown.addRule(RelativeLayout.RIGHT_OF, IdRes.modeButtonRight);
				}
				if (this.hideSwitchCamera) {
					this.modeButtonCenterAlt.setVisibility(View.GONE);
				}
				this.modeButtonCenterAlt.setLayoutParams(paramtown);
				this.findViewById(IdRes.modeIndicatorCenterAlt).setVisibility(View.INVISIBLE);
				((TextView) this.findViewById(IdRes.modeLabelCenterAlt))
						.setTextColor(this.getResources().getColor(ColorRes.modeNormal));
			} else {
				this.modeButtonLeftAlt.setLayoutParams(paramcounty);
				this.findViewById(IdRes.modeIndicatorLeftAlt).setVisibility(View.VISIBLE);
				((TextView) this.findViewById(IdRes.modeLabelLeftAlt))
						.setTextColor(this.getResources().getColor(ColorRes.modeSelected));
				if (this.hideFrontCamera) {
					this.modeButtonLeft.setVisibility(View.GONE);
				}
				paramcity.addRule(RelativeLayout.RIGHT_OF, IdRes.modeButtonLeftAlt);
				this.modeButtonLeft.setLayoutParams(paramcity);
				this.findViewById(IdRes.modeIndicatorLeft).setVisibility(View.INVISIBLE);
				((TextView) this.findViewById(IdRes.modeLabelLeft))
						.setTextColor(this.getResources().getColor(ColorRes.modeNormal));
				if (this.hideFrontCamera) {
					paramtown.addRule(RelativeLayout.RIGHT_OF, IdRes.modeButtonLeftAlt);
				} else {
					paramtown.addRule(RelativeLayout.RIGHT_OF, IdRes.modeButtonLeft);
				}
				if (this.hideSwitchCamera) {
					this.modeButtonCenter.setVisibility(View.GONE);
				}
				paramtown.addRule(RelativeLayout.RIGHT_OF, IdRes.modeButtonLeft);
				this.modeButtonCenter.setLayoutParams(paramtown);
				this.findViewById(IdRes.modeIndicatorCenter).setVisibility(View.INVISIBLE);
				((TextView) this.findViewById(IdRes.modeLabelCenter))
						.setTextColor(this.getResources().getColor(ColorRes.modeNormal));
			}
		} else if (this.recordMode == 1) {
			// Mode 1: its button is centred, mode 2 sits to its right and mode 0 to its left.
			paramcity.addRule(RelativeLayout.CENTER_HORIZONTAL);
			if (this.mirrorLayout) {
				this.modeButtonRight.setLayoutParams(paramcity);
				this.findViewById(IdRes.modeIndicatorRight).setVisibility(View.VISIBLE);
				((TextView) this.findViewById(IdRes.modeLabelRight))
						.setTextColor(this.getResources().getColor(ColorRes.modeSelected));
				if (this.hideSwitchCamera) {
					this.modeButtonCenterAlt.setVisibility(View.GONE);
				}
				paramtown.addRule(RelativeLayout.RIGHT_OF, IdRes.modeButtonRight);
				this.modeButtonCenterAlt.setLayoutParams(paramtown);
				this.findViewById(IdRes.modeIndicatorCenterAlt).setVisibility(View.INVISIBLE);
				((TextView) this.findViewById(IdRes.modeLabelCenterAlt))
						.setTextColor(this.getResources().getColor(ColorRes.modeNormal));
				if (this.hideBackCamera) {
					this.modeButtonRightAlt.setVisibility(View.GONE);
				}
				paramcounty.addRule(RelativeLayout.LEFT_OF, IdRes.modeButtonRight);
				this.modeButtonRightAlt.setLayoutParams(paramcounty);
				this.findViewById(IdRes.modeIndicatorRightAlt).setVisibility(View.INVISIBLE);
				((TextView) this.findViewById(IdRes.modeLabelRightAlt))
						.setTextColor(this.getResources().getColor(ColorRes.modeNormal));
			} else {
				this.modeButtonLeft.setLayoutParams(paramcity);
				this.findViewById(IdRes.modeIndicatorLeft).setVisibility(View.VISIBLE);
				((TextView) this.findViewById(IdRes.modeLabelLeft))
						.setTextColor(this.getResources().getColor(ColorRes.modeSelected));
				if (this.hideSwitchCamera) {
					this.modeButtonCenter.setVisibility(View.GONE);
				}
				paramtown.addRule(RelativeLayout.RIGHT_OF, IdRes.modeButtonLeft);
				this.modeButtonCenter.setLayoutParams(paramtown);
				this.findViewById(IdRes.modeIndicatorCenter).setVisibility(View.INVISIBLE);
				((TextView) this.findViewById(IdRes.modeLabelCenter))
						.setTextColor(this.getResources().getColor(ColorRes.modeNormal));
				if (this.hideBackCamera) {
					this.modeButtonLeftAlt.setVisibility(View.GONE);
				}
				paramcounty.addRule(RelativeLayout.LEFT_OF, IdRes.modeButtonLeft);
				this.modeButtonLeftAlt.setLayoutParams(paramcounty);
				this.findViewById(IdRes.modeIndicatorLeftAlt).setVisibility(View.INVISIBLE);
				((TextView) this.findViewById(IdRes.modeLabelLeftAlt))
						.setTextColor(this.getResources().getColor(ColorRes.modeNormal));
			}
		} else if (this.recordMode == 2) {
			// Mode 2: its button is centred, mode 1 sits to its left and mode 0 to the left of
			// mode 1, or of mode 2 when mode 1 is hidden.
			paramtown.addRule(RelativeLayout.CENTER_HORIZONTAL);
			if (this.mirrorLayout) {
				this.modeButtonCenterAlt.setLayoutParams(paramtown);
				this.findViewById(IdRes.modeIndicatorCenterAlt).setVisibility(View.VISIBLE);
				((TextView) this.findViewById(IdRes.modeLabelCenterAlt))
						.setTextColor(this.getResources().getColor(ColorRes.modeSelected));
				if (this.hideFrontCamera) {
					this.modeButtonRight.setVisibility(View.GONE);
				}
				paramcity.addRule(RelativeLayout.LEFT_OF, IdRes.modeButtonCenterAlt);
				this.modeButtonRight.setLayoutParams(paramcity);
				this.findViewById(IdRes.modeIndicatorRight).setVisibility(View.INVISIBLE);
				((TextView) this.findViewById(IdRes.modeLabelRight))
						.setTextColor(this.getResources().getColor(ColorRes.modeNormal));
				if (this.hideFrontCamera) {
					paramcounty.addRule(RelativeLayout.LEFT_OF, IdRes.modeButtonCenterAlt);
				} else {
					paramcounty.addRule(RelativeLayout.LEFT_OF, IdRes.modeButtonRight);
				}
				if (this.hideBackCamera) {
					this.modeButtonRightAlt.setVisibility(View.GONE);
				}
				this.modeButtonRightAlt.setLayoutParams(paramcounty);
				this.findViewById(IdRes.modeIndicatorRightAlt).setVisibility(View.INVISIBLE);
				((TextView) this.findViewById(IdRes.modeLabelRightAlt))
						.setTextColor(this.getResources().getColor(ColorRes.modeNormal));
			} else {
				this.modeButtonCenter.setLayoutParams(paramtown);
				this.findViewById(IdRes.modeIndicatorCenter).setVisibility(View.VISIBLE);
				((TextView) this.findViewById(IdRes.modeLabelCenter))
						.setTextColor(this.getResources().getColor(ColorRes.modeSelected));
				if (this.hideFrontCamera) {
					this.modeButtonLeft.setVisibility(View.GONE);
				}
				paramcity.addRule(RelativeLayout.LEFT_OF, IdRes.modeButtonCenter);
				this.modeButtonLeft.setLayoutParams(paramcity);
				this.findViewById(IdRes.modeIndicatorLeft).setVisibility(View.INVISIBLE);
				((TextView) this.findViewById(IdRes.modeLabelLeft))
						.setTextColor(this.getResources().getColor(ColorRes.modeNormal));
				if (this.hideFrontCamera) {
					paramcounty.addRule(RelativeLayout.LEFT_OF, IdRes.modeButtonCenter);
				} else {
					paramcounty.addRule(RelativeLayout.LEFT_OF, IdRes.modeButtonLeft);
				}
				if (this.hideBackCamera) {
					this.modeButtonLeftAlt.setVisibility(View.GONE);
				}
				paramcounty.addRule(RelativeLayout.LEFT_OF, IdRes.modeButtonLeft);
				this.modeButtonLeftAlt.setLayoutParams(paramcounty);
				this.findViewById(IdRes.modeIndicatorLeftAlt).setVisibility(View.INVISIBLE);
				((TextView) this.findViewById(IdRes.modeLabelLeftAlt))
						.setTextColor(this.getResources().getColor(ColorRes.modeNormal));
			}
		}
	}

	/**
	 * Photo mode shows the take-photo drawable and hides the duration indicators and texts. Mode 1
	 * shows the indicators only with a mode-1 limit. The layout is redone for the current rotation
	 * at the end.
	 */
	private void updateModeBackgrounds() {
		if (this.recordMode == 2) {
			this.photoMode = true;
			this.recordButtonSquareAlt.setBackgroundResource(DrawableRes.btnTakePhoto);
			this.recordButtonSquare.setBackgroundResource(DrawableRes.btnTakePhoto);
			this.leftIndicator.setVisibility(View.INVISIBLE);
			this.rightIndicator.setVisibility(View.INVISIBLE);
			this.durationTextPortrait.setVisibility(View.INVISIBLE);
			this.durationTextSquare.setVisibility(View.INVISIBLE);
		} else if (this.recordMode == 0) {
			this.photoMode = false;
			this.recordButtonSquareAlt.setBackgroundResource(DrawableRes.btnRecordIdle);
			this.recordButtonSquare.setBackgroundResource(DrawableRes.btnRecordIdle);
			this.leftIndicator.setVisibility(View.VISIBLE);
			this.rightIndicator.setVisibility(View.VISIBLE);
		} else if (this.recordMode == 1) {
			this.photoMode = false;
			this.recordButtonSquareAlt.setBackgroundResource(DrawableRes.btnRecordIdle);
			this.recordButtonSquare.setBackgroundResource(DrawableRes.btnRecordIdle);
			if (this.squareMaxDuration == 0) {
				this.leftIndicator.setVisibility(View.INVISIBLE);
				this.rightIndicator.setVisibility(View.INVISIBLE);
			} else {
				this.leftIndicator.setVisibility(View.VISIBLE);
				this.rightIndicator.setVisibility(View.VISIBLE);
			}
		}
		this.layoutForOrientation(this.orientationDegrees);
	}

	/**
	 * The flash button of the visible panel shows the on or off icon from the audio-recording
	 * state, read from the same source as toggleFlashOn, and is shown only in camera mode.
	 */
	final void updateCameraIcons() {
		boolean audioRecording;
		if (DeviceInfo.isHighPerformance() && this.useAudioControl) {
			if (this.audioControlHelper != null) {
				audioRecording = this.audioControlHelper.isAudioRecording();
			} else {
				audioRecording = false;
			}
		} else {
			audioRecording = RecorderManager.isAudioRecording();
		}
		boolean cameraMode = RecorderManager.isCameraMode();
		if (this.squarePanel.getVisibility() == View.VISIBLE) {
			if (audioRecording) {
				this.squareFlashButton.setImageResource(DrawableRes.flashModeOn);
			} else {
				this.squareFlashButton.setImageResource(DrawableRes.flashModeOff);
			}
			if (cameraMode) {
				this.squareFlashButton.setVisibility(View.VISIBLE);
			} else {
				this.squareFlashButton.setVisibility(View.GONE);
			}
		} else {
			if (audioRecording) {
				this.flashButton.setImageResource(DrawableRes.flashModeOn);
			} else {
				this.flashButton.setImageResource(DrawableRes.flashModeOff);
			}
			if (cameraMode) {
				this.flashButton.setVisibility(View.VISIBLE);
			} else {
				this.flashButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The panel and camera switch buttons are enabled only while no clip exists and nothing is
	 * recording. Otherwise they are disabled and the shutter bars hidden, so the panel cannot
	 * change once there are clips.
	 */
	final void updateThumbnailVisibility() {
		if (this.clips.size() <= 0 && !this.recording) {
			this.shutterBarLeft.setVisibility(View.VISIBLE);
			this.shutterBarRight.setVisibility(View.VISIBLE);
			this.photoButtonSecondary.setEnabled(true);
			this.photoButtonSecondary.setImageResource(DrawableRes.cameraSwitchIcon);
			this.switchButton.setEnabled(true);
			this.switchButton.setImageResource(DrawableRes.cameraSwitchIcon);
			this.settingsButton.setEnabled(true);
			this.settingsButton.setImageResource(DrawableRes.cameraSwitchIcon);
			this.flashToggleButton.setEnabled(true);
			this.flashToggleButton.setImageResource(DrawableRes.cameraSwitchIcon);
		} else {
			this.photoButtonSecondary.setEnabled(false);
			this.switchButton.setEnabled(false);
			this.settingsButton.setEnabled(false);
			this.flashToggleButton.setEnabled(false);
			this.shutterBarLeft.setVisibility(View.INVISIBLE);
			this.shutterBarRight.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The four filter buttons get the active icon at full opacity while recording and the inactive
	 * icon at half opacity otherwise.
	 */
	private void updateAlphaIcons() {
		if (this.recording) {
			this.effectToggleButton.setImageResource(DrawableRes.filterActive);
			this.filterToggleButton.setImageResource(DrawableRes.filterActive);
			this.filterButtonSecondary.setImageResource(DrawableRes.filterActive);
			this.zoomButtonSecondary.setImageResource(DrawableRes.filterActive);
			this.effectToggleButton.setAlpha(1.0F);
			this.filterToggleButton.setAlpha(1.0F);
			this.filterButtonSecondary.setAlpha(1.0F);
			this.zoomButtonSecondary.setAlpha(1.0F);
		} else {
			this.effectToggleButton.setImageResource(DrawableRes.filterInactive);
			this.filterToggleButton.setImageResource(DrawableRes.filterInactive);
			this.filterButtonSecondary.setImageResource(DrawableRes.filterInactive);
			this.zoomButtonSecondary.setImageResource(DrawableRes.filterInactive);
			this.effectToggleButton.setAlpha(0.5F);
			this.filterToggleButton.setAlpha(0.5F);
			this.filterButtonSecondary.setAlpha(0.5F);
			this.zoomButtonSecondary.setAlpha(0.5F);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result for requestCodeEdit passes the data to this activity's caller. A result
		// code of 1 only finishes. Both skip the curtain animation.
		if (resultCode == RESULT_OK) {
			if (requestCode == requestCodeEdit) {
				this.setResult(RESULT_OK, data);
				finishOnResult = true;
				this.finish();
			}
		} else if (resultCode == 1) {
			finishOnResult = true;
			this.finish();
		}
	}

	/**
	 * Only portrait rotation with the bottom panel open disables recordButtonSquareAlt.
	 */
	private void updateRecordButtonEnabled() {
		if (orientationDegrees == 0 && bottomPanelExpanded) {
			this.recordButtonSquareAlt.setEnabled(false);
		} else {
			this.recordButtonSquareAlt.setEnabled(true);
		}
	}

	/**
	 * Adds the audio helper's result to the intent only when audio control is on.
	 */
	void applyAudioResult(Intent data) {
		if (this.useAudioControl && this.audioControlHelper != null) {
			this.audioControlHelper.putResult(data);
		}
	}

	/**
	 * Bound with squarePreviewContainer in startSquareMode, which restartRecorder uses while
	 * portraitPanel is shown, so it updates progressBarPortrait and durationTextPortrait.
	 * errorReported skips the onRecordBegin after a failure. autoFinish is set by StopRecordTask
	 * before each stop.
	 */
	final class SquareRecordListener implements RecordCallback {
		private boolean errorReported = false;
		private boolean autoFinish = true;

		@Override
		public final void onRecordCancel() {
			LiveCameraActivity.this.recording = false;
			LiveCameraActivity.this.updateRecordingUi(Boolean.valueOf(false));
			LiveCameraActivity.this.durationTextPortrait.setVisibility(View.GONE);
			LiveCameraActivity.this.currentVideoPath = null;
		}

		/**
		 * The edit-camera flow saves the photo and returns it. skipEditor only saves it and stays
		 * on the camera. Otherwise the photo is saved when saveToGallery is set and then returned.
		 */
		@Override
		public final void onPictureTaken(String path) {
			LiveCameraActivity.this.playShutterSound();
			if (LiveCameraActivity.this.editCameraWay) {
				LiveCameraActivity.this.savePhotoToGallery(path);
				LiveCameraActivity.this.currentPhotoPath = path;
				LiveCameraActivity.this.finishAndReturnResult();
			} else if (LiveCameraActivity.this.skipEditor) {
				LiveCameraActivity.this.savePhotoToGallery(path);
			} else {
				if (LiveCameraActivity.this.saveToGallery) {
					LiveCameraActivity.this.savePhotoToGallery(path);
				}
				LiveCameraActivity.this.currentPhotoPath = path;
				LiveCameraActivity.this.finishAndReturnResult();
			}
		}

		@Override
		public final void onRecordFailed(int code, String message) {
			// Only codes -3 and -16 show a dialog; every failure is logged, clears the recording
			// state and drops the current path.
			Log.e("IRecorderListener", "onRecordFailed->" + code + "..." + message);
			errorReported = true;
			if (code == -3) {
				DialogHelper.showMessage(LiveCameraActivity.this, LiveCameraActivity.this.getString(StringRes.dialogTitle),
						LiveCameraActivity.this.getString(StringRes.cameraOpenFailed), 3);
			} else if (code == -16) {
				DialogHelper.showMessage(LiveCameraActivity.this, LiveCameraActivity.this.getString(StringRes.dialogTitle),
						LiveCameraActivity.this.getString(StringRes.recordFailedCode, Integer.valueOf(code)), -16);
			}
			LiveCameraActivity.this.recording = false;
			LiveCameraActivity.this.durationTextPortrait.setVisibility(View.GONE);
			LiveCameraActivity.this.updateRecordingUi(Boolean.valueOf(false));
			LiveCameraActivity.this.currentVideoPath = null;
		}

		public final void setAutoFinish(boolean autoFinish) {
			this.autoFinish = autoFinish;
		}

		/**
		 * Probes the written file instead of trusting the duration argument. Example: 3000 ms of a
		 * 15000 ms limit on a 1080 px screen gives a bar of 0.2 × 1080 + 1 = 217 px. The UI update
		 * and the finish call run even when the probe returns 0.
		 */
		@Override
		public final void onRecordEnd(int duration) {
			int index = 0;
			VideoEncodeConfig encodeConfig = new VideoEncodeConfig();
			LiveCameraActivity.this.addToGalleryIfNeeded(LiveCameraActivity.this.currentVideoPath);
			AudioInfo audioInfo = new AudioInfo();
			long clipDuration = EnhanceVideoEditor.probe(LiveCameraActivity.this.currentVideoPath, encodeConfig,
					audioInfo);
			if (clipDuration > 0L && !LiveCameraActivity.this.recordingFinished) {
				ImageView lastBar = (ImageView) LiveCameraActivity.this.progressBarPortrait
						.getChildAt(LiveCameraActivity.this.progressBarPortrait.getChildCount() - 1);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lastBar.getLayoutParams();
				// Mode 1 uses squareMaxDuration, mode 0 maxDuration, and photo mode 0, which
				// leaves the bar width unchanged.
				int limit = LiveCameraActivity.this.recordMode == 1
						? LiveCameraActivity.this.squareMaxDuration
						: LiveCameraActivity.this.recordMode == 0 ? LiveCameraActivity.this.maxDuration : 0;
				if (limit != 0) {
					layoutParams.width = (int) ((float) clipDuration / limit * LiveCameraActivity.this.displayWidth) + 1;
				}
				lastBar.setLayoutParams(layoutParams);
				LiveCameraActivity.this.recordedTotal = (int) (clipDuration + LiveCameraActivity.this.recordedTotal);
			}
			if (!LiveCameraActivity.this.recordingFinished) {
				if (LiveCameraActivity.this.recordMode == 0) {
					LiveCameraActivity.this.durationTextPortrait
							.setText(ToastUtil.formatDuration(LiveCameraActivity.this.recordedTotal, false, true));
				} else if (LiveCameraActivity.this.recordMode == 1) {
					if (LiveCameraActivity.this.squareMaxDuration != 0) {
						LiveCameraActivity.this.durationTextPortrait
								.setText(ToastUtil.formatDuration(LiveCameraActivity.this.recordedTotal, false, true));
					} else {
						LiveCameraActivity.this.durationTextPortrait
								.setText(ToastUtil.formatDuration(LiveCameraActivity.this.recordedTotal, true, false));
					}
				} else {
					LiveCameraActivity.this.durationTextPortrait
							.setText(ToastUtil.formatDuration(LiveCameraActivity.this.recordedTotal, true, false));
				}
			}
			LiveCameraActivity.this.currentDuration = LiveCameraActivity.this.recordedTotal;
			// Only a file with a duration becomes a clip, as in PortraitRecordListener.
			if (clipDuration > 0L) {
				VideoObject object = (VideoObject) EnhanceVideoEditor
						.createMediaObject(LiveCameraActivity.this.currentVideoPath);
				LiveCameraActivity.this.clips.add(object);
			}
			LiveCameraActivity.this.updateRecordingUi(Boolean.valueOf(false));
			if (!LiveCameraActivity.this.recordingFinished) {
				LiveCameraActivity.this.updateAlphaIcons();
				LiveCameraActivity.this.addClipDivider();
				int totalWidth = 0;
				for (; index < LiveCameraActivity.this.progressBarPortrait.getChildCount(); index++) {
					int width = LiveCameraActivity.this.progressBarPortrait.getChildAt(index).getWidth();
					if (width == 0) {
						width = DeviceInfo.dpToPx(1.0F);
					}
					totalWidth += width;
				}
				LiveCameraActivity.this.totalClipsWidth = totalWidth;
			}
			// autoFinish is true after stopOrFinish and false after a pause or back press, so only
			// a user or limit stop moves on to the result.
			if (autoFinish) {
				LiveCameraActivity.this.finishAndReturnResult();
			}
		}

		@Override
		public final void onRecordBegin() {
			// A failure sets errorReported, so the next begin callback is dropped once.
			if (errorReported) {
				errorReported = false;
			} else {
				if (!LiveCameraActivity.this.recordingFinished) {
					// Recolours the previous clip's bar, clearing a highlight left by
					// deleteLastClip, before the new bar is added.
					if (LiveCameraActivity.this.progressBarPortrait.getChildCount() >= 2) {
						((ImageView) LiveCameraActivity.this.progressBarPortrait
								.getChildAt(LiveCameraActivity.this.progressBarPortrait.getChildCount() - 2))
								.setBackgroundColor(LiveCameraActivity.this.getResources().getColor(ColorRes.clipRecording));
					}
					LiveCameraActivity.this.addRecordingBar();
					LiveCameraActivity.this.recordButtonSquareAlt.setBackgroundResource(DrawableRes.btnRecording);
				}
				// Without a live connection, the start is logged as failed, the UI returns to idle
				// and onRecordError broadcasts it.
				if (RecorderManager.isLiveConnected()) {
					LiveCameraActivity.this.updateRecordingUi(Boolean.valueOf(true));
					if (!LiveCameraActivity.this.recordingFinished) {
						LiveCameraActivity.this.postRecordState(true);
					}
				} else {
					Logger.log(String.format(LiveCameraActivity.this.getString(StringRes.recordStartFailed) + ":%d",
							Integer.valueOf(0)));
					LiveCameraActivity.this.updateRecordingUi(Boolean.valueOf(false));
					LiveCameraActivity.this.postRecordState(false);
					LiveCameraActivity.this.onRecordError();
				}
			}
		}

		@Override
		public final void onCameraError(int code) {
			// Only code -2 gets a dialog: a non-cancelable alert with exit and settings buttons
			// that replaces any earlier one. curtainAnimating is reset so the next camera start
			// opens the curtain again.
			if (code == -2) {
				LiveCameraActivity.this.curtainAnimating = false;
				if (LiveCameraActivity.this.errorDialog != null) {
					LiveCameraActivity.this.errorDialog.dismiss();
					LiveCameraActivity.this.errorDialog = null;
				}
				LiveCameraActivity.this.errorDialog = DialogHelper.showAlert(LiveCameraActivity.this,
						LiveCameraActivity.this.getString(StringRes.dialogTitle),
						LiveCameraActivity.this.getString(StringRes.cameraPermissionTip),
						LiveCameraActivity.this.getString(StringRes.exit), new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								LiveCameraActivity.this.finish();
							}
						}, LiveCameraActivity.this.getString(StringRes.settings), new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								ToastUtil.openAppSettings(LiveCameraActivity.this, LiveCameraActivity.this.getPackageName());
							}
						});
				LiveCameraActivity.this.errorDialog.setCancelable(false);
				LiveCameraActivity.this.errorDialog.setCanceledOnTouchOutside(false);
			}
		}

		@Override
		public final void onCameraStateChanged(int state) {
			// State 1 restores the flash state, rebinds the effect list, shows the mode button,
			// refreshes the flash icon and opens the curtain, in that order.
			if (state == 1) {
				if (LiveCameraActivity.this.useAudioControl && LiveCameraActivity.this.audioControlHelper != null) {
					LiveCameraActivity.this.audioControlHelper.onCameraReady();
				}
				LiveCameraActivity.this.applyFlashState();
				LiveCameraActivity.this.setupCameraList();
				LiveCameraActivity.this.squareModeButton.setVisibility(View.VISIBLE);
				LiveCameraActivity.this.updateFlashButton();
				LiveCameraActivity.this.openCurtain();
			}
		}

		@Override
		public final void onRecordProgress(int elapsed) {
			// During the OSD tail, progress only checks the tail limits and stops once elapsed
			// passes either.
			if (LiveCameraActivity.this.recordingFinished) {
				if (elapsed > LiveCameraActivity.this.recordTimeLimit || elapsed > LiveCameraActivity.this.maxRecordMs) {
					LiveCameraActivity.this.stopOrFinish();
				}
			} else {
				// Mode 0: the current bar grows with elapsed time. Example: 3000 ms of 15000 on
				// 1080 px gives 217 px. The check uses the total: with recordedTotal 9000 and
				// elapsed 6100, 15100 > 15000 stops the recording before the text is updated.
				if (LiveCameraActivity.this.recordMode == 0) {
					if (LiveCameraActivity.this.progressBarPortrait.getChildCount() > 0
							&& LiveCameraActivity.this.recording) {
						ImageView lastBar = (ImageView) LiveCameraActivity.this.progressBarPortrait
								.getChildAt(LiveCameraActivity.this.progressBarPortrait.getChildCount() - 1);
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lastBar.getLayoutParams();
						int barWidth = (int) (LiveCameraActivity.this.displayWidth
								* ((float) elapsed / LiveCameraActivity.this.maxDuration)) + 1;
						if (LiveCameraActivity.this.recordedTotal + elapsed > LiveCameraActivity.this.maxDuration) {
							LiveCameraActivity.this.stopOrFinish();
							return;
						}
						layoutParams.width = barWidth;
						lastBar.setLayoutParams(layoutParams);
					}
					LiveCameraActivity.this.durationTextPortrait.setText(
							ToastUtil.formatDuration(LiveCameraActivity.this.recordedTotal + elapsed, false, true));
				} else if (LiveCameraActivity.this.recordMode == 1) {
					// Mode 1 with a limit follows the same steps using squareMaxDuration. Without
					// a limit, only the text changes.
					if (LiveCameraActivity.this.squareMaxDuration != 0) {
						if (LiveCameraActivity.this.progressBarPortrait.getChildCount() > 0
								&& LiveCameraActivity.this.recording) {
							ImageView lastBar = (ImageView) LiveCameraActivity.this.progressBarPortrait
									.getChildAt(LiveCameraActivity.this.progressBarPortrait.getChildCount() - 1);
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lastBar.getLayoutParams();
							int barWidth = (int) (LiveCameraActivity.this.displayWidth
									* ((float) elapsed / LiveCameraActivity.this.squareMaxDuration)) + 1;
							if (LiveCameraActivity.this.recordedTotal + elapsed > LiveCameraActivity.this.squareMaxDuration) {
								LiveCameraActivity.this.stopOrFinish();
								return;
							}
							layoutParams.width = barWidth;
							lastBar.setLayoutParams(layoutParams);
						}
						LiveCameraActivity.this.durationTextPortrait.setText(
								ToastUtil.formatDuration(LiveCameraActivity.this.recordedTotal + elapsed, false, true));
					} else {
						LiveCameraActivity.this.durationTextPortrait.setText(
								ToastUtil.formatDuration(LiveCameraActivity.this.recordedTotal + elapsed, true, false));
					}
				}
				// Photo mode falls through to here without touching the bar or the text.
				LiveCameraActivity.this.currentDuration = LiveCameraActivity.this.recordedTotal + elapsed;
				LiveCameraActivity.this.updateOsdTime(LiveCameraActivity.this.currentDuration);
			}
		}
	}

	/**
	 * Bound with portraitPreviewContainer in startPortraitMode, which restartRecorder uses while
	 * squarePanel is shown, so it drives progressBarSquare and durationTextSquare. Unlike
	 * SquareRecordListener, it trusts a zero duration argument and never finishes after an empty
	 * clip.
	 */
	final class PortraitRecordListener implements RecordCallback {
		private boolean errorReported = false;
		private boolean autoFinish = true;

		@Override
		public final void onRecordCancel() {
			LiveCameraActivity.this.recording = false;
			LiveCameraActivity.this.durationTextSquare.setVisibility(View.GONE);
			LiveCameraActivity.this.updateRecordingUi(Boolean.valueOf(false));
			LiveCameraActivity.this.currentVideoPath = null;
		}

		@Override
		public final void onPictureTaken(String path) {
			LiveCameraActivity.this.playShutterSound();
			if (LiveCameraActivity.this.editCameraWay) {
				LiveCameraActivity.this.savePhotoToGallery(path);
				LiveCameraActivity.this.currentPhotoPath = path;
				LiveCameraActivity.this.finishAndReturnResult();
			} else if (LiveCameraActivity.this.skipEditor) {
				LiveCameraActivity.this.savePhotoToGallery(path);
			} else {
				if (LiveCameraActivity.this.saveToGallery) {
					LiveCameraActivity.this.savePhotoToGallery(path);
				}
				LiveCameraActivity.this.currentPhotoPath = path;
				LiveCameraActivity.this.finishAndReturnResult();
			}
		}

		/**
		 * Only code -3 shows a dialog, built from resource ids; every failure resets the recording
		 * state.
		 */
		@Override
		public final void onRecordFailed(int code, String message) {
			Log.e("IRecorderListener", "onRecordFailed->" + code + "..." + message);
			errorReported = true;
			if (code == -3) {
				DialogHelper.showMessage(LiveCameraActivity.this, StringRes.dialogTitle,
						StringRes.cameraPermissionDenied, code);
			}
			LiveCameraActivity.this.recording = false;
			LiveCameraActivity.this.durationTextSquare.setVisibility(View.GONE);
			LiveCameraActivity.this.updateRecordingUi(Boolean.valueOf(false));
			LiveCameraActivity.this.currentVideoPath = null;
		}

		public final void setAutoFinish(boolean autoFinish) {
			this.autoFinish = autoFinish;
		}

		@Override
		public final void onRecordEnd(int duration) {
			int index = 0;
			boolean hasDuration = duration > 0;
			VideoEncodeConfig encodeConfig = new VideoEncodeConfig();
			// A non-positive duration or a failed probe only returns the UI to idle: no clip is
			// added and finishAndReturnResult is not called.
			if (hasDuration) {
				LiveCameraActivity.this.addToGalleryIfNeeded(LiveCameraActivity.this.currentVideoPath);
				AudioInfo audioInfo = new AudioInfo();
				long clipDuration = EnhanceVideoEditor.probe(LiveCameraActivity.this.currentVideoPath,
						encodeConfig, audioInfo);
				if (clipDuration > 0L) {
					if (!LiveCameraActivity.this.recordingFinished) {
						ImageView lastBar = (ImageView) LiveCameraActivity.this.progressBarSquare
								.getChildAt(LiveCameraActivity.this.progressBarSquare.getChildCount() - 1);
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lastBar.getLayoutParams();
						// Same bar width rule as SquareRecordListener: clip duration over the mode
						// limit times the screen width, plus 1 px.
						int limit = LiveCameraActivity.this.recordMode == 1
								? LiveCameraActivity.this.squareMaxDuration
								: LiveCameraActivity.this.recordMode == 0 ? LiveCameraActivity.this.maxDuration : 0;
						if (limit != 0) {
							layoutParams.width = (int) ((float) clipDuration / limit
									* LiveCameraActivity.this.displayWidth) + 1;
						}
						lastBar.setLayoutParams(layoutParams);
						LiveCameraActivity.this.recordedTotal = (int) (LiveCameraActivity.this.recordedTotal
								+ clipDuration);
						LiveCameraActivity.this.currentDuration = LiveCameraActivity.this.recordedTotal;
					}
					if (!LiveCameraActivity.this.recordingFinished) {
						if (LiveCameraActivity.this.recordMode == 0) {
							LiveCameraActivity.this.durationTextSquare
									.setText(ToastUtil.formatDuration(LiveCameraActivity.this.recordedTotal, false, true));
						} else if (LiveCameraActivity.this.recordMode == 1) {
							if (LiveCameraActivity.this.squareMaxDuration != 0) {
								LiveCameraActivity.this.durationTextSquare.setText(
										ToastUtil.formatDuration(LiveCameraActivity.this.recordedTotal, false, true));
							} else {
								LiveCameraActivity.this.durationTextSquare.setText(
										ToastUtil.formatDuration(LiveCameraActivity.this.recordedTotal, true, false));
							}
						} else {
							LiveCameraActivity.this.durationTextSquare
									.setText(ToastUtil.formatDuration(LiveCameraActivity.this.recordedTotal, true, false));
						}
					}
					VideoObject object = (VideoObject) EnhanceVideoEditor
							.createMediaObject(LiveCameraActivity.this.currentVideoPath);
					// The clip, including the OSD tail, is added even after recordingFinished, so
					// it becomes part of the merge.
					LiveCameraActivity.this.clips.add(object);
					if (!LiveCameraActivity.this.recordingFinished) {
						LiveCameraActivity.this.updateRecordingUi(Boolean.valueOf(false));
						LiveCameraActivity.this.addClipDivider();
						int totalWidth = 0;
						for (; index < LiveCameraActivity.this.progressBarSquare.getChildCount(); index++) {
							int width = LiveCameraActivity.this.progressBarSquare.getChildAt(index).getWidth();
							if (width == 0) {
								width = DeviceInfo.dpToPx(1.0F);
							}
							totalWidth += width;
						}
						LiveCameraActivity.this.totalClipsWidth = totalWidth;
					}
					if (autoFinish) {
						LiveCameraActivity.this.finishAndReturnResult();
					}
				} else {
					LiveCameraActivity.this.updateRecordingUi(Boolean.valueOf(false));
				}
			} else {
				LiveCameraActivity.this.updateRecordingUi(Boolean.valueOf(false));
			}
		}

		@Override
		public final void onRecordBegin() {
			// Same begin handling as SquareRecordListener, on the square panel's bar and button.
			if (errorReported) {
				errorReported = false;
			} else {
				if (!LiveCameraActivity.this.recordingFinished) {
					if (LiveCameraActivity.this.progressBarSquare.getChildCount() >= 2) {
						((ImageView) LiveCameraActivity.this.progressBarSquare
								.getChildAt(LiveCameraActivity.this.progressBarSquare.getChildCount() - 2))
								.setBackgroundColor(LiveCameraActivity.this.getResources().getColor(ColorRes.clipRecording));
					}
					LiveCameraActivity.this.addRecordingBar();
					LiveCameraActivity.this.recordButtonSquare.setBackgroundResource(DrawableRes.btnRecording);
				}
				if (RecorderManager.isLiveConnected()) {
					LiveCameraActivity.this.updateRecordingUi(Boolean.valueOf(true));
					if (!LiveCameraActivity.this.recordingFinished) {
						LiveCameraActivity.this.postRecordState(true);
					}
				} else {
					Logger.log(String.format(LiveCameraActivity.this.getString(StringRes.recordStartFailed) + ":%d",
							Integer.valueOf(0)));
					LiveCameraActivity.this.updateRecordingUi(Boolean.valueOf(false));
					LiveCameraActivity.this.postRecordState(false);
					LiveCameraActivity.this.onRecordError();
				}
			}
		}

		@Override
		public final void onCameraError(int code) {
			// Same camera-error dialog as SquareRecordListener.
			if (code == -2) {
				LiveCameraActivity.this.curtainAnimating = false;
				if (LiveCameraActivity.this.errorDialog != null) {
					LiveCameraActivity.this.errorDialog.dismiss();
					LiveCameraActivity.this.errorDialog = null;
				}
				LiveCameraActivity.this.errorDialog = DialogHelper.showAlert(LiveCameraActivity.this,
						LiveCameraActivity.this.getString(StringRes.dialogTitle),
						LiveCameraActivity.this.getString(StringRes.cameraPermissionTip),
						LiveCameraActivity.this.getString(StringRes.exit), new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								LiveCameraActivity.this.finish();
							}
						}, LiveCameraActivity.this.getString(StringRes.settings), new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								ToastUtil.openAppSettings(LiveCameraActivity.this, LiveCameraActivity.this.getPackageName());
							}
						});
				LiveCameraActivity.this.errorDialog.setCancelable(false);
				LiveCameraActivity.this.errorDialog.setCanceledOnTouchOutside(false);
			}
		}

		@Override
		public final void onCameraStateChanged(int state) {
			// Same start-up sequence as SquareRecordListener, except that portraitModeButton is
			// the one shown.
			if (state == 1) {
				if (LiveCameraActivity.this.useAudioControl && LiveCameraActivity.this.audioControlHelper != null) {
					LiveCameraActivity.this.audioControlHelper.onCameraReady();
				}
				LiveCameraActivity.this.applyFlashState();
				LiveCameraActivity.this.setupCameraList();
				LiveCameraActivity.this.portraitModeButton.setVisibility(View.VISIBLE);
				LiveCameraActivity.this.updateFlashButton();
				LiveCameraActivity.this.openCurtain();
			}
		}

		@Override
		public final void onRecordProgress(int elapsed) {
			// Same OSD-tail check as SquareRecordListener.
			if (LiveCameraActivity.this.recordingFinished) {
				if (elapsed > LiveCameraActivity.this.recordTimeLimit || elapsed > LiveCameraActivity.this.maxRecordMs) {
					LiveCameraActivity.this.stopOrFinish();
				}
			} else {
				if (LiveCameraActivity.this.recordMode == 0) {
					if (LiveCameraActivity.this.progressBarSquare.getChildCount() > 0
							&& LiveCameraActivity.this.recording) {
						ImageView lastBar = (ImageView) LiveCameraActivity.this.progressBarSquare
								.getChildAt(LiveCameraActivity.this.progressBarSquare.getChildCount() - 1);
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lastBar.getLayoutParams();
						int barWidth = (int) (LiveCameraActivity.this.displayWidth
								* ((float) elapsed / LiveCameraActivity.this.maxDuration)) + 1;
						if (LiveCameraActivity.this.recordedTotal + elapsed > LiveCameraActivity.this.maxDuration) {
							LiveCameraActivity.this.stopOrFinish();
							return;
						}
						layoutParams.width = barWidth;
						lastBar.setLayoutParams(layoutParams);
					}
					LiveCameraActivity.this.durationTextSquare.setText(
							ToastUtil.formatDuration(LiveCameraActivity.this.recordedTotal + elapsed, false, true));
				} else if (LiveCameraActivity.this.recordMode == 1) {
					if (LiveCameraActivity.this.squareMaxDuration != 0) {
						if (LiveCameraActivity.this.progressBarSquare.getChildCount() > 0
								&& LiveCameraActivity.this.recording) {
							ImageView lastBar = (ImageView) LiveCameraActivity.this.progressBarSquare
									.getChildAt(LiveCameraActivity.this.progressBarSquare.getChildCount() - 1);
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lastBar.getLayoutParams();
							int barWidth = (int) (LiveCameraActivity.this.displayWidth
									* ((float) elapsed / LiveCameraActivity.this.squareMaxDuration)) + 1;
							// In mode 1, currentDuration is updated before the limit check here,
							// so stopOrFinish compares the latest total with the minimum.
							LiveCameraActivity.this.currentDuration = LiveCameraActivity.this.recordedTotal + elapsed;
							if (LiveCameraActivity.this.recordedTotal + elapsed > LiveCameraActivity.this.squareMaxDuration) {
								LiveCameraActivity.this.stopOrFinish();
								return;
							}
							layoutParams.width = barWidth;
							lastBar.setLayoutParams(layoutParams);
						}
						LiveCameraActivity.this.durationTextSquare.setText(
								ToastUtil.formatDuration(LiveCameraActivity.this.recordedTotal + elapsed, false, true));
					} else {
						LiveCameraActivity.this.durationTextSquare.setText(
								ToastUtil.formatDuration(LiveCameraActivity.this.recordedTotal + elapsed, true, false));
					}
				}
				LiveCameraActivity.this.currentDuration = LiveCameraActivity.this.recordedTotal + elapsed;
				LiveCameraActivity.this.updateOsdTime(LiveCameraActivity.this.currentDuration);
			}
		}
	}

	/**
	 * Turns sensor angles into rotation steps and applies them to the controls, but only while no
	 * live stream is connected.
	 */
	private final class OrientationListener extends OrientationEventListener {
		int lastRotation = -1;

		public OrientationListener(Context context) {
			super(context);
		}

		@Override
		public final void onOrientationChanged(int orientation) {
			// The raw angle is rounded by ToastUtil.roundOrientation using the previous value,
			// then offset by the display rotation. squarePanel always stays at 0.
			if (orientation != ORIENTATION_UNKNOWN) {
				lastRotation = ToastUtil.roundOrientation(orientation, lastRotation);
				int currentRotation = lastRotation + ToastUtil.getDisplayRotation(LiveCameraActivity.this);
				if (LiveCameraActivity.this.orientationDegrees != currentRotation) {
					if (LiveCameraActivity.this.squarePanel.getVisibility() == View.VISIBLE) {
						LiveCameraActivity.this.orientationDegrees = 0;
					} else {
						LiveCameraActivity.this.orientationDegrees = currentRotation;
					}
					// lastSentOrientation changes even while the live stream is connected, so a
					// rotation skipped during recording is applied only on the next change.
					if (LiveCameraActivity.this.lastSentOrientation != LiveCameraActivity.this.orientationDegrees) {
						LiveCameraActivity.this.lastSentOrientation = LiveCameraActivity.this.orientationDegrees;
						if (!RecorderManager.isLiveConnected()) {
							LiveCameraActivity.this.applyOrientation(LiveCameraActivity.this.orientationDegrees);
							LiveCameraActivity.this.updateRecordButtonEnabled();
						}
					}
				}
			}
		}
	}

	/**
	 * Runs on countdownHandler. Both listeners get the autoFinish flag before the silent stop,
	 * because either one may receive the onRecordEnd that follows.
	 */
	private final class StopRecordTask implements Runnable {
		private boolean autoFinish = false;

		public StopRecordTask(boolean autoFinish) {
			this.autoFinish = autoFinish;
		}

		@Override
		public final void run() {
			LiveCameraActivity.this.squareRecordListener.setAutoFinish(autoFinish);
			LiveCameraActivity.this.portraitRecordListener.setAutoFinish(autoFinish);
			RecorderManager.stopLiveSilently();
		}
	}
}
