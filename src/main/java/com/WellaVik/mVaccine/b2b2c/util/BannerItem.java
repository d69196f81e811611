/*
 * Immutable value holding one banner's link, title and description; Global.mainBtmBanners keeps a
 * list of these.
 */
package com.WellaVik.mVaccine.b2b2c.util;

/** A banner of the about screen: its link, title and description. */
public class BannerItem {
    /**
     * All fields are final and set once, so an item never changes after construction.
     */
    private final String linkUri;
    private final CharSequence title;
    private final CharSequence description;

    public BannerItem(String linkUri, CharSequence title, CharSequence description) {
        this.linkUri = linkUri;
        this.title = title;
        this.description = description;
    }

    public String getLinkUri() {
        return linkUri;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getDescription() {
        return description;
    }
}
