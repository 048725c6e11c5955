package app.builtins

import app.builtins.i_2
import app.builtins.k_2
import za.b_2

object BuiltInClassNames {

    private val classNames: MutableSet<b_2> = mutableSetOf<b_2>().apply {

        val fqNames = i_2.t.map { k_2.c(it) } +
                k_2.a_2.h.l() +
                k_2.a_2.j.l() +
                k_2.a_2.s.l()

        addAll(fqNames.map { b_2.m(it) })
    }

    /**
     * Both getters return this same set; names repeated across the sources are stored once.
     */
    fun getBuiltInClassNames(): Set<b_2> = classNames

    fun getClassNames(): Set<b_2> = classNames
}
