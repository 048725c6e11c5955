/*
 * Callbacks for competition sign-in success or failure, and for score lists loaded per component
 * UID.
 */
package app.callbacks

import com.fenreria.francisco.eargym.model.database.firebase.CompetitionScore

interface CompetitionAuthListener {
    fun authenticationSuccessful()
    fun authenticationFailed()
    fun dataLoaded(componentUid: String, data: ArrayList<CompetitionScore>)
}
