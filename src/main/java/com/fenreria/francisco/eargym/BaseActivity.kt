/*
 * Base for the app's screens. Before the screen's context is attached, it sets the saved language
 * and wraps the context for default-font injection, unless the caller already wrapped it.
 * Afterwards it updates the configuration on the attached activity.
 */
package com.fenreria.francisco.eargym

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.fenreria.francisco.eargym.utils.LanguageUtils
import com.fenreria.francisco.eargym.utils.LocaleHelper
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import java.util.Locale

/**
 * Base of the screens: applies the language saved in the main menu and the chosen font.
 */
open class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        LocaleHelper.setLocale(Locale(LanguageUtils.getLanguage(newBase)))
        // Exercise screens wrap their context themselves before calling here.
        super.attachBaseContext(if (newBase is ViewPumpContextWrapper) newBase else ViewPumpContextWrapper.wrap(newBase))
        LocaleHelper.updateConfig(this)
    }
}
