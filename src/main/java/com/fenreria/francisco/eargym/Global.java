/*
 * Application class that runs once at process start, before any screen. It fixes the locale and
 * caches the resources and context in static fields. It then loads the fonts, installs a
 * Calligraphy default font through ViewPump, gets the analytics instance, reads the saved user
 * email and builds the music theory lists. Screens and the music engine read these statics
 * directly, so the order in onCreate matters: resources must be set before anything that reads
 * Global.resources. The launch count and the premium flag are kept in SharedPreferences rather
 * than in fields.
 */
package com.fenreria.francisco.eargym;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.preference.PreferenceManager;

import com.fenreria.francisco.eargym.AppConstants.Companion.Instrument;
import com.fenreria.francisco.eargym.utils.LanguageUtils;
import com.fenreria.francisco.eargym.utils.LocaleHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import app.exercise.MusicTheoryData;
import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

/**
 * The application: app-wide state read by the screens and the music engine. It is set up in
 * onCreate, before any screen starts.
 */
public class Global extends Application {

    public static Resources resources;
    public static Context appContext;
    public static FirebaseAnalytics firebaseAnalytics;
    public static Instrument currentInstrument = Instrument.PIANO;
    public static String currentTimeSignature = "4/4";
    public static int measureCount = 1;
    public static String userEmail;
    public static Typeface font;
    public static Typeface musicFont;
    private static Typeface rabioheadFont;
    private static String fontPath;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // The saved locale is applied and the configuration updated before resources is cached
        // below, so the cached object is taken after that update.
        LocaleHelper.INSTANCE.setLocale(new Locale(LanguageUtils.getLanguage(this)));
        LocaleHelper.INSTANCE.updateConfig(this, getResources().getConfiguration());
        resources = getResources();

        // The font path comes from the private "Global" preferences and falls back to the bundled
        // roboto file. A path that names no asset makes createFromAsset throw.
        fontPath = getSharedPreferences("Global", MODE_PRIVATE).getString("font", "fonts/roboto.ttf");
        font = Typeface.createFromAsset(getAssets(), fontPath);
        rabioheadFont = Typeface.createFromAsset(getAssets(), "fonts/rabiohead.ttf");
        musicFont = Typeface.createFromAsset(getAssets(), "fonts/music.ttf");
        // Installs fontPath as the default typeface for inflated views. It reaches only screens
        // whose context is wrapped, as BaseActivity does.
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder().setDefaultFontPath(fontPath).build())).build());

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Null when no email is saved, which ScoresAdapter treats as no signed-in user.
        userEmail = PreferenceManager.getDefaultSharedPreferences(this).getString(AppConstants.AUTH_USER_EMAIL, null);

        // Runs after resources is assigned, which code such as HarmonyChord's companion reads on
        // first use.
        MusicTheoryData.Companion.initializeMainLists(this);
        MusicTheoryData.Companion.initializeHarmonyChordsList();
        MusicTheoryData.Companion.initializeCadencesList();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the saved locale whenever the system configuration changes.
        LocaleHelper.INSTANCE.updateConfig(this, newConfig);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getUserEmail() {
        return userEmail;
    }

    public static void setCurrentInstrument(Instrument instrument) {
        currentInstrument = instrument;
    }

    public static Typeface getFont() {
        return font;
    }

    public static Typeface getMusicFont() {
        return musicFont;
    }

    public static Typeface getRabioheadFont() {
        return rabioheadFont;
    }

    public static String getFontPath() {
        return fontPath;
    }

    /**
     * Takes effect at the next start, when the font is loaded from the saved "font" preference.
     */
    public static void setFontPath(String path) {
        fontPath = path;
    }

    public static void increaseLaunchCount(SharedPreferences preferences) {
        // Starts from 0 when no count is stored, so the first call writes 1.
        preferences.edit().putInt(AppConstants.LAUNCH_COUNT, getLaunchCount(preferences) + 1).apply();
    }

    public static int getLaunchCount(SharedPreferences preferences) {
        return preferences.getInt(AppConstants.LAUNCH_COUNT, 0);
    }

    /**
     * True only for a premium user, whose purchase is recorded under IS_PREMIUM_USER.
     */
    public static boolean areNewPremiumLocksDeactivated() {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean(AppConstants.IS_PREMIUM_USER, false);
    }
}
