/*
 * Lists the word-list languages a user can pick, each tying together a name string resource, an
 * icon drawable resource and the package name of the matching app. The first entry, LANGUAGE, acts
 * as a prompt and has an empty package string. getLanguageList hands the entries out in
 * declaration order for adapters such as TileTypeAdapter.
 */
package com.alrero.eachword.tileselect;

import com.alrero.eachword.en.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum WordListLanguage {
    LANGUAGE            (R.string.select_word_list, R.drawable.translate, ""),
    ENGLISH             (R.string.english, R.drawable.en, "com.alrero.eachword.en"),
    GERMAN              (R.string.german, R.drawable.de, "com.alrero.eachword.de"),
    SPANISH             (R.string.spanish, R.drawable.es, "com.alrero.eachword.es"),
    FRENCH              (R.string.french, R.drawable.fr, "com.alrero.eachword.fr"),
    ITALIAN             (R.string.italian, R.drawable.it, "com.alrero.eachword.it");

    private final int m_nameId;
    private final int m_imageDrawableId;
    private final String m_appPackage;

    WordListLanguage(int nameId, int imageDrawableId, String appPackage) {
        m_nameId = nameId;
        m_imageDrawableId = imageDrawableId;
        m_appPackage = appPackage;
    }

    public static List<WordListLanguage> getLanguageList() {
        // Wraps values() in a new ArrayList so callers get a list they can modify; position 0 is
        // always LANGUAGE.
        return new ArrayList<>(Arrays.asList(WordListLanguage.values()));
    }

    public String getAppPackage() {
        return m_appPackage;
    }

    public int getImageDrawableId() {
        return m_imageDrawableId;
    }

    public int getNameId() {
        return m_nameId;
    }
}
