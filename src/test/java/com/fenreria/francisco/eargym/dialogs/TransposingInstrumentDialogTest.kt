/*
 * Checks TransposingInstrumentDialog's static state: getTransposedNote names the sounding note for
 * the selected currentInstrument, folding results that leave the 48-note range, and
 * setNextInstrument picks currentInstrument from the instruments list.
 */
package com.fenreria.francisco.eargym.dialogs

import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransposingInstrumentDialogTest {

    /**
     * Instruments and notes are compared by their resource texts.
     */
    private fun s(id: Int) = Global.resources.getString(id)

    @Test
    fun eachInstrumentNamesTheNoteThatSoundsWithinTheFourOctaves() {
        // The note that sounds for a written C4 (id 24) on each instrument of the dialog's list
        val sounding = mapOf(
            R.string.clarinet_bb to R.string.note_BbAs, R.string.bass_clarinet to R.string.note_BbAs,
            R.string.trumpet_b to R.string.note_BbAs, R.string.soprano_sax to R.string.note_BbAs,
            R.string.tenor_sax to R.string.note_BbAs, R.string.clarinet_a to R.string.note_A,
            R.string.alto_flute to R.string.note_G, R.string.clarinet_eb to R.string.note_EbDs,
            R.string.alto_sax to R.string.note_EbDs, R.string.baritone_sax to R.string.note_EbDs,
            R.string.english_horn to R.string.note_F, R.string.french_horn to R.string.note_F)
        // The map must cover R.array.instruments exactly, so an instrument added to the array
        // without a sounding note here fails.
        assertEquals(sounding.keys.map(::s).toSet(), Global.resources.getStringArray(R.array.instruments).toSet())
        for ((instrument, note) in sounding) {
            TransposingInstrumentDialog.currentInstrument = s(instrument)
            // The instrument's name is the failure message, so a wrong transposition names its
            // instrument.
            assertEquals(s(instrument), s(note), TransposingInstrumentDialog.getTransposedNote(24))
        }
        // Past either end of the 48 notes (C2..B5) the result is folded back by an octave
        TransposingInstrumentDialog.currentInstrument = s(R.string.clarinet_bb)
        // A B-flat instrument sounds two semitones below the written note: id 1 minus 2 is -1,
        // below id 0, and one octave up gives 11, a B.
        assertEquals(s(R.string.note_B), TransposingInstrumentDialog.getTransposedNote(1))
        TransposingInstrumentDialog.currentInstrument = s(R.string.alto_sax)
        // Id 47 is a B; three semitones up and nine down both end on D, so the assertion holds
        // whichever way alto_sax is shifted and folded.
        assertEquals(s(R.string.note_D), TransposingInstrumentDialog.getTransposedNote(47))
    }

    @Test
    fun nextInstrumentIsDrawnFromTheSelection() {
        val (flute, horn) = s(R.string.alto_flute) to s(R.string.french_horn)
        TransposingInstrumentDialog.instruments = arrayListOf(flute)
        TransposingInstrumentDialog.setNextInstrument()
        // With one instrument in the list, that one is drawn.
        assertEquals(flute, TransposingInstrumentDialog.currentInstrument)
        TransposingInstrumentDialog.instruments = arrayListOf(flute, horn)
        // Sixty draws from two instruments are expected to show both; draws that never changed
        // would leave only one in the set.
        val drawn = (1..60).map { TransposingInstrumentDialog.setNextInstrument(); TransposingInstrumentDialog.currentInstrument }
        assertEquals(setOf(flute, horn), drawn.toSet())
    }
}
