/*
 * Stand-in for the platform-internal class com.android.internal.inputmethod.InputMethodUtils (with
 * its nested InputMethodSettings), which API 35 no longer has under this name (android-all 15 only
 * has com.android.server.inputmethod.*, with another API that needs the system server). Small
 * working replacement with the members IMEHelper calls, over Settings.Secure (the selected input
 * method, the selected subtype as its hashCode, the enabled list and the subtype history) and the
 * InputMethodInfo list IMEHelper hands in. Each write prints one line.
 */
package com.android.internal.inputmethod;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodSubtype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class InputMethodUtils {
    public static final int NOT_A_SUBTYPE_ID = -1;

    /** The subtypes of imi, in its own order (a "subtype id" is an index into this list). */
    public static ArrayList<InputMethodSubtype> getSubtypes(InputMethodInfo imi) {
        ArrayList<InputMethodSubtype> subtypes = new ArrayList<>();
        for (int i = 0; i < imi.getSubtypeCount(); i++) {
            subtypes.add(imi.getSubtypeAt(i));
        }
        return subtypes;
    }

    public static boolean isValidSubtypeId(InputMethodInfo imi, int subtypeHashCode) {
        return getSubtypeIdFromHashCode(imi, subtypeHashCode) != NOT_A_SUBTYPE_ID;
    }

    private static int getSubtypeIdFromHashCode(InputMethodInfo imi, int subtypeHashCode) {
        if (imi != null) {
            for (int i = 0; i < imi.getSubtypeCount(); i++) {
                if (imi.getSubtypeAt(i).hashCode() == subtypeHashCode) {
                    return i;
                }
            }
        }
        return NOT_A_SUBTYPE_ID;
    }

    /**
     * The first subtype of the given mode (null: any) whose locale is locale (null: the system
     * locale); else one of the same language; else, if canIgnoreLocaleAsLastResort, the first of
     * that mode; else null.
     */
    public static InputMethodSubtype findLastResortApplicableSubtypeLocked(Resources res,
            List<InputMethodSubtype> subtypes, String mode, String locale,
            boolean canIgnoreLocaleAsLastResort) {
        if (subtypes == null || subtypes.isEmpty()) {
            return null;
        }
        if (TextUtils.isEmpty(locale)) {
            locale = res.getConfiguration().getLocales().get(0).toString();
        }
        String language = new Locale(locale.split("_")[0]).getLanguage();
        InputMethodSubtype sameLanguage = null;
        InputMethodSubtype firstOfMode = null;
        for (InputMethodSubtype subtype : subtypes) {
            if (mode != null && !mode.equalsIgnoreCase(subtype.getMode())) {
                continue;
            }
            if (firstOfMode == null) {
                firstOfMode = subtype;
            }
            String subtypeLocale = subtype.getLocale();
            if (locale.equals(subtypeLocale)) {
                return subtype;
            }
            if (sameLanguage == null && !TextUtils.isEmpty(subtypeLocale)
                    && language.equals(new Locale(subtypeLocale.split("_")[0]).getLanguage())) {
                sameLanguage = subtype;
            }
        }
        if (sameLanguage != null) {
            return sameLanguage;
        }
        return canIgnoreLocaleAsLastResort ? firstOfMode : null;
    }

    public static class InputMethodSettings {
        private final ContentResolver mResolver;
        private final HashMap<String, InputMethodInfo> mMethodMap;
        private final int mCurrentUserId;

        public InputMethodSettings(Resources res, ContentResolver resolver,
                HashMap<String, InputMethodInfo> methodMap, ArrayList<InputMethodInfo> methodList,
                int userId) {
            mResolver = resolver;
            mMethodMap = methodMap;
            mCurrentUserId = userId;
        }

        public InputMethodSettings(Resources res, ContentResolver resolver,
                HashMap<String, InputMethodInfo> methodMap, ArrayList<InputMethodInfo> methodList,
                int userId, boolean copyOnWrite) {
            this(res, resolver, methodMap, methodList, userId);
        }

        private String getString(String key) {
            return Settings.Secure.getStringForUser(mResolver, key, mCurrentUserId);
        }

        private void putString(String key, String value) {
            Settings.Secure.putStringForUser(mResolver, key, value, mCurrentUserId);
            System.out.println("InputMethodSettings.put(" + key + ", " + value + ")");
        }

        public String getSelectedInputMethod() {
            return getString(Settings.Secure.DEFAULT_INPUT_METHOD);
        }

        public void putSelectedInputMethod(String imeId) {
            putString(Settings.Secure.DEFAULT_INPUT_METHOD, imeId);
        }

        private int getSelectedInputMethodSubtypeHashCode() {
            String value = getString(Settings.Secure.SELECTED_INPUT_METHOD_SUBTYPE);
            try {
                return value == null ? NOT_A_SUBTYPE_ID : Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return NOT_A_SUBTYPE_ID;
            }
        }

        public boolean isSubtypeSelected() {
            return getSelectedInputMethodSubtypeHashCode() != NOT_A_SUBTYPE_ID;
        }

        /** Stores the subtype's hashCode (NOT_A_SUBTYPE_ID: none). */
        public void putSelectedSubtype(int subtypeHashCode) {
            putString(Settings.Secure.SELECTED_INPUT_METHOD_SUBTYPE, String.valueOf(subtypeHashCode));
        }

        /** The index of the selected subtype in the method's subtype list, or NOT_A_SUBTYPE_ID. */
        public int getSelectedInputMethodSubtypeId(String selectedImiId) {
            InputMethodInfo imi = mMethodMap.get(selectedImiId);
            if (imi == null) {
                return NOT_A_SUBTYPE_ID;
            }
            return getSubtypeIdFromHashCode(imi, getSelectedInputMethodSubtypeHashCode());
        }

        /**
         * The subtypes of imi enabled in Settings.Secure.ENABLED_INPUT_METHODS
         * ("imeId;hash;hash:imeId2..."); when none are and allowsImplicitlySelectedSubtypes, the
         * subtypes that are not auxiliary.
         */
        public List<InputMethodSubtype> getEnabledInputMethodSubtypeListLocked(Context context,
                InputMethodInfo imi, boolean allowsImplicitlySelectedSubtypes) {
            List<InputMethodSubtype> enabled = new ArrayList<>();
            String enabledImes = getString(Settings.Secure.ENABLED_INPUT_METHODS);
            if (!TextUtils.isEmpty(enabledImes)) {
                for (String ime : enabledImes.split(":")) {
                    String[] parts = ime.split(";");
                    if (!parts[0].equals(imi.getId())) {
                        continue;
                    }
                    for (int i = 1; i < parts.length; i++) {
                        try {
                            int id = getSubtypeIdFromHashCode(imi, Integer.parseInt(parts[i]));
                            if (id != NOT_A_SUBTYPE_ID) {
                                enabled.add(imi.getSubtypeAt(id));
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
            }
            if (enabled.isEmpty() && allowsImplicitlySelectedSubtypes) {
                for (InputMethodSubtype subtype : getSubtypes(imi)) {
                    if (!subtype.isAuxiliary()) {
                        enabled.add(subtype);
                    }
                }
            }
            return enabled;
        }

        /**
         * Puts "imeId;subtypeHashCode" (NOT_A_SUBTYPE_ID when the subtype is not one of the
         * method's) first in Settings.Secure.INPUT_METHODS_SUBTYPE_HISTORY, dropping the method's
         * older entry.
         */
        public void saveCurrentInputMethodAndSubtypeToHistory(String curMethodId,
                InputMethodSubtype currentSubtype) {
            if (curMethodId == null) {
                return;
            }
            int subtypeHashCode = NOT_A_SUBTYPE_ID;
            if (currentSubtype != null
                    && isValidSubtypeId(mMethodMap.get(curMethodId), currentSubtype.hashCode())) {
                subtypeHashCode = currentSubtype.hashCode();
            }
            StringBuilder history = new StringBuilder(curMethodId + ";" + subtypeHashCode);
            String old = getString(Settings.Secure.INPUT_METHODS_SUBTYPE_HISTORY);
            if (!TextUtils.isEmpty(old)) {
                for (String entry : old.split(":")) {
                    if (!entry.split(";")[0].equals(curMethodId)) {
                        history.append(':').append(entry);
                    }
                }
            }
            putString(Settings.Secure.INPUT_METHODS_SUBTYPE_HISTORY, history.toString());
        }
    }
}
