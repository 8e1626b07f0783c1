package blc.hk.radio.hongkongradioschedule.Event;

import java.util.Locale;

/**
 * An event class for notifying a language change
 */
public class LanguageChangeEvent {
    /**
     * Carries the newly selected locale.
     */
    public LanguageChangeEvent(Locale newLocale) {
        this.newLocale = newLocale;
    }

    public Locale newLocale;
}
