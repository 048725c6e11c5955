package app.builtins

import aa.h0_2
import aa.m0_2
import ca.a_2
import ca.b_2
import ca.c_2
import qb.n_2
import java.util.ServiceLoader

interface BuiltInsLoader {
    companion object BuiltInsHolder {
        /**
         * PUBLICATION lets racing threads each run the lookup; all of them then see the first
         * stored value.
         */
        private val lazyLoader = lazy(LazyThreadSafetyMode.PUBLICATION) {
            // Only the first provider is used; if none is found, IllegalStateException is thrown.
            ServiceLoader.load(BuiltInsLoader::class.java, BuiltInsLoader::class.java.classLoader).firstOrNull()
                    ?: error("No BuiltInsLoader implementation was found. " +
                    "Please ensure that the META-INF/services/ is not stripped from your application and that " +
                    "the Java virtual machine is not running under a security manager")
        }

        fun getLoader() = lazyLoader.value
    }

    fun createPackageProvider(
        storageManager: n_2,
        module: h0_2,
        classDescriptorFactories: Iterable<b_2>,
        platformDependentDeclarationFilter: c_2,
        additionalClassPartsProvider: a_2,
        isFrontendBuiltIns: Boolean
    ): m0_2
}
