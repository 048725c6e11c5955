/*
 * Pins down how NoteFinder maps frequencies to note names. A single pitch takes the name and
 * octave of the nearest note within the matched range and gives an empty string outside it. A list
 * of readings yields the note that occurs most often, or null when the list is empty.
 */
package app.exercise

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoteFinderTest {

    @Test
    fun aPitchTakesTheNameAndOctaveOfTheNearestNote() {
        // The octave is the matched note's, also where the pitch lies across an octave boundary
        assertEquals("B2", NoteFinder.getNote(126f))
        // 127.1 Hz and 127.2 Hz lie on either side of the point where B2 and C3 are equally near.
        assertEquals("B2", NoteFinder.getNote(127.1f))
        assertEquals("C3", NoteFinder.getNote(127.2f))
        assertEquals("B3", NoteFinder.getNote(250f))
        assertEquals("C4", NoteFinder.getNote(255f))
        assertEquals("C5", NoteFinder.getNote(509f))
        assertEquals("A4", NoteFinder.getNote(440f))
        // Matched from just above the lowest note up to below 1000 Hz
        assertEquals("", NoteFinder.getNote(65.4f))
        assertEquals("C2", NoteFinder.getNote(65.5f))
        assertEquals("B5", NoteFinder.getNote(999f))
        assertEquals("", NoteFinder.getNote(1000f))
    }

    @Test
    fun theHeldNoteIsTheMostFrequentReading() {
        // Three readings near 440 Hz outvote the single readings near other notes.
        assertEquals("A4", NoteFinder.getNotes(arrayListOf(440f, 262f, 441.5f, 438f, 130.8f)))
        assertNull(NoteFinder.getNotes(arrayListOf()))
    }
}
