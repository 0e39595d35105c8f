/*
 * Looks up interface strings in the "localization.mb" resource bundle for a language, country and
 * variant held in static fields. The bundle is loaded lazily by the get methods, and again
 * whenever setLanguage or readPreference changes those fields; each change is then announced to
 * the registered ChangeListeners. A static initializer registers an instance with
 * PreferenceManager, so readPreference and writePreference take part in preference loading and
 * saving. The list of selectable languages is parsed from the bundle's own "languages" entry.
 */
package localization;

import Wolf.io.InputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.utils.MyException;
import Wolf.utils.PreferenceInterface;
import Wolf.utils.PreferenceManager;
import Wolf.utils.Session;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Local implements LocalizationKeys, PreferenceInterface {
    private static ResourceBundle   bundle;
    private static Local            local;

    /**
     * A locale triple plus a display name; equals compares only language, country and variant, so
     * two entries with different names but the same locale are equal.
     */
    public class Language {
        public String name;
        public String language;
        public String country;
        public String variant;

        @Override
		public boolean equals(Object o) {
            if (o == null || !(o instanceof Language))
                return false;

            Language lan = (Language) o;
            if (!stringsEqual(this.language, lan.language))
                return false;
            if (!stringsEqual(this.country, lan.country))
                return false;
            if (!stringsEqual(this.variant, lan.variant))
                return false;
            return true;
        }

        /**
         * Hashes only language, which keeps it consistent with equals, because equal objects
         * always share the same language value.
         */
        @Override
		public int hashCode() {
            // language is null when no preference has been set
            return this.language == null ? 0 : this.language.hashCode();
        }

        /**
         * Null-tolerant comparison: two nulls are equal, and a null against a non-null is unequal.
         */
        private boolean stringsEqual(String s1, String s2) {
            if (s1 == null && s2 == null)
                return true;
            if (s1 == null || s2 == null)
                return false;
            return s1.equals(s2);
        }

        @Override
		public String toString() {
            return name;
        }
    }

    /**
     * Holds ChangeListener objects; notifyLanguageChangeListeners casts each element back, so only
     * ChangeListeners may be added.
     */
    private static Vector       languageChangeListeners = new Vector();
    /**
     * A null field means no preference was given; readBundle then falls back to coarser locales or
     * to Locale.getDefault().
     */
    private static String       country;
    private static String       language;
    private static String       variant;

    static {
        // Any failure while registering is logged, so it cannot abort class initialization.
        try {
            PreferenceManager.addPreferenceListener(new Local());
        } catch (Throwable ignore) {
            Session.logIgnoredException(ignore);
        }
    }

    public static void addLanguageChangeListener(ChangeListener listener) {
        languageChangeListeners.addElement(listener);
    }

    /**
     * The first call loads the bundle. An empty string is returned only when no bundle could be
     * set; an unknown id makes ResourceBundle.getObject throw MissingResourceException.
     */
    public static String get(String id) {
        if (bundle == null)
            readBundle();
        if (bundle != null)
            return (String) bundle.getObject(id);
        return "";
    }

    /**
     * Only the first "#0" is replaced; for example, an entry "Open #0" with s0 "a.txt" gives "Open
     * a.txt".
     */
    public static String get(String id, String s0) {
        if (bundle == null)
            readBundle();
        if (bundle != null) {
            String string = (String) bundle.getObject(id);
            string = replace(string, "#0", s0);
            return string;
        }
        return "";
    }

    /**
     * "#0" is substituted before "#1", so the second replacement scans text that already contains
     * s0.
     */
    public static String get(String id, String s0, String s1) {
        if (bundle == null)
            readBundle();
        if (bundle != null) {
            String string = (String) bundle.getObject(id);
            string = replace(string, "#0", s0);
            string = replace(string, "#1", s1);
            return string;
        }
        return "";
    }

    /**
     * Returns the first character of the entry, or a space when no bundle is loaded; an empty
     * entry makes charAt(0) throw.
     */
    public static char getCh(String id) {
        if (bundle == null)
            readBundle();
        if (bundle != null)
            return ((String) bundle.getObject(id)).charAt(0);
        return ' ';
    }

    /**
     * Unlike getLanguage, fills in the JVM default locale when no language preference is set; the
     * name field stays null in both cases.
     */
    public static Language getCurrentLanguage() {
        if (local == null)
            local = new Local();
        Language l = local.getLanguageP();
        if (l.language == null) {
            Locale locale = Locale.getDefault();
            l.language = locale.getLanguage();
            l.country = locale.getCountry();
            l.variant = locale.getVariant();
        }
        return l;
    }

    public static Language getLanguage() {
        if (local == null)
            local = new Local();
        return local.getLanguageP();
    }

    /**
     * Builds a fresh Language each call, so callers can modify the result without affecting the
     * static fields.
     */
    private Language getLanguageP() {
        Language l = new Language();
        l.language = language;
        l.country = country;
        l.variant = variant;
        return l;
    }

    public static Vector getLanguages() {
        if (local == null)
            local = new Local();
        return local.getLanguagesP();
    }

    /**
     * Parses the bundle's "languages" entry; for example, "English:en:US|Deutsch:de" yields two
     * entries, and the second has a null country and variant. Empty entries such as those from
     * "||" or a trailing '|' are skipped.
     */
    private Vector getLanguagesP() {
        Vector languages = new Vector();
        // entries are separated by '|', fields (name:language:country:variant) by ':'
        String s = get("languages");

        do {
            String temp = null;

            int pos = s.indexOf('|');
            // With no '|' left, the rest of the string is the last entry, and the loop ends after
            // it.
            if (pos < 0) {
                if (s.length() > 0)
                    temp = s;
                s = null;
            } else {
                temp = s.substring(0, pos);
                s = s.substring(pos + 1);
                if (s.length() == 0)
                    s = null;
            }

            if (temp != null && temp.length() > 0) {
                Language lang = new Language();

                // Fields are taken one at a time; fields that are absent stay null, an empty field
                // such as the language in "English::US" becomes "", and anything after a fourth
                // field is discarded.
                String part = null;
                pos = temp.indexOf(':');
                if (pos < 0) {
                    part = temp;
                    temp = "";
                } else {
                    part = temp.substring(0, pos);
                    temp = temp.substring(pos + 1);
                }
                lang.name = part;

                if (temp.length() > 0) {
                    part = null;
                    pos = temp.indexOf(':');
                    if (pos < 0) {
                        part = temp;
                        temp = "";
                    } else {
                        part = temp.substring(0, pos);
                        temp = temp.substring(pos + 1);
                    }
                    lang.language = part;
                }

                if (temp.length() > 0) {
                    part = null;
                    pos = temp.indexOf(':');
                    if (pos < 0) {
                        part = temp;
                        temp = "";
                    } else {
                        part = temp.substring(0, pos);
                        temp = temp.substring(pos + 1);
                    }
                    lang.country = part;
                }

                if (temp.length() > 0) {
                    part = null;
                    pos = temp.indexOf(':');
                    if (pos < 0) {
                        part = temp;
                        temp = "";
                    } else {
                        part = temp.substring(0, pos);
                        temp = temp.substring(pos + 1);
                    }
                    lang.variant = part;
                }

                languages.add(lang);
            }
        } while (s != null);

        return languages;
    }

    public String getPreferenceID() {
        return "locl";
    }

    /**
     * Listeners run synchronously on the calling thread, in registration order; the event source
     * is an empty string.
     */
    public static void notifyLanguageChangeListeners() {
        ChangeEvent event = new ChangeEvent("");
        for (int i = 0; i < languageChangeListeners.size(); i++) {
            ChangeListener listener = (ChangeListener) languageChangeListeners.elementAt(i);
            listener.stateChanged(event);
        }
    }

    /**
     * Builds the most specific Locale the non-null fields allow: a variant is used only with a
     * country, and a country only with a language.
     */
    private static void readBundle() {
        Locale locale = null;
        if (language != null) {
            if (country != null) {
                if (variant != null)
                    locale = new Locale(language, country, variant);
                else
                    locale = new Locale(language, country);
            } else
                locale = new Locale(language);
        } else
            locale = Locale.getDefault();
        if (locale != null)
            bundle = ResourceBundle.getBundle("localization.mb", locale);
    }

    /**
     * Reads the three strings in the order writePreference writes them and maps "" back to null.
     * It then reloads the bundle and notifies listeners, so the UI follows the stored language.
     */
    public void readPreference(InputFrame in) throws IOException, MyException {
        language = in.readString();
        if (language.length() == 0)
            language = null;
        country = in.readString();
        if (country.length() == 0)
            country = null;
        variant = in.readString();
        if (variant.length() == 0)
            variant = null;
        readBundle();
        notifyLanguageChangeListeners();
    }

    public static void removeLanguageChangeListener(ChangeListener listener) {
        languageChangeListeners.removeElement(listener);
    }

    /**
     * Replaces only the first occurrence of key; a null value is concatenated as the text "null".
     */
    private static String replace(String string, String key, String value) {
        int pos = string.indexOf(key);
        if (pos >= 0)
            string = string.substring(0, pos) + value + string.substring(pos + key.length());
        return string;
    }

    /**
     * The name is not stored. Marking the preferences dirty lets writePreference persist the new
     * locale.
     */
    public static void setLanguage(Language lang) {
        language = lang.language;
        country = lang.country;
        variant = lang.variant;
        readBundle();
        PreferenceManager.setDirty(true);
        notifyLanguageChangeListeners();
    }

    /**
     * Writes nothing while all three fields are null. Null fields are written as "", which
     * readPreference turns back into null.
     */
    public void writePreference(RandomAccessOutputStream out) throws IOException, MyException {
        if (country != null || language != null || variant != null) {
            OutputFrame frame = new OutputFrame(out, this.getPreferenceID());

            if (language == null)
                frame.writeString("");
            else
                frame.writeString(language);
            if (country == null)
                frame.writeString("");
            else
                frame.writeString(country);
            if (variant == null)
                frame.writeString("");
            else
                frame.writeString(variant);

            frame.close();
        }
    }
}
