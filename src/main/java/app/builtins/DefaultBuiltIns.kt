package app.builtins

import qb.f_2
import app.builtins.h_2

/**
 * Built-ins with a shared default instance.
 */
class DefaultBuiltIns(initializeOnCreate: Boolean = true) : h_2(f_2("DefaultBuiltIns")) {

    init {
        if (initializeOnCreate) {
            f(false)
        }
    }

    companion object {
        /**
         * Instance uses the default argument, so its construction also runs f(false).
         */
        @JvmStatic
        val Instance: DefaultBuiltIns = DefaultBuiltIns()
    }
}
