package y9

import aa.y_2

import qb.n_2

class d_2(storageManager: n_2, containingClass: FunctionClassDescriptor) : kb.e_2(storageManager, containingClass) {
    override fun i(): List<y_2> {
        val functionKind = (l() as FunctionClassDescriptor).V0()

        // Only Function and SuspendFunction get a supertype. The flag marks suspend, and other
        // kinds give no supertypes.
        val supertype: e_2 = when(functionKind) {
            c_2.Function ->
                e_2.S.a(l() as FunctionClassDescriptor, false)
            c_2.SuspendFunction ->
                e_2.S.a(l() as FunctionClassDescriptor, true)
            else -> {
                return emptyList()
            }
        }
        return listOf(supertype)
    }
}
