/*
 * Keeps one shared store of the edit timeline: word lists, extra music, background audio, voice
 * effects, subtitles and stickers, plus the play position, offset, cursor and limit. setPosition
 * moves every word, second word, subtitle, sticker and effect by the change in position; music and
 * background audio are not moved. Most getters return a new list cut to the limit. Words, music
 * and effects that cross the limit are copied and cut, while subtitles and stickers are only
 * filtered. trimTo drops items ending past a time, and recycle releases everything and empties the
 * lists.
 */
package com.rd.xpkuisdk;

import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpkuisdk.fragment.AudioInfo;
import com.rd.xpkuisdk.manager.LegacyRenderBridge;
import com.rd.xpkuisdk.data.LocalAdLoader;
import com.rd.xpkuisdk.data.RenderBridge;
import com.rd.xpkuisdk.model.MoreMusicInfo;
import com.rd.xpkuisdk.model.Sticker;
import com.rd.xpkuisdk.model.WordInfo;

import java.util.ArrayList;

/**
 * 用来存储时间线数据
 */
public final class TimelineState {
    public static double UNSET = -1;
    /**
     * Created eagerly, but the constructor is public, so other instances can exist apart from the
     * shared one.
     */
    private static TimelineState instance = new TimelineState();
    private final String paramsKey = "vparams";
    /**
     * 播放指针
     */
    private int position = 0;

    /**
     * 开头偏移
     */
    private int offset = 0;
    //编辑位置
    private int cursor = 0;

    /**
     * 截取长度
     */
    private int limit;
    private ArrayList<WordInfo> words = new ArrayList<>();
    private ArrayList<WordInfo> secondWords = new ArrayList<>();
    /**
     * 更多音乐
     */
    private ArrayList<MoreMusicInfo> musicList = new ArrayList<>();
    /**
     * 背景音乐
     */
    private AudioObject backgroundAudio;
    /**
     * 配音
     */
    private ArrayList<AudioInfo> effects = new ArrayList<>();
    /**
     * 字幕
     */
    private ArrayList<SubtitleEffectsObject> subtitles = new ArrayList<>();
    /**
     * 贴图
     */
    private ArrayList<Sticker> stickers = new ArrayList<>();
    private double scale = -1;

    public TimelineState() {
    }

    public static TimelineState getInstance() {
        return instance;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // The delta is the new position minus the old one. A move from 1000 to 1500 shifts
        // everything by +500, and a move back shifts by a negative delta. The position field is
        // updated last so the delta is taken from the old value.
        int duration = position - this.position;
        //所有数据按位置差平移
        WordInfo item = null;
        int maxSize = words.size();
        for (int i = 0; i < maxSize; i++) {
            item = words.get(i);
            item.shift(duration);
        }
        for (int i = 0, size = secondWords.size(); i < size; i++) {
            item = secondWords.get(i);
            item.shift(duration);
        }

        //字幕
        SubtitleEffectsObject subtitleEffectsObject;
        for (int i = 0, size = subtitles.size(); i < size; i++) {
            subtitleEffectsObject = subtitles.get(i);
            // A subtitle at 2000 to 3000 with delta 500 becomes 2500 to 3500.
            subtitleEffectsObject.setTimelineRange(subtitleEffectsObject.getTimelineStart() + duration, subtitleEffectsObject.getTimelineEnd() + duration);
        }

        //贴纸
        for (int i = 0, size = stickers.size(); i < size; i++) {
            stickers.get(i).shift(duration);
        }

        //配音
        for (AudioInfo audioInfo : effects) {
            audioInfo.shift(duration);
        }
        this.position = position;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setWords(ArrayList<WordInfo> list) {
        // Clears before copying, so the list replaces earlier words; the same objects are held,
        // not copies.
        words.clear();
        words.addAll(list);
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * 返回截取长度内的数据，跨越截取点的项复制后截断
     */
    public ArrayList<WordInfo> getWords() {
        // With limit 5000, a word at 4000 to 6000 is copied and its end set to 5000, leaving the
        // stored word unchanged. A word starting at 5000 is dropped, since its start must be
        // strictly below the limit. Words fully inside are returned as the same objects.
        int endTime = limit;
        ArrayList<WordInfo> arrayList = new ArrayList<>();
        WordInfo item;
        int maxSize = words.size();
        for (int i = 0; i < maxSize; i++) {
            item = words.get(i);
            if (item.getStart() < endTime) {
                if (item.getEnd() > endTime) {
                    item = new WordInfo(item);
                    item.setEnd((long) endTime);
                }
                arrayList.add(item);
            }
        }
        return arrayList;
    }

    public void setSecondWords(ArrayList<WordInfo> list) {
        secondWords.clear();
        secondWords.addAll(list);
    }

    public ArrayList<WordInfo> getSecondWords() {
        // Uses the same rule as getWords, applied to the second word list.
        int endTime = limit;
        ArrayList<WordInfo> arrayList = new ArrayList<>();
        WordInfo item;
        int maxSize = secondWords.size();
        for (int i = 0; i < maxSize; i++) {
            item = secondWords.get(i);
            if (item.getStart() < endTime) {
                if (item.getEnd() > endTime) {
                    item = new WordInfo(item);
                    item.setEnd((long) endTime);
                }
                arrayList.add(item);
            }
        }
        return arrayList;
    }

    public ArrayList<WordInfo> getAllSecondWords() {
        // Returns the stored list itself, uncut, so changes made by the caller change this state.
        return secondWords;
    }

    /**
     * 销毁相关数据对象
     */
    public void recycle() {
        // Position, offset, cursor, limit and scale are not reset here.
        words.clear();
        secondWords.clear();
        musicList.clear();

        LegacyRenderBridge.clearCache();
        LegacyRenderBridge.release();
        RenderBridge.clearCache();
        RenderBridge.release();

        LocalAdLoader.clear();
        if (backgroundAudio != null) {
            backgroundAudio.release();
            backgroundAudio = null;
        }

        AudioInfo audioInfo;
        // Each effect is released before the list is cleared; subtitles are released and stickers
        // recycled the same way below.
        for (int i = 0, size = effects.size(); i < size; i++) {
            audioInfo = effects.get(i);
            audioInfo.release();
        }
        effects.clear();

        for (int i = 0, size = subtitles.size(); i < size; i++) {
            subtitles.get(i).release();
        }
        subtitles.clear();

        for (int i = 0, size = stickers.size(); i < size; i++) {
            stickers.get(i).recycle();
        }
        stickers.clear();
        // Also resets the shared seek position of VideoEditActivity to 0.
        VideoEditActivity.seekPosition = 0;
    }

    public void setMusicList(ArrayList<MoreMusicInfo> list) {
        musicList.clear();
        musicList.addAll(list);
    }

    public ArrayList<MoreMusicInfo> getMusicList() {
        // The cut is made on a copy through setClipRange from the audio's timeline start to the
        // limit. With limit 5000, music on the timeline from 3000 to 7000 gets a clip range of
        // 3000 to 5000.
        int endTime = limit;
        ArrayList<MoreMusicInfo> arrayList = new ArrayList<>();

        MoreMusicInfo item;
        int maxSize = musicList.size();
        for (int i = 0; i < maxSize; i++) {
            item = musicList.get(i);
            AudioObject audioInfo = item.getAudioObject();
            if (audioInfo.getTimelineStart() < endTime) {
                if (audioInfo.getTimelineEnd() > endTime) {
                    item = new MoreMusicInfo(item);
                    item.getAudioObject().setClipRange(audioInfo.getTimelineStart(), endTime);
                }
                arrayList.add(item);
            }
        }
        return arrayList;
    }

    public void setEffects(ArrayList<AudioInfo> list) {
        effects.clear();
        effects.addAll(list);
    }

    public ArrayList<AudioInfo> getEffects() {
        // Uses the recording start and end times. An effect recorded from 4000 to 6000 with limit
        // 5000 comes back as a copy ending at 5000.
        int endTime = limit;
        ArrayList<AudioInfo> arrayList = new ArrayList<>();

        AudioInfo item;
        int maxSize = effects.size();
        for (int i = 0; i < maxSize; i++) {
            item = effects.get(i);
            if (item.getStartRecordTime() < endTime) {
                if (item.getEndRecordTime() > endTime) {
                    item = new AudioInfo(item);
                    item.setEndRecordTime(endTime);
                }
                arrayList.add(item);
            }
        }
        return arrayList;
    }

    /**
     * 移除结束时间超出指定时间的数据
     *
     * @param time 截止时间
     */
    public void trimTo(int time) {
        // Each loop steps i back after a removal so the element moved into slot i is checked too.
        // Effects and stickers are released or recycled before removal, while words, subtitles and
        // music are only removed.
        WordInfo wordInfo;
        AudioInfo audioInfo;
        SubtitleEffectsObject effect;

        for (int i = 0; i < effects.size(); i++) {
            audioInfo = effects.get(i);
            if (audioInfo.getEndRecordTime() > time) {
                audioInfo.release();
                effects.remove(i);
                i--;
            }
        }

        for (int i = 0; i < words.size(); i++) {
            wordInfo = words.get(i);
            if (wordInfo.getEnd() > time) {
                words.remove(i);
                i--;
            }
        }


        for (int i = 0; i < subtitles.size(); i++) {
            effect = subtitles.get(i);
            if (effect.getTimelineEnd() > time) {
                subtitles.remove(effect);
                i--;
            }
        }

        for (int i = 0; i < secondWords.size(); i++) {
            wordInfo = secondWords.get(i);
            if (wordInfo.getEnd() > time) {
                secondWords.remove(i);
                i--;
            }
        }

        Sticker sticker;
        for (int i = 0; i < stickers.size(); i++) {
            sticker = stickers.get(i);
            if (sticker.getEnd() > time) {
                sticker.recycle();
                stickers.remove(i);
                i--;
            }
        }

        MoreMusicInfo moreMusicInfo;
        for (int i = 0; i < musicList.size(); i++) {
            moreMusicInfo = musicList.get(i);
            AudioObject musicInfo = moreMusicInfo.getAudioObject();
            // An item ending exactly at time is kept, since only ends strictly greater are
            // removed.
            if (musicInfo.getTimelineEnd() > time) {
                musicList.remove(i);
                i--;
            }
        }

        // Background audio is dropped when it starts past time. Otherwise, if it ends past time, its
        // timeline range is cut to end at time.
        if (backgroundAudio != null) {
            if (backgroundAudio.getTimelineStart() > time) {
                backgroundAudio.release();
                backgroundAudio = null;
            } else if (backgroundAudio.getTimelineEnd() > time) {
                backgroundAudio.setTimelineRange(backgroundAudio.getTimelineStart(), time);
            }
        }
    }

    public void setBackgroundAudio(AudioObject audioObject) {
        // Replaces the stored audio without releasing the old one; releaseBackgroundAudio does
        // that release.
        backgroundAudio = audioObject;
    }

    public void releaseBackgroundAudio() {
        if (backgroundAudio != null) {
            backgroundAudio.release();
            backgroundAudio = null;
        }
    }

    /**
     * Each read writes the current position and the negated offset into the stored object and
     * calls setOffsets(800, 800), so this getter changes shared state.
     */
    public AudioObject getBackgroundAudio() {
        if (backgroundAudio != null) {
            backgroundAudio.setTimelineRange(position, -offset);
            backgroundAudio.setOffsets(800, 800);
        }
        return backgroundAudio;
    }

    public void setSubtitles(ArrayList<SubtitleEffectsObject> list) {
        subtitles.clear();
        subtitles.addAll(list);
    }

    /**
     * Unlike words, subtitles are never clipped. Only those ending at or below the limit are
     * returned, as the same objects.
     */
    public ArrayList<SubtitleEffectsObject> getSubtitles() {
        int endTime = limit;
        ArrayList<SubtitleEffectsObject> arrayList = new ArrayList<>();

        SubtitleEffectsObject item;
        for (int i = 0, size = subtitles.size(); i < size; i++) {
            item = subtitles.get(i);
            if (item.getTimelineEnd() <= endTime) {
                arrayList.add(item);
            }
        }
        return arrayList;
    }

    public void setStickers(ArrayList<Sticker> list) {
        stickers.clear();
        stickers.addAll(list);
    }

    public ArrayList<Sticker> getStickers() {
        // Applies the same end-at-or-before-limit filter as getSubtitles, returning the stored
        // stickers rather than copies.
        ArrayList<Sticker> arrayList = new ArrayList<>();
        Sticker item;
        for (int i = 0; i < stickers.size(); i++) {
            item = stickers.get(i);
            if (item.getEnd() <= limit) {
                arrayList.add(item);
            }
        }
        return arrayList;
    }
}
