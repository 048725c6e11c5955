/*
 * Pairs a key's drawable and touch rects with its note id and press state. The class changes
 * fingerId only through resetFingerId and leaves isPressed and fingerId to its callers.
 */
package com.fenreria.francisco.eargym.customViews.pianoView

import android.graphics.Rect
import android.graphics.drawable.Drawable
import app.exercise.MusicTheoryData

/**
 * One key of the [Piano]. areaOfKey holds the touchable parts in piano coordinates: a black key
 * has one rect, a white key two (the full-width front part first, then the part between the black
 * keys). mNoteId is the note id in the Utilities.getID space (0 = c/2 ... 47 = b/5).
 */
class PianoKey(val keyDrawable: Drawable, val areaOfKey: Array<Rect>, val mNoteId: Int?) {

    val mKeyDrawable: Drawable?
        get() = keyDrawable

    var isPressed = false
    /**
     * -1 marks no finger; it is both the initial value and the one resetFingerId restores.
     */
    var fingerId = -1

    /**
     * Raw id of the key's piano sample, read when the key is played.
     */
    val voiceId: Int
        get() = MusicTheoryData.notes[mNoteId!!]!!.rawIds[0]

    fun resetFingerId() {
        fingerId = -1
    }

    /**
     * A point in either rect of a white key counts, so the narrow upper part and the wide lower
     * part together form its shape.
     */
    fun contain(x: Int, y: Int): Boolean = areaOfKey.any { it.contains(x, y) }
}
