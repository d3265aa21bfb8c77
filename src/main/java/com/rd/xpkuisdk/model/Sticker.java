package com.rd.xpkuisdk.model;

import com.rd.xpk.editor.modal.SubtitleEffectsObject;

import java.util.ArrayList;
import java.util.Collection;

/** An effect word rendered for the export: its time range and the frame images that show in it. */
public class Sticker {
    private int start;
    private int end;
    private final ArrayList<SubtitleEffectsObject> effects = new ArrayList<SubtitleEffectsObject>();

    public Sticker(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public void addEffect(SubtitleEffectsObject effect) {
        effects.add(effect);
    }

    public void addEffects(Collection<SubtitleEffectsObject> list) {
        effects.addAll(list);
    }

    public ArrayList<SubtitleEffectsObject> getEffects() {
        return effects;
    }

    public int getEnd() {
        return end;
    }

    /** Moves the range and every frame by delta ms. */
    public void shift(int delta) {
        start += delta;
        end += delta;
        for (SubtitleEffectsObject effect : effects) {
            effect.setTimelineRange(effect.getTimelineStart() + delta, effect.getTimelineEnd() + delta);
        }
    }

    public void recycle() {
        for (SubtitleEffectsObject effect : effects) {
            effect.release();
        }
        effects.clear();
    }
}
