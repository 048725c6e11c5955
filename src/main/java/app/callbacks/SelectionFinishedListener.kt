/*
 * Callback receiving chosen interval IDs and a UID when selection ends.
 */
package app.callbacks

interface SelectionFinishedListener {
    fun onSelectionFinished(studiedIntervalsIds: ArrayList<String>, uid: String)
}
