/*
 * Grants premium only when the stored code equals AppUtils.getPremiumCode for this application;
 * equals is called on the stored value, so AppPreferences.getPremiumCode must not return null.
 */
package com.cytedex.comic.billing;

import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.util.AppPreferences;
import com.cytedex.comic.util.AppUtils;

public class PremiumChecker {

    /** Premium when the code stored at purchase is this device's and app's premium code. */
    public static boolean isPremium() {
        String code = AppPreferences.getInstance(ComicApplication.instance).getPremiumCode();
        return code.equals(AppUtils.getPremiumCode(ComicApplication.instance));
    }
}
