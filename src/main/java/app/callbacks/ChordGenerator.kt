/*
 * Named chord generator contract: builds a nullable nested string list for VexFlow from a root,
 * direction and chord type, says whether inversions are allowed, and derives a variation of such a
 * list.
 */
package app.callbacks

import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.AppConstants.Companion.Direction

interface ChordGenerator {

    val generatorName: String

    /**
     * get vexflow array
     */
    fun getVexFlowArray(root: String, direction: Direction, type: ChordType) : ArrayList<ArrayList<String>>?

    /**
     * Chord type info
     */
    fun areInversionsAllowed(): Boolean

    /**
     * Get chord variations
     */
    fun getVariation(array: ArrayList<ArrayList<String>>?): ArrayList<ArrayList<String>>?


}
