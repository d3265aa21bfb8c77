package com.rd.xpkuisdk.model;

/**
 * What a transition type shows and plays: a built-in type has a title and icon resource, a
 * downloaded one a title, an icon file and its APNG animation file. The name identifies the type
 * across list rebuilds and is never null.
 */
public final class TransitionInfo {
    private final String name;
    private final int titleRes;
    private final int iconRes;
    private final String iconPath;
    private final String animPath;
    private final String title;

    public TransitionInfo(String name, int titleRes, int iconRes) {
        this(name, titleRes, iconRes, null, null, null);
    }

    public TransitionInfo(String name, String title, String iconPath, String animPath) {
        this(name, 0, 0, iconPath, animPath, title);
    }

    private TransitionInfo(String name, int titleRes, int iconRes, String iconPath, String animPath,
                           String title) {
        this.name = name == null ? "" : name;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.iconPath = iconPath;
        this.animPath = animPath;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    /** 0 when the title is a plain text (getTitle). */
    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getAnimPath() {
        return animPath;
    }

    public String getTitle() {
        return title;
    }
}
