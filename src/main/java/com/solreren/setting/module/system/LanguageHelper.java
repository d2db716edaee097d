/*
 * Builds the list of selectable languages from string-array resources, picking one of two resource
 * sets by a config flag, and applies or reads the device locale. Codes shaped like "en_US" become
 * LocaleInfo entries labelled in their own language. When neighbouring sorted codes share a
 * language, both get a full name that includes the country, taken from an index-aligned code/name
 * table when it has an entry. The entries are then sorted by label with a Collator.
 */
package com.solreren.setting.module.system;

import android.content.Context;
import android.content.res.Resources;

import com.android.internal.app.LocalePicker;
import com.solreren.setting.ConfigParseKt;
import com.solreren.setting.x.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LanguageHelper {
    private Context context;

    public LanguageHelper(Context context) {
        this.context = context;
    }

    public List<LocaleInfo> getLocaleInfos() {
        final Resources resources = context.getResources();
        ArrayList<String> localesArray;
        String[] localeCodes;
        String[] localeNames;
        // The code and name arrays are matched by position, so each name must sit at the same
        // index as its code.
        if (ConfigParseKt.parseOverseas()) {
            localesArray = new ArrayList<>(
                    Arrays.asList(context.getResources().getStringArray(R.array.support_language_int)));
            localeCodes =  resources.getStringArray(R.array.support_language_int);
            localeNames =  resources.getStringArray(R.array.support_language_int_label_name);

        } else {
            localesArray = new ArrayList<>(
                    Arrays.asList(context.getResources().getStringArray(R.array.support_language)));

            localeCodes =  resources.getStringArray(R.array.special_locale_codes);
            localeNames =  resources.getStringArray(R.array.special_locale_names);
        }

        final List<String> locales = localesArray;
        final int origSize = locales.size();
        final String[] localeArray = new String[origSize];
        locales.toArray(localeArray);
        // Sorting the raw codes puts codes of the same language next to each other, which the
        // previous-entry check below depends on.
        Arrays.sort(localeArray);

        final LocaleInfo[] tempInfos = new LocaleInfo[localeArray.length];
        int tempIndex = 0;
        for (int i = 0; i < localeArray.length; i++) {
            String localeCode = localeArray[i];
            // Only five-character codes are used; the language is characters 0–1 and the country
            // 3–4, skipping the separator, and other codes are dropped.
            if (localeCode.length() == 5) {
                String language = localeCode.substring(0, 2);
                String country = localeCode.substring(3, 5);
                Locale l = new Locale(language, country);
                if (tempIndex == 0) {
                    tempInfos[tempIndex++] = new LocaleInfo(
                            toTitleCase(l.getDisplayLanguage(l)), l);
                } else {
                    LocaleInfo previous = tempInfos[tempIndex - 1];
                    // For sorted codes "en_AU" and "en_GB", the first entry starts as "English";
                    // when "en_GB" arrives, both are relabelled with full names such as "English
                    // (Australia)" and "English (United Kingdom)". The "zz" pseudo-locales never
                    // trigger this.
                    if (previous.locale.getLanguage().equals(language)
                            && !previous.locale.getLanguage().equals("zz")) {
                        // Same language twice in a row: both entries need the full display name
                        previous.label = toTitleCase(getDisplayName(previous.locale,
                                localeCodes, localeNames));
                        tempInfos[tempIndex++] = new LocaleInfo(toTitleCase(
                                getDisplayName(l,
                                        localeCodes, localeNames)), l);
                    } else {
                        String displayName;
                        if (localeCode.equals("zz_ZZ")) {
                            displayName =   "[Developer] Accented English";
                        } else if (localeCode.equals("zz_ZY")) {
                            displayName =   "[Developer] Fake Bi-Directional";
                        } else {
                            displayName = toTitleCase(l.getDisplayLanguage(l));
                        }
                        tempInfos[tempIndex++] = new LocaleInfo(displayName, l);
                    }
                }
            }
        }
        // Copies just the filled slots, since skipped codes leave trailing nulls in the temporary
        // array.
        LocaleInfo[] localeInfos = new LocaleInfo[tempIndex];
        for (int i = 0; i < tempIndex; i++) {
            localeInfos[i] = tempInfos[i];
        }
        // The final order is by visible label under the collator, not by locale code.
        Arrays.sort(localeInfos);
        return Arrays.asList(localeInfos);
    }

    public void updateLocale(Locale locale) {
        LocalePicker.updateLocale(locale);
    }

    public Locale getCurrentLanguage() {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Uppercases only the first character and returns an empty string unchanged.
     */
    public String toTitleCase(String s) {
        if (s.length() == 0) {
            return s;
        }

        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Matches Locale.toString(), for example "zh_TW", against the special codes and returns the
     * name at the same index; without a match it uses the locale's display name in that locale's
     * own language.
     */
    private String getDisplayName(Locale l, String[] specialLocaleCodes,
                                  String[] specialLocaleNames) {
        String code = l.toString();

        for (int i = 0; i < specialLocaleCodes.length; i++) {
            if (specialLocaleCodes[i].equals(code)) {
                return specialLocaleNames[i];
            }
        }

        return l.getDisplayName(l);
    }


    /**
     * The label can be replaced after construction, which getLocaleInfos does when two entries
     * share a language.
     */
    public static class LocaleInfo implements Comparable<LocaleInfo> {
        /**
         * The collator uses the default locale at class load time, and compareTo orders entries by
         * label with it.
         */
        static final Collator sCollator = Collator.getInstance();

        String label;
        Locale locale;

        public LocaleInfo(String label, Locale locale) {
            this.label = label;
            this.locale = locale;
        }

        public String getLabel() {
            return label;
        }

        public Locale getLocale() {
            return locale;
        }

        @Override
        public String toString() {
            return this.label;
        }

        @Override
        public int compareTo(LocaleInfo another) {
            return sCollator.compare(this.label, another.label);
        }
    }
}
