package com.rd.xpkuisdk.model;

/**
 * Icon, label and selected icon of a fixed list entry.
 */
public final class IconLabel {
    public final int icon;
    public final String label;
    public final int selectedIcon;

    public IconLabel(int icon, String label, int selectedIcon) {
        this.icon = icon;
        this.label = label;
        this.selectedIcon = selectedIcon;
    }
}
