package com.mivenix.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources use the language the user picked instead of the device locale.
 */
public class LanguageContextWrapper extends ContextWrapper {

    public LanguageContextWrapper(Context base) {
        super(base);
    }

    /**
     * Codes are upper case, such as "EN"; Locale lower-cases the language, as in
     * MainActivity.setLocale.
     */
    public static ContextWrapper wrap(Context context, String languageCode) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(languageCode));
        return new LanguageContextWrapper(context.createConfigurationContext(configuration));
    }
}
