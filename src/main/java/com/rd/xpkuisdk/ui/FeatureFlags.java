/*
 * Holds process-wide boolean switches as static fields with static accessors, so any code in the
 * process reads and writes the same values without creating an instance. Every field starts false
 * and keeps its value until a setter changes it; the class itself never resets any of them. The
 * fields are plain and not volatile, and nothing is synchronized, so a value set on one thread is
 * only reliably seen on another after some other happens-before link between the two threads.
 */
package com.rd.xpkuisdk.ui;

/**
 * 功能标记
 *
 */
public final class FeatureFlags {
    /**
     * Letter-named switches with no meaning in this class beyond their stored value; they are read
     * and written only through the static accessors below.
     */
    private static boolean flagA = false;
    private static boolean flagB = false;
    private static boolean flagC = false;
    private static boolean flagD = false;
    private static boolean flagE = false;
    private static boolean flagF = false;
    private static boolean flagG = false;
    private static boolean flagH = false;
    private static boolean flagI = false;
    private static boolean flagJ = false;
    private static boolean flagK = false;
    private static boolean flagL = false;


    /**
     * A second block of letter-named switches, kept apart from the first block but stored and
     * accessed in the same way.
     */
    private static boolean flagM = false;
    private static boolean flagN = false;
    private static boolean flagO = false;
    private static boolean flagP = false;
    private static boolean flagQ = false;
    private static boolean flagR = false;
    private static boolean flagS = false;
    private static boolean flagT = false;
    private static boolean flagU = false;
    private static boolean flagV = false;
    private static boolean flagW = false;

    /**
     * Like every getter here, this only returns the field; it computes nothing and has no side
     * effects.
     */
    public static boolean getFlagI() {
        return flagI;
    }

    /**
     * Like every setter here, this stores the value with no check or callback, so readers only see
     * the change on their next call; passing false restores the default.
     */
    public static void setFlagI(boolean isFlagI) {
        flagI = isFlagI;
    }

    public static void setFlagW(boolean flag) {
        flagW = flag;
    }

    public static boolean getFlagV() {
        return flagV;
    }

    public static boolean getFlagP() {
        return flagP;
    }

    public static void setFlagP(boolean flag) {
        flagP = flag;
    }

    public static boolean getFlagO() {
        return flagO;
    }

    public static void setFlagO(boolean flag) {
        flagO = flag;
    }

    public static boolean getFlagN() {
        return flagN;
    }

    public static void setFlagN(boolean flag) {
        flagN = flag;
    }

    public static boolean getFlagM() {
        return flagM;
    }

    public static void setFlagM(boolean flag) {
        flagM = flag;
    }

    public static boolean getFlagL() {
        return flagL;
    }

    public static void setFlagL(boolean flag) {
        flagL = flag;
    }

    public static boolean getFlagA() {
        return flagA;
    }

    public static void setFlagA(boolean isFlagA) {
        flagA = isFlagA;
    }

    public static boolean getFlagB() {
        return flagB;
    }

    public static void setFlagB(boolean isFlagB) {
        flagB = isFlagB;
    }

    public static boolean getFlagK() {
        return flagK;
    }

    public static void setFlagK(boolean isFlagK) {
        flagK = isFlagK;
    }

    public static boolean getFlagC() {
        return flagC;
    }

    public static void setFlagC(boolean isFlagC) {
        flagC = isFlagC;
    }

    public static boolean getFlagD() {
        return flagD;
    }

    public static void setFlagD(boolean isFlagD) {
        flagD = isFlagD;
    }

    public static boolean getFlagE() {
        return flagE;
    }

    public static void setFlagE(boolean isFlagE) {
        flagE = isFlagE;
    }

    public static boolean getFlagF() {
        return flagF;
    }

    public static void setFlagF(boolean isFlagF) {
        flagF = isFlagF;
    }

    public static boolean getFlagG() {
        return flagG;
    }

    public static void setFlagG(boolean isFlagG) {
        flagG = isFlagG;
    }

    public static boolean getFlagH() {
        return flagH;
    }

    public static void setFlagH(boolean isFlagH) {
        flagH = isFlagH;
    }

    public static boolean getFlagJ() {
        return flagJ;
    }

    public static void setFlagJ(boolean isFlagJ) {
        flagJ = isFlagJ;
    }

    // Named switches the screens read; each starts false. The *Hidden ones hide an editor tool.

    private static boolean previewDisabled = false;
    /**
     * Backs both isCameraDisabled and isEnabled, so a single setCameraDisabled call changes the
     * answer of both methods at once.
     */
    private static boolean cameraDisabled = false;
    private static boolean musicHidden = false;
    private static boolean dubbingHidden = false;
    private static boolean editHidden = false;
    private static boolean filterHidden = false;
    private static boolean effectHidden = false;
    private static boolean captionHidden = false;

    /** The edit-preview screen is skipped (XpkSdk opens the editor directly). */
    public static boolean isPreviewDisabled() {
        return previewDisabled;
    }

    /**
     * No listener is told about the change, so code that has already read the old value keeps
     * acting on it until it reads again.
     */
    public static void setPreviewDisabled(boolean value) {
        previewDisabled = value;
    }

    /** The media picker offers no camera cell. */
    public static boolean isCameraDisabled() {
        return cameraDisabled;
    }

    public static void setCameraDisabled(boolean value) {
        cameraDisabled = value;
    }

    /** The picker grid shows no camera/add cell at position 0: the same switch as isCameraDisabled. */
    public static boolean isEnabled() {
        // Returns cameraDisabled itself, not its negation, so true here means the cell is absent.
        // There is no separate setter; change this value with setCameraDisabled.
        return cameraDisabled;
    }

    public static boolean isMusicHidden() {
        return musicHidden;
    }

    /**
     * Each *Hidden setter works the same way: it only stores the value, and the default false
     * leaves the tool visible.
     */
    public static void setMusicHidden(boolean value) {
        musicHidden = value;
    }

    public static boolean isDubbingHidden() {
        return dubbingHidden;
    }

    public static void setDubbingHidden(boolean value) {
        dubbingHidden = value;
    }

    public static boolean isEditHidden() {
        return editHidden;
    }

    public static void setEditHidden(boolean value) {
        editHidden = value;
    }

    public static boolean isFilterHidden() {
        return filterHidden;
    }

    public static void setFilterHidden(boolean value) {
        filterHidden = value;
    }

    public static boolean isEffectHidden() {
        return effectHidden;
    }

    public static void setEffectHidden(boolean value) {
        effectHidden = value;
    }

    public static boolean isCaptionHidden() {
        return captionHidden;
    }

    public static void setCaptionHidden(boolean value) {
        captionHidden = value;
    }
}
