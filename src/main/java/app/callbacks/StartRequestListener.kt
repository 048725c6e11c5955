/*
 * Callback asking to start with the given competition rules.
 */
package app.callbacks

import com.fenreria.francisco.eargym.model.apis.CompetitionManager.CompetitionRules

interface StartRequestListener {
    fun startRequested(rules: CompetitionRules)
}
