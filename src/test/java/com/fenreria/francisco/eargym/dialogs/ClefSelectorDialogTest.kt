/*
 * Checks, for each of ten clef names, the octave range ClefSelectorDialog reports and that setting
 * currentClef yields a name of its own.
 */
package com.fenreria.francisco.eargym.dialogs

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClefSelectorDialogTest {

    @Test
    fun everyClefOfTheDialogHasANameAndItsOctaves() {
        // The clefs the dialog's rows select (also the staff page's setClef names)
        val octaves = mapOf("treble" to 4..5, "soprano" to 4..5, "french" to 4..5,
            "alto" to 3..4, "tenor" to 3..4, "mezzo-soprano" to 3..4,
            "bass" to 2..3, "subbass" to 2..3, "baritone-c" to 2..3, "baritone-f" to 2..3)
        // The two getters build an IntRange, equal to the expected one when both ends match; the
        // clef is the failure message.
        val names = octaves.keys.map { clef ->
            assertEquals(clef, octaves[clef], ClefSelectorDialog.getMinClefOctave(clef)..ClefSelectorDialog.getMaxClefOctave(clef))
            ClefSelectorDialog.currentClef = clef
            ClefSelectorDialog.currentClefName
        }
        // Blank names are dropped and the rest deduplicated, so two clefs sharing a name fail.
        assertEquals(octaves.size, names.filter { it.isNotBlank() }.toSet().size)
    }
}
