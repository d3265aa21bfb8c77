package com.rd.xpkuisdk.theme;

/**
 * Sizes theme titles are written in: title pixels are counted on a canvas unitWidth wide, so a
 * view of width w shows them scaled by w / unitWidth.
 */
public final class ThemeMetrics {

    public static int unitWidth = 640;

    private ThemeMetrics() {
    }
}
