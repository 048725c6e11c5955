/*
 * Builds one fixed set of top-level class IDs, for the numeric primitive types plus String,
 * Boolean and Enum, when the object first initializes; both getters return that same set instance.
 */
package app.builtins

import kotlin.reflect.jvm.internal.impl.builtins.PrimitiveType
import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.name.ClassId

object BuiltInClassNames {

    private val classNames: MutableSet<ClassId> = mutableSetOf<ClassId>().apply {

        val fqNames = PrimitiveType.NUMBER_TYPES.map { StandardNames.getPrimitiveFqName(it) } +
                StandardNames.FqNames.string.toSafe() +
                StandardNames.FqNames._boolean.toSafe() +
                StandardNames.FqNames._enum.toSafe()

        // ClassId.topLevel treats each name as a class with no enclosing class.
        addAll(fqNames.map { ClassId.topLevel(it) })
    }

    fun getBuiltInClassNames(): Set<ClassId> = classNames

    fun getClassNames(): Set<ClassId> = classNames
}
