package com.rd.xpkuisdk.data;

import com.rd.xpkuisdk.model.TransitionInfo;
import com.rd.xpkuisdk.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The downloaded transitions: one folder each under the "transition" folder beside the MV folder,
 * holding icon.png and anim.png (the APNG the transition plays). MoreTransitionActivity unpacks
 * into it; the folder name is the transition's name and title.
 */
public final class TransitionRepository {

    private static TransitionRepository instance;

    private TransitionRepository() {
    }

    public static synchronized TransitionRepository getInstance() {
        if (instance == null) {
            instance = new TransitionRepository();
        }
        return instance;
    }

    public static String getRoot() {
        File dir = new File(new File(PathUtil.getMvPath()).getParentFile(), "transition");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The transitions on disk now, in name order. */
    public ArrayList<TransitionInfo> getInfos() {
        ArrayList<TransitionInfo> list = new ArrayList<TransitionInfo>();
        File[] folders = new File(getRoot()).listFiles();
        if (folders != null) {
            Arrays.sort(folders);
            for (File folder : folders) {
                File anim = new File(folder, "anim.png");
                if (folder.isDirectory() && anim.isFile()) {
                    list.add(new TransitionInfo(folder.getName(), folder.getName(),
                            new File(folder, "icon.png").getAbsolutePath(), anim.getAbsolutePath()));
                }
            }
        }
        return list;
    }
}
