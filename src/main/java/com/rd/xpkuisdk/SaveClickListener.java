/*
 * Sends each click to the activity's static confirmEdit, the same path the confirm listener takes.
 */
package com.rd.xpkuisdk;

import android.view.View;

/** Click listener that confirms the current edit. */
final class SaveClickListener implements View.OnClickListener {
  final EditPreviewActivity activity;

  SaveClickListener(EditPreviewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    EditPreviewActivity.confirmEdit(activity);
  }
}
