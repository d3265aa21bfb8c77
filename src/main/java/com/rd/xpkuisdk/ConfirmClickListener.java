/*
 * Forwards each click to the activity's static confirmEdit, passing the held activity rather than
 * anything from the clicked view.
 */
package com.rd.xpkuisdk;

import android.view.View;

/** Click listener that confirms the current edit. */
final class ConfirmClickListener implements View.OnClickListener {
  final EditPreviewActivity activity;

  ConfirmClickListener(EditPreviewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    EditPreviewActivity.confirmEdit(activity);
  }
}
