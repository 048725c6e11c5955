package com.fenreria.francisco.eargym.utils

import android.app.Application
import android.content.res.Configuration
import android.os.Build
import android.view.ContextThemeWrapper

import java.util.Locale

object LocaleHelper {
    /**
     * Stays null until setLocale is called, and while null both updateConfig overloads do nothing.
     */
    private var sLocale: Locale? = null

    /**
     * Updates the locale using to targets.
     *
     * @param locale The locale to target
     */
    fun setLocale(locale: Locale) {
        sLocale = locale
        if (sLocale != null) {
            Locale.setDefault(sLocale!!)
        }
    }

    /**
     * Updates the resources with the set locale.
     *
     * @param app The application
     * @param configuration The new configuration location is applied to
     */
    fun updateConfig(app: Application, configuration: Configuration) {
        if (sLocale != null) {
            // Copies the configuration so the caller's object is left unchanged.
            val config = Configuration(configuration)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocale(sLocale!!)
            } else {
                config.locale = sLocale
            }
            val context = app.baseContext
            val resources = context.resources
            resources.updateConfiguration(config, resources.displayMetrics)
        }
    }

    /**
     * Updates the resources with the set locale.
     *
     * @param wrapper The context wrapper
     */
    fun updateConfig(wrapper: ContextThemeWrapper) {
        if (sLocale != null) {
            // Starts from an empty configuration so the override changes only the locale. Android
            // throws if this runs after the wrapper's resources were first used.
            val configuration = Configuration()
            configuration.setLocale(sLocale!!)
            wrapper.applyOverrideConfiguration(configuration)
        }
    }
}
