/*
 * Predicate for removeAll that matches a tonality string whenever ChordRootResolver.isMinor
 * reports it minor.
 */
package com.fenreria.francisco.eargym.viewmodels.dialogsViewModels

import com.fenreria.francisco.eargym.model.apis.ChordRootResolver

internal object MinorTonalityPredicate : (String) -> Boolean {
    override fun invoke(tonality: String): Boolean {
        return ChordRootResolver.isMinor(tonality)
    }
}
