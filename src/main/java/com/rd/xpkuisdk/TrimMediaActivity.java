/*
 * Lets the user narrow one video to a window with two seek bars and hands that window back on
 * save. onCreate reads the VideoObject, spans both bars over its whole duration and wires the
 * preview player. The bar listener keeps start and end apart, pauses the preview, seeks it to the
 * moved edge and refreshes the range label. The playback listener and clickView hold the preview
 * inside the window. onPause pauses the player, and onDestroy stops, releases and drops it.
 */
package com.rd.xpkuisdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.utils.TimeFormat;

/**
 * 截取视频：用户在视频上选取一段，确定后返回这段的位置。
 * In: "intercept_media_objects", the VideoObject that XpkSdk.startTrimMedia made.
 * Out: RESULT_OK with "intercept_media_objects" = the same VideoObject, its clip range set to the
 * chosen window; back gives RESULT_CANCELED.
 */
public class TrimMediaActivity extends BaseActivity {
	/** The shortest window, as XpkSdk.ClipParams keeps it. */
	private static final int MIN_DURATION = 500;
	private EnhancePlaybackView playbackView;
	private SeekBar startBar, endBar;
	private TextView rangeText;
	private VideoObject video;
	private int start, end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageTitle = getString(R.string.trim_media);
		setContentView(R.layout.xpk_trim_activity);
		video = getIntent().getParcelableExtra("intercept_media_objects");
		// With no video there is nothing to trim, so the activity closes before any view is wired;
		// the return is needed because the code below dereferences video.
		if (video == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.tv_title)).setText(pageTitle);
		findViewById(R.id.tv_ExtButtonLeft).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView confirm = (TextView) findViewById(R.id.tv_ExtButtonRight);
		confirm.setText(R.string.save);
		confirm.setVisibility(View.VISIBLE);
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				// The clip range is set only here, so backing out returns without it.
				video.setClipRange(start, end);
				data.putExtra("intercept_media_objects", video);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		rangeText = (TextView) findViewById(R.id.trim_range);
		startBar = (SeekBar) findViewById(R.id.trim_start);
		endBar = (SeekBar) findViewById(R.id.trim_end);
		// The window starts as the whole video. Both bars share one scale from 0 to duration, so a
		// bar's progress is directly a position in the video.
		int duration = video.getDuration();
		start = 0;
		end = duration;
		startBar.setMax(duration);
		endBar.setMax(duration);
		// This setProgress is not from the user, and the listener is attached only afterwards.
		endBar.setProgress(duration);
		startBar.setOnSeekBarChangeListener(barListener);
		endBar.setOnSeekBarChangeListener(barListener);
		playbackView = (EnhancePlaybackView) findViewById(R.id.playbackView);
		playbackView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickView(v);
			}
		});
		playbackView.setPlaybackListener(new EnhancePlaybackView.PlaybackListener() {
			@Override
			public void onReady(EnhancePlaybackView player) {
			}

			@Override
			public void onProgress(EnhancePlaybackView player, int position) {
				// Playback stays inside the window: at its end it stops and goes back to its start.
				if (position >= end) {
					player.pause();
					player.seekTo(start);
				}
			}

			@Override
			public boolean onError(int what, int extra) {
				return false;
			}

			@Override
			public void onCompleted(EnhancePlaybackView player) {
				// Rewinding to start means the next play begins inside the window.
				player.seekTo(start);
			}
		});
		playbackView.addMediaObject(video);
		showRange();
	}

	private void showRange() {
		rangeText.setText(TimeFormat.format(start, false) + " - " + TimeFormat.format(end, false));
	}

	/**
	 * One listener serves both bars and tells them apart by identity.
	 */
	private final SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			// The setProgress calls below re-enter this method with fromUser false; this return
			// stops that from clamping and seeking a second time.
			if (!fromUser) {
				return;
			}
			// Each end keeps at least MIN_DURATION away from the other.
			if (bar == startBar) {
				// Example: end 3000 and the user drags start to 2800, so min(2800, 2500) gives
				// 2500 and the bar is pushed back to 2500. If the duration is under MIN_DURATION,
				// end - MIN_DURATION is negative and start is held at 0.
				start = Math.max(0, Math.min(progress, end - MIN_DURATION));
				bar.setProgress(start);
			} else {
				// Example: start 4000 and the user drags end to 4200, so max(4200, 4500) gives
				// 4500, capped at the bar's max, which is the duration.
				end = Math.min(bar.getMax(), Math.max(progress, start + MIN_DURATION));
				bar.setProgress(end);
			}
			playbackView.pause();
			// The preview shows the frame at whichever edge just moved.
			playbackView.seekTo(bar == startBar ? start : end);
			showRange();
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
		}
	};

	@Override
	public void clickView(View v) {
		if (playbackView.isPlaying()) {
			playbackView.pause();
		} else {
			// When the position is at or past end, for example after end was dragged behind it,
			// play restarts from start.
			if (playbackView.getCurrentPosition() >= end) {
				playbackView.seekTo(start);
			}
			playbackView.play();
		}
	}

	@Override
	public void onBackPressed() {
		// The result is set before super finishes the activity, so the caller gets
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		// playbackView is still null when onCreate closed early for lack of a video.
		if (playbackView != null && playbackView.isPlaying()) {
			playbackView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (playbackView != null) {
			playbackView.stop();
			playbackView.release();
			// Nulled so the release cannot run twice.
			playbackView = null;
		}
		super.onDestroy();
	}
}
