/*
 * Predicate matching a tonality string when ChordRootResolver.isMinor rejects it, the exact
 * complement of MinorTonalityPredicate.
 */
package com.fenreria.francisco.eargym.viewmodels.dialogsViewModels

import com.fenreria.francisco.eargym.model.apis.ChordRootResolver

internal object NonMinorTonalityPredicate : (String) -> Boolean {
    override fun invoke(tonality: String): Boolean {
        return !ChordRootResolver.isMinor(tonality)
    }
}
