/*
 * Finds a pluggable factory for package fragment providers through ServiceLoader, searching the
 * interface's own class loader, and hands the first implementation found to every later getLoader
 * call.
 */
package app.builtins

import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentProvider
import kotlin.reflect.jvm.internal.impl.descriptors.deserialization.AdditionalClassPartsProvider
import kotlin.reflect.jvm.internal.impl.descriptors.deserialization.ClassDescriptorFactory
import kotlin.reflect.jvm.internal.impl.descriptors.deserialization.PlatformDependentDeclarationFilter
import kotlin.reflect.jvm.internal.impl.storage.StorageManager
import java.util.ServiceLoader

interface BuiltInsLoader {
    companion object BuiltInsHolder {
        /**
         * PUBLICATION lets racing threads each run the lookup, but only the first stored result is
         * kept; a thrown error is not cached, so a failed lookup runs again on the next getLoader
         * call.
         */
        private val lazyLoader = lazy(LazyThreadSafetyMode.PUBLICATION) {
            // firstOrNull ignores any further registered implementations.
            ServiceLoader.load(BuiltInsLoader::class.java, BuiltInsLoader::class.java.classLoader).firstOrNull()
                    ?: error("No BuiltInsLoader implementation was found. " +
                    "Please ensure that the META-INF/services/ is not stripped from your application and that " +
                    "the Java virtual machine is not running under a security manager")
        }

        fun getLoader() = lazyLoader.value
    }

    fun createPackageProvider(
        storageManager: StorageManager,
        module: ModuleDescriptor,
        classDescriptorFactories: Iterable<ClassDescriptorFactory>,
        platformDependentDeclarationFilter: PlatformDependentDeclarationFilter,
        additionalClassPartsProvider: AdditionalClassPartsProvider,
        isFrontendBuiltIns: Boolean
    ): PackageFragmentProvider
}
