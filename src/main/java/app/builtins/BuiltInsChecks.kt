/*
 * Reports whether a descriptor is a companion object nested in one of the BuiltInClassNames
 * classes; a missing class or outer ID is null, which the set never contains.
 */
@file:JvmName("BuiltInsChecks")

package app.builtins

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.DescriptorUtils
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt

fun BuiltInClassNames.isBuiltInClassMapped(classDescriptor: ClassDescriptor): Boolean {
    return DescriptorUtils.isCompanionObject(classDescriptor) &&
            getClassNames().contains(DescriptorUtilsKt.getClassId(classDescriptor)?.outerClassId)
}
