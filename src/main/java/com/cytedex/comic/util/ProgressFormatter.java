/*
 * Joins a count and its total as text, with no percentage and no range check.
 */
package com.cytedex.comic.util;

public class ProgressFormatter {

    /** e.g. "4/10". */
    public static String format(int progress, int max) {
        return progress + "/" + max;
    }
}
