/*
 * Seven natural note names in solfège order, from DO to SI.
 */
package com.fenreria.francisco.eargym.customViews.pianoView

enum class PianoNote {
    DO,
    RE,
    MI,
    FA,
    SO,
    LA,
    SI
}
