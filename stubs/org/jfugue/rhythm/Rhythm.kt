// A small stand-in for JFugue's Rhythm (the library is not served): layers of kit chars that
// become a percussion pattern.
package org.jfugue.rhythm

import org.jfugue.pattern.Pattern

class Rhythm {
    private val layers = ArrayList<String>()

    fun addLayer(layer: String): Rhythm {
        layers.add(layer)
        return this
    }

    /** Voice 9 with one layer per added string, each char written as its kit token; other chars are skipped. */
    val pattern: Pattern
        get() = Pattern("V9 " + layers.withIndex().joinToString(" ") { (i, layer) ->
            "L$i " + layer.mapNotNull { DEFAULT_RHYTHM_KIT[it] }.joinToString(" ")
        })

    companion object {
        /**
         * Chars 1 to 4 are the half, quarter, eighth and sixteenth rests. From 5 on, each drum has
         * nine chars for half, quarter, eighth, sixteenth, quarter triplet, eighth triplet, dotted
         * half, dotted quarter and dotted eighth, so HI_TOM has 5 to 13 and HI_BONGO 68 to 76.
         */
        val DEFAULT_RHYTHM_KIT = HashMap<Char, String>().apply {
            listOf("h", "q", "i", "s").forEachIndexed { i, d -> put((1 + i).toChar(), "R$d") }
            listOf("HI_TOM", "SIDE_STICK", "OPEN_TRIANGLE", "BASS_DRUM", "PEDAL_HI_HAT", "ACOUSTIC_SNARE", "TAMBOURINE", "HI_BONGO")
                .forEachIndexed { drum, name ->
                    listOf("h", "q", "i", "s", "q*", "i*", "h.", "q.", "i.")
                        .forEachIndexed { i, d -> put((5 + 9 * drum + i).toChar(), "[$name]$d") }
                }
        }
    }
}
