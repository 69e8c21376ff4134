/*
 * The home feed as FeaturePresenter.loadFeature receives it from the server and hands it to the
 * view, with public fields and one accessor for the review flag. Comic subjects and ad subjects
 * come in separate lists, and each ad subject's index says where it joins the feed.
 */
package com.cytedex.comic.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The home feed: a header carousel, comic subjects, ad subjects, and app-wide settings sent along
 * with it.
 */
public class FeaturePage {

    /** True: Facebook native ads; false: AdMob. */
    public boolean amoby;
    /** True while the app is under store review. */
    public boolean auditing;
    /** The app's store page. */
    public String store;
    /** Language code to display name. */
    public HashMap<String, String> languages;
    /** A URL to show on arrival, when set. */
    public String notification;
    /**
     * An ArrayList rather than a List, holding the carousel's cards in display order.
     */
    public ArrayList<Subject> header;
    public List<Subject> subjects;
    /**
     * Kept apart from subjects so that premium users' feeds can be built without them.
     */
    public List<Subject> adSubjects;

    public boolean isAuditing() {
        return auditing;
    }
}
