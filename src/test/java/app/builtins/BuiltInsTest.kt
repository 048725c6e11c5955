/*
 * Checks Kotlin's built-in class descriptors. Int's companion object must be reported as mapped
 * while Int itself is not, and String's top-level class id must be among the mapped names. The
 * scope of the one-parameter function class must declare exactly one invoke.
 */
package app.builtins

import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionClassDescriptor
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BuiltInsTest {

    private val builtIns = DefaultBuiltIns.Instance

    @Test
    fun intCompanionIsMapped() {
        val int = builtIns.getBuiltInClassByFqName(FqName("kotlin.Int"))
        assertTrue(BuiltInClassNames.isBuiltInClassMapped(int.companionObjectDescriptor!!))
        assertFalse(BuiltInClassNames.isBuiltInClassMapped(int))
        assertTrue(ClassId.topLevel(FqName("kotlin.String")) in BuiltInClassNames.getClassNames())
    }

    @Test
    fun functionScopeDeclaresInvoke() {
        // getFunction(1) is the class for functions of one parameter, so its single invoke must
        // take exactly one value parameter.
        val scope = FunctionClassScope(LockBasedStorageManager.NO_LOCKS, builtIns.getFunction(1) as FunctionClassDescriptor)
        val invoke = scope.getContributedFunctions(Name.identifier("invoke"), NoLookupLocation.FROM_TEST)
        assertEquals(1, invoke.single().valueParameters.size)
    }
}
