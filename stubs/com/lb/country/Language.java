/* Stand-in for the com.lb.country library: a language with its codes and names, and the list of
 * languages the library knows. */
package com.lb.country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A language: its two-letter ISO 639-1 code, its three-letter ISO 639-2/B code (the one subtitle
 * services use) and its English name. Equal by code.
 */
public class Language {
    private static final String[][] KNOWN = {
            {"en", "eng", "English"}, {"zh", "chi", "Chinese"}, {"es", "spa", "Spanish"},
            {"fr", "fre", "French"}, {"de", "ger", "German"}, {"it", "ita", "Italian"},
            {"pt", "por", "Portuguese"}, {"ru", "rus", "Russian"}, {"ja", "jpn", "Japanese"},
            {"ko", "kor", "Korean"}, {"ar", "ara", "Arabic"}, {"hi", "hin", "Hindi"},
            {"tr", "tur", "Turkish"}, {"nl", "dut", "Dutch"}, {"pl", "pol", "Polish"},
            {"sv", "swe", "Swedish"}, {"da", "dan", "Danish"}, {"fi", "fin", "Finnish"},
            {"no", "nor", "Norwegian"}, {"cs", "cze", "Czech"}, {"el", "gre", "Greek"},
            {"he", "heb", "Hebrew"}, {"hu", "hun", "Hungarian"}, {"id", "ind", "Indonesian"},
            {"ms", "may", "Malay"}, {"th", "tha", "Thai"}, {"vi", "vie", "Vietnamese"},
            {"uk", "ukr", "Ukrainian"}, {"ro", "rum", "Romanian"}, {"bg", "bul", "Bulgarian"},
            {"hr", "hrv", "Croatian"}, {"sr", "scc", "Serbian"}, {"sk", "slo", "Slovak"},
            {"sl", "slv", "Slovenian"}, {"fa", "per", "Persian"}, {"bn", "ben", "Bengali"},
    };

    private static List<Language> languages;

    private final String code;
    private final String isoCode3;
    private final String name;

    public Language(String code, String isoCode3, String name) {
        this.code = code;
        this.isoCode3 = isoCode3;
        this.name = name;
    }

    /**
     * Every known language, in a fixed order (English first).
     */
    public static synchronized List<Language> getLanguages() {
        if (languages == null) {
            List<Language> list = new ArrayList<>();
            for (String[] row : KNOWN) {
                list.add(new Language(row[0], row[1], row[2]));
            }
            languages = Collections.unmodifiableList(list);
        }
        return languages;
    }

    /**
     * The known language with this two- or three-letter code, or null.
     */
    public static Language forCode(String code) {
        for (Language language : getLanguages()) {
            if (language.code.equalsIgnoreCase(code) || language.isoCode3.equalsIgnoreCase(code)) {
                return language;
            }
        }
        return null;
    }

    /**
     * The language of the device, or English when it is not known.
     */
    public static Language getDefault() {
        Language language = forCode(Locale.getDefault().getLanguage());
        return language != null ? language : getLanguages().get(0);
    }

    public String getCode() {
        return code;
    }

    public String getIsoCode3() {
        return isoCode3;
    }

    /**
     * The English name, e.g. "French".
     */
    public String getName() {
        return name;
    }

    /**
     * The name in the device's language, e.g. "français" shown as "Français" on a French device.
     */
    public String getDisplayName() {
        String display = new Locale(code).getDisplayLanguage();
        if (display == null || display.isEmpty() || display.equals(code)) {
            return name;
        }
        return Character.toUpperCase(display.charAt(0)) + display.substring(1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Language && ((Language) o).code.equals(code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
