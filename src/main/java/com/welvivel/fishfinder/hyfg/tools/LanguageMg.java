/*
 * Keeps the UI language as an index into LOCALES, applies it to the application's Resources, saves
 * it under language_key and tells one listener after a change. Creating the singleton reads the
 * saved index (default 0, English) and applies it, so the first getOb call needs ContextUtil's
 * context to be set.
 */
package com.welvivel.fishfinder.hyfg.tools;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.welvivel.fishfinder.hyfg.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The UI language: 0 English, 1 Chinese, in the order of the language_options array. The saved
 * language is applied when this is created.
 */
public class LanguageMg {
    public interface ILanguageCall {
        void onLanguage(int id);
    }

    /**
     * Array order is the language id order, so ids saved in settings and passed to updateResources
     * index it; an id outside 0..1 throws ArrayIndexOutOfBoundsException.
     */
    private static final Locale[] LOCALES = {Locale.ENGLISH, Locale.CHINESE};
    private static LanguageMg ob;
    private ILanguageCall mLanCall;

    private LanguageMg() {
        setLocale(SharePreference.getOb().getIntConfig("language_key", 0));
    }

    public static synchronized LanguageMg getOb() {
        if (ob == null) {
            ob = new LanguageMg();
        }
        return ob;
    }

    public void setILanCall(ILanguageCall call) {
        mLanCall = call;
    }

    /**
     * Maps a language code to its id, so "zh" gives 1; any code that is not found gives 0,
     * English.
     */
    public int localeToId(String lan) {
        for (int i = 0; i < LOCALES.length; i++) {
            if (LOCALES[i].getLanguage().equals(lan)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Resources switch first, the id is saved next, and the listener is told last, so it reads
     * strings already in the new language.
     */
    public void updateResources(int id) {
        setLocale(id);
        SharePreference.getOb().setIntConfig("language_key", id);
        if (mLanCall != null) {
            mLanCall.onLanguage(id);
        }
    }

    private void setLocale(int id) {
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(LOCALES[id]);
        // Changes the shared application Resources in place, so later getString calls anywhere use
        // the new locale.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public Resources getResources() {
        return ContextUtil.getContext().getResources();
    }

    public String getString(int id) {
        return getResources().getString(id);
    }

    public ArrayList<String> getLanguageOptions() {
        return new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.language_options)));
    }
}
