/*
 * Supplies the members of a built-in function class in Kotlin reflection's descriptor model.
 * computeDeclaredFunctions reads the class's function-type kind and returns either one invoke
 * descriptor or none, and the GivenFunctionsMemberScope base uses that list as the declared
 * functions. recordLookup forwards to the ResolutionScope default implementation, so lookups
 * behave as the interface's default body does.
 */
package app.builtins

import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionClassDescriptor
import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionInvokeDescriptor
import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionInvokeDescriptor.Factory
import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionTypeKind
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import kotlin.reflect.jvm.internal.impl.incremental.components.LookupLocation
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.resolve.scopes.ResolutionScope
import kotlin.reflect.jvm.internal.impl.resolve.scopes.GivenFunctionsMemberScope
import kotlin.reflect.jvm.internal.impl.storage.StorageManager

class FunctionClassScope(storageManager: StorageManager, containingClass: FunctionClassDescriptor) : GivenFunctionsMemberScope(storageManager, containingClass) {
    override fun computeDeclaredFunctions(): List<FunctionDescriptor> {
        // The constructor only accepts a FunctionClassDescriptor, so this cast of the inherited
        // containingClass cannot fail.
        val functionKind = (containingClass as FunctionClassDescriptor).functionTypeKind

        // Only Function and SuspendFunction get an invoke function. The flag marks suspend, and
        // other kinds declare none.
        val invokeFunction: FunctionInvokeDescriptor = when(functionKind) {
            FunctionTypeKind.Function.INSTANCE ->
                Factory.create(containingClass as FunctionClassDescriptor, false)
            FunctionTypeKind.SuspendFunction.INSTANCE ->
                Factory.create(containingClass as FunctionClassDescriptor, true)
            else -> {
                return emptyList()
            }
        }
        // Function and SuspendFunction classes therefore declare exactly one member function.
        return listOf(invokeFunction)
    }

    // The jar has no Kotlin metadata, so the inherited default body of recordLookup is not seen.
    override fun recordLookup(name: Name, location: LookupLocation) = ResolutionScope.DefaultImpls.recordLookup(this, name, location)
}
