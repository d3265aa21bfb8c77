/*
 * Plays one video with a play/pause overlay, a seek bar and labels for elapsed and total time. The
 * source is either the data URI of an ACTION_VIEW intent or the action_path extra. Once the
 * VideoView is prepared, the frame is sized to the video's aspect ratio and playback starts. While
 * it plays, progressUpdater re-posts itself every 100 ms to move the bar, whose range is the
 * duration in milliseconds. play, pause and seekTo cancel any pending updater before anything
 * else, so a second copy isn't queued, and onPause and onResume carry the position across the
 * activity going to the background.
 */
package com.rd.xpkuisdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.rd.ianalysis.Analytics;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.xpkuisdk.utils.TimeFormat;
import com.rd.xpkuisdk.utils.ToastUtil;

@SuppressLint("HandlerLeak")
public class VideoPreviewActivity extends BaseActivity {
	private PreviewFrameLayout previewFrame;
	private TextView currentTimeText, durationText;
	private SeekBar progressBar;
	private ImageView playButton;
	private VideoView videoView;
	/**
	 * The updater re-posts itself before updating the views, so it keeps running every 100 ms
	 * until removeCallbacks cancels it. Progress is in milliseconds because onPrepared sets the
	 * bar max to the duration.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			int position = videoView.getCurrentPosition();
			videoView.postDelayed(progressUpdater, 100);
			progressBar.setProgress(position);
			currentTimeText.setText(TimeFormat.format(position, false));
		}
	};
	private String videoPath;
	/**
	 * -1 means there is nothing to restore. onPause stores the current position, and onResume uses
	 * it only when it is above 0.
	 */
	private int savedPosition;
	/**
	 * Set after the first prepare, so only that first one rewinds to 0.
	 */
	private boolean hasPrepared;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageTitle = getString(R.string.xpop_dialog_preview);
		setContentView(R.layout.xpk_videopreview_activity);
		Intent intent = getIntent();
		Uri uri = null;
		// An ACTION_VIEW intent supplies a URI, and any other intent is expected to carry a file
		// path in action_path.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			uri = intent.getData();
			Analytics.onEvent(this, "enterPreviewVideoByUri", getString(R.string.tip_analytics_enter_videopreviewUri));
		} else {
			videoPath = intent.getStringExtra("action_path");
			Analytics.onEvent(this, "enterPreviewVideo", getString(R.string.tip_analytics_enter_videopreview));
		}

		findViewById(R.id.tv_ExtButtonLeft).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText(pageTitle);
		previewFrame = (PreviewFrameLayout) findViewById(R.id.frame);
		previewFrame.setClickable(true);
		previewFrame.setOnClickListener(clickListener);
		playButton = (ImageView) findViewById(R.id.play);
		currentTimeText = (TextView) findViewById(R.id.time_current);
		durationText = (TextView) findViewById(R.id.time_duration);
		progressBar = (SeekBar) findViewById(R.id.time_bar);
		progressBar.setOnSeekBarChangeListener(seekListener);
		// Placeholder range; onPrepared replaces it with the duration in milliseconds.
		progressBar.setMax(100);
		savedPosition = -1;
		videoView = (VideoView) findViewById(R.id.video);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (playButton.getVisibility() != View.VISIBLE)
					playButton.setVisibility(View.VISIBLE);
				if (!hasPrepared)
					seekTo(0);
				hasPrepared = true;
				// The duration label, the bar range and the aspect ratio are set only while
				// savedPosition is -1. A video that reports no size falls back to a 4:3 frame.
				if (savedPosition == -1) {
					currentTimeText.setText(TimeFormat.format(0, false));
					durationText.setText(TimeFormat.format(mp.getDuration(), false));
					progressBar.setMax(mp.getDuration());
					int videoWidth = mp.getVideoWidth();
					int videoHeight = mp.getVideoHeight();
					if (null != previewFrame)
						if (videoWidth > 0 && videoHeight > 0)
							previewFrame.setAspectRatio((float) videoWidth / videoHeight);
						else
							previewFrame.setAspectRatio(4.0 / 3.0);
				}
				play();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				ToastUtil.showToast(VideoPreviewActivity.this, R.string.msg_video_source_failed);
				onBackPressed();
				return true;
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// At the end the video rewinds to 0 and shows the play icon, and the updater is
				// stopped so the bar stays at 0.
				seekTo(0);
				progressBar.setProgress(0);
				playButton.setImageResource(R.drawable.pub_btn_play);
				playButton.setVisibility(View.VISIBLE);
				currentTimeText.setText(TimeFormat.format(0, false));
				videoView.removeCallbacks(progressUpdater);
			}
		});
		// Normally only one of these applies, since onCreate sets either the path or the URI.
		if (!TextUtils.isEmpty(videoPath))
			videoView.setVideoPath(videoPath);
		if (uri != null)
			videoView.setVideoURI(uri);
	}

	/**
	 * Cancels the updater but doesn't restart it; play must be called afterwards to resume
	 * progress updates.
	 */
	private void seekTo(int msec) {
		videoView.removeCallbacks(progressUpdater);
		videoView.seekTo(msec);
	}

	@Override
	public void onBackPressed() {
		// Stops playback before the activity closes.
		if (null != videoView && videoView.isPlaying())
			pause();
		super.onBackPressed();
	}

	@Override
	public void clickView(View button) {
		// Frame taps come through here with any view and toggle play and pause.
		if (videoView.isPlaying())
			pause();
		else
			play();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clickView(v);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		if (null != videoView) {
			// The position is read before pausing so onResume can seek back to it.
			savedPosition = videoView.getCurrentPosition();
			pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (null != videoView)
			videoView.stopPlayback();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a position above 0 is restored. It is then reset to -1, so a later onPrepared runs
		// its setup block again.
		if (savedPosition > 0 && videoView != null) {
			seekTo(savedPosition);
			savedPosition = -1;
			play();
		}
	}

	private void play() {
		videoView.start();
		playButton.setImageResource(R.drawable.pub_btn_pause);
		// The overlay fades out and ends invisible, and pause shows it again.
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
		playButton.setAnimation(animation);
		playButton.setVisibility(View.INVISIBLE);
		// Any pending run is removed first so only one updater loop is active.
		videoView.removeCallbacks(progressUpdater);
		videoView.post(progressUpdater);
	}

	private void pause() {
		// Can be called when the video is already paused; it still resets the icon and stops the
		// updater.
		if (videoView.isPlaying())
			videoView.pause();
		playButton.setImageResource(R.drawable.pub_btn_play);
		playButton.setVisibility(View.VISIBLE);
		videoView.removeCallbacks(progressUpdater);
	}

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		// Remembers whether a drag interrupted playback, so it can be resumed afterwards.
		private boolean wasPlaying;

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			// Only drags by the user seek. The updater's own setProgress calls arrive with
			// fromUser false and would otherwise seek in a loop.
			if (!fromUser)
				return;
			currentTimeText.setText(TimeFormat.format(progress, false));
			seekTo(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// Playback is paused during a drag so the updater doesn't fight the user's thumb.
			if (videoView.isPlaying()) {
				pause();
				wasPlaying = true;
			} else {
				wasPlaying = false;
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			if (wasPlaying) {
				play();
			}
		}
	};
}
