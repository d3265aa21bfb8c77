package com.rd.xpkuisdk.model;

import java.util.ArrayList;

/**
 * The transition picker's two current lists: the type row and the clip row (whose items are the
 * effects its slots hold).
 */
public final class EffectRegistry {

    private static EffectRegistry instance;

    private ArrayList<EffectModel> typeList = new ArrayList<EffectModel>();
    private ArrayList<EffectModel> itemList = new ArrayList<EffectModel>();

    private EffectRegistry() {
    }

    public static synchronized EffectRegistry getInstance() {
        if (instance == null) {
            instance = new EffectRegistry();
        }
        return instance;
    }

    public void registerTypeList(ArrayList<? extends EffectModel> list) {
        typeList = new ArrayList<EffectModel>(list);
    }

    public void registerItemList(ArrayList<? extends EffectModel> list) {
        itemList = new ArrayList<EffectModel>(list);
    }

    /** The transition slots of the clip row. */
    public ArrayList<EffectModel> getEffects() {
        ArrayList<EffectModel> effects = new ArrayList<EffectModel>();
        for (EffectModel item : itemList) {
            if (item instanceof TransitionItem) {
                effects.add(item);
            }
        }
        return effects;
    }
}
