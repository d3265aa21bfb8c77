package com.rd.xpkuisdk.helper;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.rd.recorder.RecorderManager;
import com.rd.xpkuisdk.manager.FaceuConfig;
import com.rd.xpkuisdk.ui.HorizontalListViewCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera screen's face-effect control, used instead of the recorder's own beauty switch when
 * the host turns audio control on (high-end devices). It keeps the beauty state, shows its panel
 * and bars while started, turns the effect list with the device and puts its state into the
 * screen's result.
 */
public class AudioControlHelper {
    private static final List<AudioControlHelper> instances = new ArrayList<>();

    private RadioGroup radioGroup;
    private HorizontalListViewCamera effectList;
    private View panel;
    private LinearLayout leftBar;
    private LinearLayout rightBar;
    private final byte[] roomName;
    private final FaceuConfig config;
    private boolean beautyOn;
    private boolean started;
    private boolean switching;

    public AudioControlHelper(RadioGroup radioGroup, HorizontalListViewCamera effectList, View panel,
                              byte[] roomName, FaceuConfig config, LinearLayout leftBar, LinearLayout rightBar) {
        this.radioGroup = radioGroup;
        this.effectList = effectList;
        this.panel = panel;
        this.roomName = roomName;
        this.config = config;
        this.leftBar = leftBar;
        this.rightBar = rightBar;
        synchronized (instances) {
            instances.add(this);
        }
    }

    public void start() {
        started = true;
        showViews(true);
    }

    public void pause() {
        started = false;
    }

    /** Releases the state every helper shares: the recorder's filter flag is switched off. */
    public static void releaseAll() {
        synchronized (instances) {
            for (AudioControlHelper helper : instances) {
                helper.started = false;
            }
            instances.clear();
        }
        RecorderManager.setLowDeviceMode(false);
    }

    public void release() {
        showViews(false);
        synchronized (instances) {
            instances.remove(this);
        }
        started = false;
        radioGroup = null;
        effectList = null;
        panel = null;
        leftBar = null;
        rightBar = null;
    }

    public boolean isAudioRecording() {
        return beautyOn;
    }

    public void setLowDeviceMode(boolean on) {
        beautyOn = on;
        if (started && !switching) {
            RecorderManager.setLowDeviceMode(on);
        }
    }

    public void setRotation(int degrees) {
        if (effectList != null) {
            effectList.setRotation(degrees);
        }
    }

    /** While the camera facing changes, the filter state is kept and applied once it is ready. */
    public void setSwitching(boolean switching) {
        this.switching = switching;
    }

    public void onCameraReady() {
        if (started) {
            RecorderManager.setLowDeviceMode(beautyOn);
        }
    }

    public void putResult(Intent data) {
        data.putExtra("audio_control_beauty", beautyOn);
        if (roomName != null) {
            data.putExtra("audio_control_room", roomName);
        }
    }

    private void showViews(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        for (View view : new View[] { radioGroup, panel, leftBar, rightBar }) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }
}
