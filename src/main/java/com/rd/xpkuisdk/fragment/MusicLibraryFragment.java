package com.rd.xpkuisdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpkuisdk.EditorCallback2;
import com.rd.xpkuisdk.MoreMusicActivity;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.TimelineState;
import com.rd.xpkuisdk.WebMusicActivity;
import com.rd.xpkuisdk.XpkSdk;
import com.rd.xpkuisdk.data.MusicLibrary;
import com.rd.xpkuisdk.model.AudioMusicInfo;

import java.io.File;

/**
 * The editor's music page when UIConfiguration.musicLayoutType is 2: the background music's
 * name, the music browser (musicUrl) and the web music pages (cloudMusicUrl), both answering
 * request 1000, a clear button, the dubbing tool (hidden for voiceLayoutType 2) and the
 * original-sound switch, the last two told to the editor through Callback. The trailer settings
 * are kept for the page; the editor applies the trailer's fade itself.
 */
public final class MusicLibraryFragment extends BaseFragment {

    /** What the page tells the editor. */
    public interface Callback {
        void onOriginalSoundChanged(boolean enabled);

        void onToolClick(View view);
    }

    private XpkSdk.TrailerConfig trailerConfig;
    private String musicUrl, cloudMusicUrl;
    private int voiceLayoutType;
    private Callback callback;
    private EditorCallback2 editor;
    private TextView nameView;

    public void init(XpkSdk.TrailerConfig trailerConfig, String musicUrl, int voiceLayoutType, Callback callback,
                     String cloudMusicUrl) {
        this.trailerConfig = trailerConfig;
        this.musicUrl = musicUrl;
        this.voiceLayoutType = voiceLayoutType;
        this.callback = callback;
        this.cloudMusicUrl = cloudMusicUrl;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        editor = (EditorCallback2) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTag = getString(R.string.tag2);
        MusicLibrary.getInstance().init(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_music_library, container, false);
        nameView = (TextView) findView(R.id.music_library_name);
        bindBrowser(findView(R.id.music_library_more), musicUrl, MoreMusicActivity.class);
        bindBrowser(findView(R.id.music_library_cloud), cloudMusicUrl, WebMusicActivity.class);
        findView(R.id.music_library_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimelineState.getInstance().releaseBackgroundAudio();
                reloadEditor(true);
                showName(null);
            }
        });
        // The dubbing button carries the editor's id of its dubbing tool in each orientation.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        View dubbing = findView(landscape ? R.id.btnDubbingLand : R.id.dubbingEntryAlt);
        dubbing.setVisibility(voiceLayoutType == 2 ? View.GONE : View.VISIBLE);
        dubbing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onToolClick(v);
            }
        });
        ToggleButton originalSound = (ToggleButton) findView(R.id.music_library_original);
        originalSound.setChecked(!editor.isAllMediaMute());
        originalSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                callback.onOriginalSoundChanged(isChecked);
            }
        });
        AudioObject audio = TimelineState.getInstance().getBackgroundAudio();
        showName(audio == null ? null : new File(audio.getPath()).getName());
        return rootView;
    }

    /** A browser button shows only with its server address and answers request 1000. */
    private void bindBrowser(View button, String url, final Class<?> screen) {
        button.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), screen);
                intent.putExtra("menu", 0);
                getActivity().startActivityForResult(intent, 1000);
                getActivity().overridePendingTransition(R.anim.music_enter, R.anim.music_exit);
            }
        });
    }

    private void showName(String name) {
        if (name == null) {
            nameView.setText(R.string.press_select_msc);
        } else {
            nameView.setText(name);
        }
    }

    private void reloadEditor(boolean audioOnly) {
        editor.reloadPlayback(audioOnly);
        editor.seekTo(0);
        editor.startPlayback();
    }

    /** The song picked in a browser becomes the background music with its range. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null) {
            AudioMusicInfo music = data.getParcelableExtra("musicinfo.....");
            AudioObject audio = (AudioObject) EnhanceVideoEditor.createMediaObject(music.getPath());
            if (audio == null) {
                return;
            }
            if (music.getEnd() > music.getStart()) {
                audio.setClipRange(music.getStart(), music.getEnd());
            }
            TimelineState.getInstance().setBackgroundAudio(audio);
            MusicLibrary.getInstance().addTrack(music.getPath(), music.getName(), music.getDuration());
            showName(music.getName());
            // The editor released the preview for the pick: the clips are loaded anew with it.
            reloadEditor(false);
        }
    }
}
