package com.rd.xpkuisdk.web;

/**
 * What a singer's song page calls: pick a downloaded song, show details or fans, download a song.
 */
public interface IJSSinger {
    void SelectedMusic(String musicid, String signerid);

    void DetailsInfo(String musicid);

    void FansListJump(String singerid);

    void DowningMusic(String downUrl, String musicid, long musicSize, String musicname, String singername);
}
