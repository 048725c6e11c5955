/*
 * Builds the drawables and touch areas of every key from a height and an octave range. initPiano
 * fixes the height and calls buildKeys, which recreates both key lists and pianoWidth. The octave
 * setters rebuild only once keys exist, so they can be set beforehand at no cost. whitePianoKeys
 * and blackPianoKeys hold one array per octave, 7 and 5 long, in the same octave order.
 */
package com.fenreria.francisco.eargym.customViews.pianoView

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * Keyboard model behind PianoView. Keys are laid out left to right from pianoStartX, one group of
 * 7 white and one of 5 black keys per octave from lowestOctave to highestOctave (index 0 is the
 * lowest octave). The white key width follows the height and the white drawable's proportions;
 * black keys are 2/3 as high and sit centred on the boundaries C-D, D-E, F-G, G-A and A-B.
 */
class Piano(private val context: Context, private val blackKeyDrawableRes: Int, private val whiteKeyDrawableRes: Int) {

    val whitePianoKeys = ArrayList<Array<PianoKey?>>()
    val blackPianoKeys = ArrayList<Array<PianoKey?>>()
    var pianoWidth = 0
        private set
    val pianoStartX = 0

    private var keyHeight = -1

    var lowestOctave = 2
        set(value) {
            field = value
            if (hasInit()) buildKeys()
        }
    var highestOctave = 5
        set(value) {
            field = value
            if (hasInit()) buildKeys()
        }

    fun hasInit(): Boolean = whitePianoKeys.isNotEmpty()

    /**
     * Builds the keys for this height. A repeated call with the same height keeps the keys (and
     * their pressed state).
     */
    fun initPiano(height: Int) {
        if (hasInit() && height == keyHeight) return
        keyHeight = height
        buildKeys()
    }

    private fun buildKeys() {
        whitePianoKeys.clear()
        blackPianoKeys.clear()
        // Example: a white drawable of 100 by 600 at height 600 gives width 100; without an
        // intrinsic size the fallback height / 6 also gives 100.
        val whiteWidth = keyWidth(whiteKeyDrawableRes, keyHeight, keyHeight / 6)
        val blackHeight = keyHeight * 2 / 3
        // Black keys are scaled the same way at their own height, with 3/5 of the white width as
        // fallback, e.g. 60 for 100.
        val blackWidth = keyWidth(blackKeyDrawableRes, blackHeight, whiteWidth * 3 / 5)
        var left = pianoStartX
        for (octave in lowestOctave..highestOctave) {
            // Ids count semitones from c of octave 2, so octave 4 starts at 24 whatever
            // lowestOctave is.
            val firstId = (octave - 2) * 12
            val whites = arrayOfNulls<PianoKey>(7)
            for (i in 0 until 7) {
                val x = left + i * whiteWidth
                // The upper rect loses half a black width on each side that has a black key: D, G
                // and A on both sides, C and F on the right, E and B on the left. With widths 100
                // and 60, D's upper part spans x+30 to x+70.
                val cutLeft = if (i - 1 in BLACK_AFTER) blackWidth / 2 else 0
                val cutRight = if (i in BLACK_AFTER) blackWidth / 2 else 0
                whites[i] = PianoKey(
                    drawable(whiteKeyDrawableRes, Rect(x, 0, x + whiteWidth, keyHeight)),
                    arrayOf(Rect(x, blackHeight, x + whiteWidth, keyHeight), Rect(x + cutLeft, 0, x + whiteWidth - cutRight, blackHeight)),
                    firstId + WHITE_STEPS[i]
                )
            }
            val blacks = arrayOfNulls<PianoKey>(5)
            for ((j, i) in BLACK_AFTER.withIndex()) {
                // Centred on the right edge of white key i: for C of the first octave with widths
                // 100 and 60, x = 100 - 30 = 70.
                val x = left + (i + 1) * whiteWidth - blackWidth / 2
                val area = Rect(x, 0, x + blackWidth, blackHeight)
                // One semitone above its left white neighbour, e.g. C# of octave 2 gets 1.
                blacks[j] = PianoKey(drawable(blackKeyDrawableRes, area), arrayOf(Rect(area)), firstId + WHITE_STEPS[i] + 1)
            }
            whitePianoKeys.add(whites)
            blackPianoKeys.add(blacks)
            left += 7 * whiteWidth
        }
        // Span of all octaves, e.g. octaves 2 to 5 at width 100 give 4 * 700 = 2800. If
        // lowestOctave exceeds highestOctave, no keys are built and hasInit turns false.
        pianoWidth = left
    }

    /**
     * Each key gets its own mutated drawable, so pressing one key does not change the others.
     */
    private fun drawable(res: Int, bounds: Rect): Drawable {
        val drawable = ContextCompat.getDrawable(context, res)!!.mutate()
        drawable.bounds = bounds
        return drawable
    }

    private fun keyWidth(res: Int, height: Int, fallback: Int): Int {
        val drawable = ContextCompat.getDrawable(context, res)!!
        // Both intrinsic sizes must be positive, since drawables without a size report -1; the
        // division truncates.
        return if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0)
            height * drawable.intrinsicWidth / drawable.intrinsicHeight
        else fallback
    }

    companion object {
        /** Semitones of C D E F G A B above C. */
        private val WHITE_STEPS = intArrayOf(0, 2, 4, 5, 7, 9, 11)
        /** White keys (by index) that have a black key on their right. */
        private val BLACK_AFTER = intArrayOf(0, 1, 3, 4, 5)
    }
}
