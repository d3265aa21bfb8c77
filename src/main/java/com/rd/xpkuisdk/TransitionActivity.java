/*
 * Lets the user pick a transition type and its duration, then hands both back as the activity
 * result. onCreate reads the starting type and time from the intent, or from the int array that
 * saveState produced, and syncs the radio group, seek bar and time label to them. While the user
 * edits, the option listener and the seek bar listener keep transitionType, lastTransitionType,
 * transitionTime and savedProgress consistent with each other. Type codes run from -1 (default)
 * through 0 (none) to 10, and typeToResId and the option listener must map them the same way.
 * clickView returns type, time and the apply-to-all flag, or cancels, and both paths then finish
 * through onBackPressed.
 */
package com.rd.xpkuisdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rd.lib.ui.ExtButton;
import com.rd.xpkuisdk.ui.MultiLineRadioGroup;

import java.text.DecimalFormat;

/**
 * 转场
 * 
 */
public class TransitionActivity extends BaseActivity {

	TextView timeText;
	MultiLineRadioGroup radioGroup;
	private SeekBar seekBar;
	/**
	 * transitionType is the current code: -1 default, 0 none, 1 to 10 effects. lastTransitionType
	 * keeps the last code other than -1, so the landscape toggle can bring it back.
	 */
	int transitionType = -1, lastTransitionType = -1;
	int transitionTime;
	/**
	 * Flipped by the apply-all button and sent back with the result under transition_apply_to_all.
	 */
	boolean applyToAll = false;
	private boolean isLandscape;
	/**
	 * Bar position to restore when the user leaves the none option, because choosing none forces
	 * the bar to 0 and disables it.
	 */
	private int savedProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		pageTitle = getString(R.string.xpopt_transition);
		setContentView(R.layout.xpk_transition_activity);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			isLandscape = true;
		else
			isLandscape = false;
		// 初始化转场时长
		transitionTime = getIntent().getIntExtra("transition_time", 1000);
		transitionType = getIntent().getIntExtra("transition_type", -1);
		// A saved state overrides the intent values, and the array is read in the order saveState
		// writes it: type, last type, time in milliseconds. Without a saved state,
		// lastTransitionType starts equal to the incoming type.
		if (getSavedState() != null) {
			int[] type = (int[]) getSavedState();
			transitionType = type[0];
			lastTransitionType = type[1];
			transitionTime = type[2];
		} else
			lastTransitionType = transitionType;
		timeText = (TextView) findViewById(R.id.time_text);
		radioGroup = (MultiLineRadioGroup) findViewById(R.id.multi_line_radio_group);
		radioGroup.setOnOptionSelectedListener(optionListener);
		if (isLandscape) {
			// In landscape the apply row starts with the pub_chosen_o image only when the default
			// type is active.
			if (transitionType == -1)
				((ImageView) findViewById(R.id.apply_image)).setBackgroundResource(R.drawable.pub_chosen_o);
			// Toggles between the default type and the last code other than -1. Re-checking the
			// radio group keeps the selected option in step with transitionType.
			findViewById(R.id.apply_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (transitionType == -1) {
						((ImageView) findViewById(R.id.apply_image)).setBackgroundResource(R.drawable.pub_chosen);
						transitionType = lastTransitionType;
						radioGroup.check(typeToResId(transitionType));
					} else {
						((ImageView) findViewById(R.id.apply_image)).setBackgroundResource(R.drawable.pub_chosen_o);
						radioGroup.check(R.id.r_default);
						transitionType = -1;
					}
				}
			});
		} else {
			// Portrait uses the header buttons instead; they forward the apply and close views to
			// clickView, so both layouts share one result path.
			ExtButton btnLeft = (ExtButton) findViewById(R.id.tv_ExtButtonLeft);
			ExtButton tv_ExtButtonRightt = (ExtButton) findViewById(R.id.tv_ExtButtonRight);
			btnLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pub_btn_return_d, 0, 0, 0);
			tv_ExtButtonRightt.setText("");
			tv_ExtButtonRightt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pub_but_finish_d, 0);
			tv_ExtButtonRightt.setVisibility(View.VISIBLE);
			tv_ExtButtonRightt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clickView(findViewById(R.id.apply));
				}
			});
			btnLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clickView(findViewById(R.id.close));
				}
			});
			((TextView) findViewById(R.id.tv_title)).setText(pageTitle);
		}
		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		// typeToResId gives 0 for a code it doesn't know, so then no option id is passed.
		radioGroup.check(typeToResId(transitionType));
		findViewById(R.id.apply_all_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click flips the flag and swaps the image, with pub_chosen_o shown while
				// applyToAll is true.
				applyToAll = !applyToAll;
				ImageView applyAllText = (ImageView) findViewById(R.id.apply_all_image);
				if (applyToAll) {
					applyAllText.setBackgroundResource(R.drawable.pub_chosen_o);
				} else {
					applyAllText.setBackgroundResource(R.drawable.pub_chosen);
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int process, boolean arg2) {
				// Progress p maps to 0.3 + p/100 seconds, so 0 gives 0.30 s and 70 gives 1.00 s.
				// transitionTime keeps that value as rounded milliseconds, for example 1000 for
				// progress 70.
				double value = 0.3f + process / 100f;
				String time = new DecimalFormat("##0.00").format(value);
				timeText.setText(getString(R.string.secondformat, time));
				transitionTime = (int) Math.round(value * 1000);
			}
		});
		// This is the inverse of the listener's mapping: the default 1000 ms gives value 1.0 and
		// progress round((1.0 - 0.3) * 100) = 70. setProgress then runs the listener, which
		// rewrites transitionTime and the label from the bar.
		double value = (float) transitionTime / 1000;
		String time = new DecimalFormat("##0.00").format(value);
		timeText.setText(getString(R.string.secondformat, time));
		seekBar.setProgress((int) Math.round((value - 0.3) * 100));
		savedProgress = seekBar.getProgress();
		// For the none type the bar is disabled and held at 0 with a 0.00 label. savedProgress is
		// set to 70 so that choosing an effect later restores 1.00 s. If the bar was not already
		// at 0, the listener sets transitionTime to 300 ms before the label is overwritten.
		if (typeToResId(transitionType) == R.id.r_none) {
			seekBar.setEnabled(false);
			seekBar.setProgress(0);
			savedProgress = 70;
			timeText.setText(getString(R.string.secondformat, "0.00"));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// finish is posted to this thread's looper, so it runs after the current callback returns.
		// overridePendingTransition(0, 0) drops the exit animation, and clickView calls this right
		// after setResult.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}

	
	@Override
	public final Object saveState()
	{
		// onCreate reads this array back in the same order: type, last type, time.
		return new int[]{transitionType,
       			lastTransitionType,
       			transitionTime};
	}
	
	/**
	 * Maps the checked option id to a type code, and enables or disables the duration bar around
	 * the none option.
	 */
	private MultiLineRadioGroup.OnOptionSelectedListener optionListener = new MultiLineRadioGroup.OnOptionSelectedListener() {
		@Override
		public void onOptionSelected(int checkedId) {
			// In landscape, selecting any option resets the apply row image to pub_chosen.
			if (isLandscape)
				((ImageView) findViewById(R.id.apply_image)).setBackgroundResource(R.drawable.pub_chosen);

			if (checkedId == R.id.r_none) {
				transitionType = 0;
				// The bar is only saved and zeroed while it is still enabled, so picking none
				// twice doesn't overwrite savedProgress with 0.
				if (seekBar.isEnabled()) {
					savedProgress = seekBar.getProgress();
					seekBar.setProgress(0);
					timeText.setText(getString(R.string.secondformat, "0.00"));
				}
				seekBar.setEnabled(false);

			} else {
				// Coming from none, the bar is disabled at 0 and savedProgress is kept. Moving
				// between effects records the current position first, so
				// setProgress(savedProgress) leaves it unchanged.
				if (seekBar.isEnabled())
					savedProgress = seekBar.getProgress();
				seekBar.setEnabled(true);
				seekBar.setProgress(savedProgress);
				// SeekBar reports no change when it is already at 0, so the 0.00 label that none
				// set is corrected by hand to 0.30 s, the value progress 0 stands for.
				if (savedProgress == 0)
					timeText.setText(getString(R.string.secondformat, "0.30"));
				// These codes must stay the inverse of typeToResId, or a saved or incoming type
				// would check the wrong option.
				if (checkedId == R.id.fade) {
					transitionType = 1;
				} else if (checkedId == R.id.gradient) {
					transitionType = 2;
				} else if (checkedId == R.id.curtain_level) {
					transitionType = 3;
				} else if (checkedId == R.id.push) {
					transitionType = 4;
				} else if (checkedId == R.id.left_top) {
					transitionType = 5;
				} else if (checkedId == R.id.right_bottom) {
					transitionType = 6;
				} else if (checkedId == R.id.left_bottom) {
					transitionType = 7;
				} else if (checkedId == R.id.dis_center) {
					transitionType = 8;
				} else if (checkedId == R.id.left_right) {
					transitionType = 9;
				} else if (checkedId == R.id.top_bottom) {
					transitionType = 10;
				} else if (checkedId == R.id.r_default) {
					transitionType = -1;
				}
			}

			// The none code 0 counts too, so the landscape toggle can restore none.
			if (transitionType != -1)
				lastTransitionType = transitionType;
		}
	};

	@Override
	public void clickView(View button) {
		// Apply returns type, time in milliseconds and the apply-all flag with RESULT_OK. Close
		// returns RESULT_CANCELED. Any other view id does nothing.
		int viewId = button.getId();
		if (viewId == R.id.apply) {
			Intent data = new Intent();
			data.putExtra("transition_type", transitionType);
			data.putExtra("transition_time", transitionTime);
			data.putExtra("transition_apply_to_all", applyToAll);
			setResult(RESULT_OK, data);
			onBackPressed();
		} else if (viewId == R.id.close) {
			setResult(RESULT_CANCELED);
			onBackPressed();
		}
	}
	/**
	 * Inverse of the option listener's mapping: type code to radio button id. Codes outside -1 to
	 * 10 give 0.
	 */
	private static int typeToResId(int type){
		int resId=0;
		if (type == 0){
			resId =R.id.r_none;
		}
		else if (type == 1)
		{
			resId =R.id.fade;
		}
		else if (type == 2)
		{
			resId =R.id.gradient;
		}
		else if (type == 5)
		{
			resId =R.id.left_top;
		}
		else if (type == 7)
		{
			resId =R.id.left_bottom;
		}
		else if (type == 3)
		{
			resId =R.id.curtain_level;
		}
		else if (type == 4)
		{
			resId =R.id.push;
		}
		else if (type == 9)
		{
			resId =R.id.left_right;
		}
		else if (type == 10)
		{
			resId =R.id.top_bottom;
		}
		else if (type == 6)
		{
			resId =R.id.right_bottom;
		}
		else if (type == 8)
		{
			resId =R.id.dis_center;
		}
		else if (type == -1)
		{
			resId =R.id.r_default;
		}
		return resId;
	}
}
