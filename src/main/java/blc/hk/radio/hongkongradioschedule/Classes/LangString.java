/*
 * Holds a Chinese and an English version of one text and returns the one matching the app's
 * language setting.
 */
package blc.hk.radio.hongkongradioschedule.Classes;

import android.content.Context;

import blc.hk.radio.hongkongradioschedule.Helper.LanguageHelper;

import java.io.Serializable;
import java.util.Locale;

/**
 * A class store language corresponding string
 */
public class LangString implements Serializable {
    public String chiString;
    public String engString;

    public String getString(Context context) {
        Locale currentLocale = LanguageHelper.getLocale(context);

        if (Locale.TRADITIONAL_CHINESE.equals(currentLocale)) {
            return chiString;
        } else {
            // Any language other than Traditional Chinese shows English, falling back to the
            // Chinese text when no English text was given.
            if (engString == null || engString.isEmpty()) {
                return chiString;
            } else {
                return engString;
            }
        }
    }
}
