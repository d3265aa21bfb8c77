package com.rd.xpkuisdk.web;

/**
 * What the singer list page calls: open one singer's song page.
 */
public interface IJSWebMusic {
    void PersonalMusic(String url);
}
