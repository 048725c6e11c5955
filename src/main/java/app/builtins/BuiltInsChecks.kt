@file:JvmName("BuiltInsChecks")

package app.builtins

import aa.e_2

/**
 * && short-circuits, so the name lookup runs only if the first check passes.
 */
fun BuiltInClassNames.isBuiltInClassMapped(classDescriptor: e_2): Boolean {
    return db.d_2.x(classDescriptor) &&
            getClassNames().contains(hb.a_2.g(classDescriptor)?.g())
}
