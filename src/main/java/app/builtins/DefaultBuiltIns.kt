package app.builtins

import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager

/**
 * Built-ins with a shared default instance.
 */
class DefaultBuiltIns(initializeOnCreate: Boolean = true) : KotlinBuiltIns(LockBasedStorageManager("DefaultBuiltIns")) {

    init {
        if (initializeOnCreate) {
            createBuiltInsModule(false)
        }
    }

    companion object {
        /**
         * Instance uses the default argument, so its construction also runs createBuiltInsModule(false).
         */
        @JvmStatic
        val Instance: DefaultBuiltIns = DefaultBuiltIns()
    }
}
