/*
 * Resolves the app's language code from the default shared preferences, and falls back to the
 * device locale when no choice is stored.
 */
package com.fenreria.francisco.eargym.utils

import android.content.Context
import androidx.preference.PreferenceManager
import java.util.Locale

object LanguageUtils {
    /**
     * The language chosen in the main menu ("LANG"), else the device's, e.g. "en".
     */
    @JvmStatic
    fun getLanguage(context: Context): String =
        PreferenceManager.getDefaultSharedPreferences(context).getString("LANG", null)
            ?: Locale.getDefault().language
}
