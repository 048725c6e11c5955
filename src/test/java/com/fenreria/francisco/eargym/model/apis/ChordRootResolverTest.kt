/*
 * Checks ChordRootResolver, which turns a tonality string and a Roman numeral into a root written
 * as letter/octave, such as "c/4", and also reports a key's mode, its Vex key name, and its tonic
 * and tonic chord as note ids. The roots helper resolves several numerals in one key at octave 4.
 * Note ids put C4 at 24.
 */
package com.fenreria.francisco.eargym.model.apis

import com.fenreria.francisco.eargym.AppConstants.Companion.Mode
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChordRootResolverTest {

    @Before
    fun setUp() {
        // key() reads through Global.resources, which is pointed at the test application's
        // resources before each test.
        Global.resources = RuntimeEnvironment.getApplication().resources
    }

    private fun key(id: Int) = Global.resources.getString(id)

    private fun roots(tonality: Int, vararg numerals: String) =
        numerals.map { ChordRootResolver.getRoot(key(tonality), it, 4) }

    @Test
    fun majorKeyRootsAreMajorScaleDegrees() {
        // In C major each numeral's degree gives its root, whatever its case or "o" mark.
        assertEquals(
            listOf("c/4", "d/4", "e/4", "f/4", "g/4", "a/4", "b/4"),
            roots(R.string.tonalityC, "I", "ii", "iii", "IV", "V", "vi", "viio")
        )
        // Eb major's fifth and fourth degrees are B-flat and A-flat, and the 7 in "V7" leaves the
        // root alone. Below, in A-flat major, F and C are the sixth and third degrees, so lowering
        // them gives F-flat and C-flat rather than E and B; C# major's seventh degree is B#, whose
        // letter lies in octave 3.
        assertEquals(listOf("bb/4", "ab/4"), roots(R.string.tonalityEb, "V7", "IV"))
        // the "b" prefix lowers the degree, spelled on its own letter
        assertEquals(listOf("fb/4", "cb/4"), roots(R.string.tonalityAb, "bVI", "bIII"))
        // the octave argument is the root letter's octave
        assertEquals("b#/3", ChordRootResolver.getRoot(key(R.string.tonalityCs), "vii\u20807", 3))
    }

    @Test
    fun minorKeyRaisesSixthAndSeventhOnlyForLowercaseNumerals() {
        // Uppercase numerals and lowercase i, ii, iv and v take A minor's natural degrees as they
        // are.
        assertEquals(
            listOf("a/4", "b/4", "c/4", "d/4", "e/4", "f/4", "g/4"),
            roots(R.string.tonalityAm, "i", "iio", "III", "iv", "v", "VI", "VII")
        )
        // Lowercase vii and vi are raised a semitone, G to G# and F to F#, while "III+" keeps C:
        // the "+" does not raise the root.
        assertEquals(listOf("g#/4", "g#/4", "f#/4", "c/4"), roots(R.string.tonalityAm, "viio", "viio7", "vio", "III+"))
        // F# minor's fifth is already C#, so V needs no change; its raised seventh is E#.
        assertEquals(listOf("c#/4", "e#/4"), roots(R.string.tonalityFsm, "V", "viio"))
        // In A# minor the raised seventh and sixth become G## and F##, while uppercase "VII7"
        // keeps the natural G#.
        assertEquals(listOf("g##/4", "f##/4", "g#/4"), roots(R.string.tonalityAsm, "viio7", "vio", "VII7"))
    }

    @Test
    fun alteredChordsReturnTheirBass() {
        // It+6, Ger+6, Fr+6 on the lowered 6th degree, N6 on the 4th
        val sixths = arrayOf(R.string.it6, R.string.ger6, R.string.fr6, R.string.n6).map { key(it) }.toTypedArray()
        // In C the lowered sixth is A-flat and the fourth F.
        assertEquals(listOf("ab/4", "ab/4", "ab/4", "f/4"), roots(R.string.tonalityC, *sixths))
        // A minor's sixth is already F, so it is not lowered again; the fourth is D.
        assertEquals(listOf("f/4", "f/4", "f/4", "d/4"), roots(R.string.tonalityAm, *sixths))
        // In A-flat the lowered sixth is F-flat and the fourth D-flat, each spelled on its
        // degree's letter.
        assertEquals(listOf("fb/4", "fb/4", "fb/4", "db/4"), roots(R.string.tonalityAb, *sixths))
    }

    @Test
    fun modeAndVexFlowKeyName() {
        assertFalse(ChordRootResolver.isMinor(key(R.string.tonalityC)))
        assertTrue(ChordRootResolver.isMinor(key(R.string.tonalityEbm)))
        assertEquals(Mode.MAJOR, ChordRootResolver.getMode(key(R.string.tonalityFs)))
        assertEquals(Mode.MINOR, ChordRootResolver.getMode(key(R.string.tonalityAm)))
        // Accidentals are written as # and b, and minor keys end in m.
        assertEquals(
            listOf("C", "F#", "Bb", "Am", "Bbm", "Ebm"),
            listOf(
                R.string.tonalityC, R.string.tonalityFs, R.string.tonalityBb,
                R.string.tonalityAm, R.string.tonalityBbm, R.string.tonalityEbm
            ).map { ChordRootResolver.getTonalityVexName(key(it)) }
        )
    }

    @Test(expected = IllegalArgumentException::class)
    fun unknownTonalityThrows() {
        // A string matching no tonality throws rather than giving a default.
        ChordRootResolver.getTonalityVexName("?")
    }

    @Test
    fun tonicAndTonicChordInOctave4() {
        // C4 is id 24; C-flat sounds as B3, one id lower at 23.
        assertEquals(24, ChordRootResolver.getTonic(key(R.string.tonalityC)))
        assertEquals(23, ChordRootResolver.getTonic(key(R.string.tonalityCb)))
        // G major's triad from G4: 24 + 7 = 31, then B at 35 and D at 38; A minor's A, C, E are
        // 33, 36, 40.
        assertArrayEquals(intArrayOf(31, 35, 38), ChordRootResolver.getTonicChord(key(R.string.tonalityG)))
        assertArrayEquals(intArrayOf(33, 36, 40), ChordRootResolver.getTonicChord(key(R.string.tonalityAm)))
    }
}
