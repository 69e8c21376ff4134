/*
 * Process-wide flags held in unsynchronized static fields, plus a nested holder for a key string;
 * none of the shown code here assigns the two flags.
 */
package com.cytedex.comic;

/**
 * App-wide switches set from the server's feature page, and API keys.
 */
public class ApiKeys {

    /** Review mode: true while the store reviews the app, and the comic lists are hidden. */
    public static boolean reviewing;
    /** The ad network: true for Facebook native ads, false for AdMob. */
    public static boolean facebookEnabled;

    public static class KeyHolder {
        /** The YouTube developer key. */
        public static String developerKey = "YOUTUBE_DEVELOPER_KEY";
    }
}
