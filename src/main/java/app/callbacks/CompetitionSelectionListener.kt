/*
 * Callback fired with the component type of a chosen competition.
 */
package app.callbacks

interface CompetitionSelectionListener {
    fun competitionSelected(componentType: String)
}
