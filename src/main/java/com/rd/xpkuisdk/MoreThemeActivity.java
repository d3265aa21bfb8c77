package com.rd.xpkuisdk;

import com.rd.xpkuisdk.theme.MatrixHolder;
import com.rd.xpkuisdk.theme.ThemeInfo;

import java.io.File;

/**
 * More themes: lists the material server's themes; a chosen theme is unpacked among the stored
 * themes and its name returned (ThemeListFragment, request 156).
 */
public class MoreThemeActivity extends MoreMaterialActivity {

    /** The theme list's URL; the host (or a test) sets it. */
    public static String listUrl;

    @Override
    String getListUrl() {
        return listUrl;
    }

    @Override
    String getTargetRoot() {
        return MatrixHolder.getThemeRoot();
    }

    @Override
    String getResultName(File folder) {
        MatrixHolder.reload();
        for (ThemeInfo theme : MatrixHolder.getThemes()) {
            if (new File(theme.getFolder()).equals(folder)) {
                return theme.getName();
            }
        }
        return null;
    }

    @Override
    int getTitleRes() {
        return R.string.more_theme_title;
    }
}
