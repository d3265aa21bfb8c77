package com.rd.xpkuisdk;

import com.rd.xpkuisdk.data.TransitionRepository;
import com.rd.xpkuisdk.model.TransitionInfo;

import java.io.File;

/**
 * More transitions: lists the material server's transitions; a chosen one is unpacked among the
 * downloaded transitions and its name returned (TransitionPickerFragment, request 255).
 */
public class MoreTransitionActivity extends MoreMaterialActivity {

    /** The transition list's URL; the host (or a test) sets it. */
    public static String listUrl;

    @Override
    String getListUrl() {
        return listUrl;
    }

    @Override
    String getTargetRoot() {
        return TransitionRepository.getRoot();
    }

    @Override
    String getResultName(File folder) {
        for (TransitionInfo info : TransitionRepository.getInstance().getInfos()) {
            if (new File(info.getAnimPath()).getParentFile().equals(folder)) {
                return info.getName();
            }
        }
        return null;
    }

    @Override
    int getTitleRes() {
        return R.string.more_transition_title;
    }
}
