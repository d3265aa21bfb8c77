package com.rd.xpkuisdk.model;

import com.rd.xpk.editor.modal.SubtitleEffectsObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One caption or effect word: its time on the timeline, text, style and look, where it sits on the
 * player (fractions of the canvas) and, once rendered, its image and the effects made from it.
 * Two words are equal when everything the user can edit is equal.
 */
public class WordInfo {
    private int id;
    private long start;
    private long end;
    private String text = "";
    private String font;
    private int styleId;
    /** Colour chosen for the text; -1 means the style's colour. */
    private int textColor = -1;
    private int strokeColor;
    private int strokeWidth;
    private int textStyle;
    /** Centre on the canvas, as fractions of its width and height. */
    private float[] center = new float[]{0.5f, 0.5f};
    /** Left and top in pixels of the export size, set when the word is rendered. */
    private Double left = 0d;
    private Double top = 0d;
    /** Left and top as fractions of the canvas, set by the editors. */
    private double leftRatio;
    private double topRatio;
    /** Size in pixels of the export size. */
    private int width = 100;
    private int height = 100;
    private double widthRatio;
    private double heightRatio;
    private int angle;
    /** 1 is treated as unset: the style's default scale replaces it. */
    private float scale = 1f;
    private String imagePath;
    private String maskPath;
    private String extra;
    /** Set by every edit, cleared by refreshState: a changed word is rendered again. */
    private boolean changed = true;
    private ArrayList<SubtitleEffectsObject> effects = new ArrayList<SubtitleEffectsObject>();

    public WordInfo() {
    }

    public WordInfo(WordInfo other) {
        restore(other);
        id = other.id;
    }

    /** A copy with the same id. */
    public WordInfo copy() {
        return new WordInfo(this);
    }

    /** Takes every value of the other word except its id. */
    public void restore(WordInfo other) {
        start = other.start;
        end = other.end;
        text = other.text;
        font = other.font;
        styleId = other.styleId;
        textColor = other.textColor;
        strokeColor = other.strokeColor;
        strokeWidth = other.strokeWidth;
        textStyle = other.textStyle;
        center = other.center.clone();
        left = other.left;
        top = other.top;
        leftRatio = other.leftRatio;
        topRatio = other.topRatio;
        width = other.width;
        height = other.height;
        widthRatio = other.widthRatio;
        heightRatio = other.heightRatio;
        angle = other.angle;
        scale = other.scale;
        imagePath = other.imagePath;
        maskPath = other.maskPath;
        extra = other.extra;
        changed = other.changed;
        effects = new ArrayList<SubtitleEffectsObject>(other.effects);
    }

    /** The word starts a new editing session unchanged. */
    public void refreshState() {
        changed = false;
    }

    public boolean isChanged() {
        return changed;
    }

    /** Moves the word by delta ms. */
    public void shift(int delta) {
        start += delta;
        end += delta;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
        changed = true;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
        changed = true;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        changed = true;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
        changed = true;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
        changed = true;
    }

    public String getExtra() {
        return extra;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        changed = true;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        changed = true;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        changed = true;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
        changed = true;
    }

    public float[] getCenter() {
        return center;
    }

    public void setCenter(float[] center) {
        this.center = center;
        changed = true;
    }

    public Double getLeft() {
        return left;
    }

    public void setLeft(Double left) {
        this.left = left;
    }

    public Double getTop() {
        return top;
    }

    public void setTop(Double top) {
        this.top = top;
    }

    public double getLeftRatio() {
        return leftRatio;
    }

    public void setLeftRatio(double leftRatio) {
        this.leftRatio = leftRatio;
        changed = true;
    }

    public double getTopRatio() {
        return topRatio;
    }

    public void setTopRatio(double topRatio) {
        this.topRatio = topRatio;
        changed = true;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public double getWidthRatio() {
        return widthRatio;
    }

    public void setWidthRatio(double widthRatio) {
        this.widthRatio = widthRatio;
        changed = true;
    }

    public double getHeightRatio() {
        return heightRatio;
    }

    public void setHeightRatio(double heightRatio) {
        this.heightRatio = heightRatio;
        changed = true;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
        changed = true;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        changed = true;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public void addEffect(SubtitleEffectsObject effect) {
        effects.add(effect);
    }

    public ArrayList<SubtitleEffectsObject> getEffects() {
        return effects;
    }

    public void clearEffects() {
        effects.clear();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WordInfo)) {
            return false;
        }
        WordInfo w = (WordInfo) o;
        return id == w.id && start == w.start && end == w.end && styleId == w.styleId
                && textColor == w.textColor && strokeColor == w.strokeColor && strokeWidth == w.strokeWidth
                && textStyle == w.textStyle && angle == w.angle && Float.compare(scale, w.scale) == 0
                && Double.compare(leftRatio, w.leftRatio) == 0 && Double.compare(topRatio, w.topRatio) == 0
                && Double.compare(widthRatio, w.widthRatio) == 0 && Double.compare(heightRatio, w.heightRatio) == 0
                && Arrays.equals(center, w.center) && same(text, w.text) && same(font, w.font);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{id, start, end, styleId, text, font, textColor, angle, scale});
    }
}
