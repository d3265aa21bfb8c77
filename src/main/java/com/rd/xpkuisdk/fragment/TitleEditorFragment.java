/*
 * Edits the text of one ThemeTitleInfo.Clip in an EditText laid over the clip's on-screen
 * rectangle, with a translucent background behind it. One static instance is shared: show stores
 * the rectangle, setItem and setTextScale supply the clip and scale, and l() reads all three to
 * size and fill the field before raising the keyboard. commitEdit copies changed, non-empty text
 * into the clip. When MatrixHolder.updateTitle returns true, it reloads playback and seeks back to
 * the earlier position. p() hides the keyboard and calls showSaveButton on VideoEditActivity.
 */
package com.rd.xpkuisdk.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.rd.xpkuisdk.EditorCallback2;
import com.rd.xpkuisdk.ResourceIds;
import com.rd.xpkuisdk.VideoEditActivity;
import com.rd.xpkuisdk.theme.MatrixHolder;
import com.rd.xpkuisdk.theme.ThemeTitleInfo;

/**
 * 对象标题编辑
 */
public final class TitleEditorFragment extends Fragment {
	/**
	 * Shared across calls to show. Only editRect is replaced there, so the clip and scale keep
	 * their last values unless the setters run again.
	 */
	private static TitleEditorFragment instance;
	private static String FRAGMENT_TAG = "ThemeTitleEditorFragment";

	private EditText editText;
	private Rect editRect;
	private ThemeTitleInfo.Clip item;
	private EditorCallback2 host;
	private float textScale;

	/**
	 * When activity.a(FRAGMENT_TAG) is non-null, the existing instance is returned and the
	 * rectangle is left unchanged.
	 */
	public static TitleEditorFragment show(android.support.v4.app.c activity, Rect rect) {

		if (activity.a(FRAGMENT_TAG) != null) {
			return instance;
		}
		if (instance == null) {
			instance = new TitleEditorFragment();
		}
		instance.editRect = rect;
		android.support.v4.app.f transaction = activity.a();
		transaction.b(ResourceIds.IdRes.fragment_container, instance, FRAGMENT_TAG);
		transaction.a(FRAGMENT_TAG);
		transaction.a();
		return instance;

	}

	/**
	 * Returns false on every path. Text equal to the clip's current text is not written back, so
	 * no reload happens. The playback position is read before the reload and restored after it.
	 */
	public static boolean commitEdit() {
		if (instance == null || instance.c() == null)
			return false;
		if (instance.c().f().d() > 0) {
			TitleEditorFragment data = instance;
			final String text = data.editText.getText().toString();
			if (!TextUtils.isEmpty(text)) {
				if (!TextUtils.equals(data.item.getText(), text)) {
					data.item.setText(data.editText.getText().toString());
					MatrixHolder.getInstance();
					if (MatrixHolder.updateTitle(data.item)) {
						final int position = data.host.getCurrentPosition();
						data.host.reloadPlayback(false);
						data.host.seekTo(position);
					}
				}
			}
			data.c().f().c();
			return false;
		}
		return false;
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container) {
		host = (EditorCallback2) c();
		View view = inflater.inflate(ResourceIds.LayoutRes.fragment_title_editor, container, false);
		return view;
	}

	@Override
	public void a(View view, Bundle savedInstanceState) {
		super.a(view, savedInstanceState);
		ViewGroup bg = (ViewGroup) view.findViewById(ResourceIds.IdRes.title_editor_bg);
		bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				c().f().c();
			}
		});
		// Black at alpha 100 of 255, roughly 39% opaque.
		bg.setBackgroundColor(Color.argb(100, 0, 0, 0));// argb为transp,r,g,b
		editText = (EditText) view.findViewById(ResourceIds.IdRes.et_title);

	}

	@Override
	public void l() {
		super.l();
		// The minimum size is the rectangle plus the field's padding, and the top margin is pulled
		// up by the top padding, so the text starts at rect.top. For example, a top of 300 with 12
		// px padding gives a margin of 288.
		final int minHeight = editRect.height();
		final int minWidth = editRect.width();
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) editText
				.getLayoutParams();

		layoutParams.topMargin = editRect.top - editText.getPaddingTop();
		editText.setLayoutParams(layoutParams);
		editText.setMinHeight(minHeight + editText.getPaddingTop()
				+ editText.getPaddingBottom());
		editText.setMinWidth(minWidth + editText.getPaddingLeft()
				+ editText.getPaddingRight());
		editText.setText(item.getText());
		// Size in pixels is the clip's text size times textScale: 20 × 1.5 gives 30 px.
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTextSize() * textScale);

		// After 200 ms the soft keyboard is toggled and focus is requested. The c() null check
		// stops this when c() returns null by the time the task runs.
		editText.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (c() == null)
					return;
				final InputMethodManager imm = (InputMethodManager) c()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				editText.requestFocus();
				editText.setFocusable(true);
				editText.setFocusableInTouchMode(true);
			}

		}, 200);
	}

	@Override
	public void p() {
		((VideoEditActivity) c()).showSaveButton();
		InputMethodManager imn = (InputMethodManager)c().getSystemService(
        Context.INPUT_METHOD_SERVICE);
		imn.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		super.p();
	}

	/**
	 * Must be called before l() runs, since l() reads the clip's text and size.
	 */
	public void setItem(ThemeTitleInfo.Clip item) {
		this.item = item;
	}

	public void setTextScale(float textScale) {
		this.textScale = textScale;
	}
}
