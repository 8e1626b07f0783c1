/*
 * Stores the user's language choice, Traditional Chinese or English, as a short code in a private
 * SharedPreferences file and works out the locale the app should display. setLocale writes or
 * clears the code; getLocale maps it back or, when none is stored, derives one from the system
 * language. Code such as LangString calls getLocale each time it chooses a string.
 */
package blc.hk.radio.hongkongradioschedule.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public abstract class LanguageHelper {
    private static final String SP_LANG_HELPER = "SP_LANG_HELPER";
    private static final String KEY_SELECTED_LANG = "KEY_SELECTED_LANG";
    private static final String VAL_TRAD_CHIN = "TC";
    private static final String VAL_EN = "EN";

    public static void setLocale(Context context, Locale locale) {
        SharedPreferences sp = context.getSharedPreferences(SP_LANG_HELPER, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        // Only exact matches of Locale.TRADITIONAL_CHINESE (zh_TW) or Locale.ENGLISH (en) are
        // stored; zh_HK, en_US or null remove the key, so the system-based choice applies again.
        if (Locale.TRADITIONAL_CHINESE.equals(locale)) {
            spEditor.putString(KEY_SELECTED_LANG, VAL_TRAD_CHIN);
        } else if (Locale.ENGLISH.equals(locale)) {
            spEditor.putString(KEY_SELECTED_LANG, VAL_EN);
        }
        else {
            spEditor.remove(KEY_SELECTED_LANG);
        }
        // commit saves synchronously, so a getLocale call right after sees the new choice.
        spEditor.commit();
    }

    public static boolean isLocaleSet(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_LANG_HELPER, Context.MODE_PRIVATE);
        boolean result = sp.contains(KEY_SELECTED_LANG);
        return result;
    }

    /**
     * When nothing is stored this returns the raw default locale, which may be neither app
     * language (for example fr_FR), whereas getLocale would map it to ENGLISH.
     */
    public static Locale getDefaultLocaleIfNotSet(Context context) {
        Locale result;
        if (isLocaleSet(context)) {
            result = getLocale(context);
        } else {
            result = Locale.getDefault();
        }
        return result;
    }

    public static Locale getLocale(Context context) {
        // With no context the default locale is returned unmapped, so it can be something other
        // than TRADITIONAL_CHINESE or ENGLISH.
        if(context == null){
            return Locale.getDefault();
        }

        SharedPreferences sp = context.getSharedPreferences(SP_LANG_HELPER, Context.MODE_PRIVATE);
        Locale result = Locale.ENGLISH;
        // A stored value other than the two codes counts as not set and falls through to the
        // system check.
        if (sp.contains(KEY_SELECTED_LANG) &&
                (VAL_TRAD_CHIN.equals(sp.getString(KEY_SELECTED_LANG, "")) ||
                        VAL_EN.equals(sp.getString(KEY_SELECTED_LANG, ""))
                )
        ) {
            if (VAL_TRAD_CHIN.equals(sp.getString(KEY_SELECTED_LANG, ""))) {
                result = Locale.TRADITIONAL_CHINESE;
            } else {
                result = Locale.ENGLISH;
            }
        } else {
            // From Android 7.0 the whole preferred list is searched, so [en_US, zh_HK] gives
            // TRADITIONAL_CHINESE. Older versions check only the main system locale. Any Chinese
            // variant, Simplified included, maps to Traditional.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList ls = LocaleList.getDefault();
                boolean foundZH = false;
                for (int i = 0; i < ls.size(); ++i) {
                    if (ls.get(i).getLanguage().contains("zh")) {
                        result = Locale.TRADITIONAL_CHINESE;
                        foundZH = true;
                        break;
                    }
                }
                if (!foundZH) {
                    result = Locale.ENGLISH;
                }
            } else {
                if (Resources.getSystem().getConfiguration().locale.getLanguage().contains("zh")) {
                    result = Locale.TRADITIONAL_CHINESE;
                } else {
                    result = Locale.ENGLISH;
                }
            }
        }
        return result;
    }
}
