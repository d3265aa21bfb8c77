package com.rd.xpkuisdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The media picker's camera (request 105, no extras): opens LiveCameraActivity for one capture in
 * its edit_camera_way mode and hands its result (intent_key_picture_path or
 * intent_key_video_path) back to the picker.
 */
public class ExtPhotoActivity extends Activity {
    private final int requestCodeCamera = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a configuration change the camera is already open and its result still comes here.
        if (savedInstanceState == null) {
            Intent intent = new Intent(this, LiveCameraActivity.class);
            intent.putExtra("edit_camera_way", true);
            startActivityForResult(intent, requestCodeCamera);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestCodeCamera) {
            setResult(resultCode == RESULT_OK ? RESULT_OK : RESULT_CANCELED, data);
            finish();
        }
    }
}
