/*
 * Checks note entry on a RhythmStaffView: how entered symbols merge into beamed groups, that an
 * insert does not repaint a canvas already drawn, and how removal and the bar limits behave. Each
 * test builds a laid-out staff with staff, feeds symbols through insertRhythm, and reads the
 * private currentNotes list back as textSymbol values through symbols.
 */
package com.fenreria.francisco.eargym.customViews

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import app.exercise.MusicTheoryData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class RhythmStaffViewTest {

    /**
     * Measures at exactly 1080 by 600 and lays the view out, so width and height are set before
     * anything draws on it.
     */
    private fun staff(timeSignature: String, measures: Int = 2) = RhythmStaffView(RuntimeEnvironment.getApplication()).apply {
        setTimeSignature(timeSignature)
        setMeasureCount(measures)
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        layout(0, 0, measuredWidth, measuredHeight)
    }

    private fun RhythmStaffView.symbols(): List<String> {
        // currentNotes is private; reflection reads it, and the unchecked cast assumes it holds
        // RhythmNote objects.
        val field = RhythmStaffView::class.java.getDeclaredField("currentNotes").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (field.get(this) as List<MusicTheoryData.RhythmNote>).map { it.textSymbol }
    }

    /**
     * Each call uses a fresh two-bar staff, so no case shares notes with another.
     */
    private fun entered(timeSignature: String, vararg symbols: String) =
        staff(timeSignature).apply { symbols.forEach { insertRhythm(it) } }.symbols()

    @Test
    fun beamingMergesEighthsAndSixteenthsInSimpleTimeOnly() {
        assertEquals(listOf("n"), entered("4/4", "e", "e"))
        assertEquals(listOf("N"), entered("4/4", "s", "s"))
        assertEquals(listOf("m"), entered("4/4", "e", "s", "s"))
        // A group already closed stays apart: "q" is kept, and the three symbols after it merge
        // into "m" as in the line before.
        assertEquals(listOf("q", "m"), entered("4/4", "q", "e", "s", "s"))
        assertEquals(listOf("M"), entered("4/4", "s", "s", "e"))
        assertEquals(listOf("o"), entered("4/4", "i", "s"))
        assertEquals(listOf("O"), entered("4/4", "s", "i"))
        // In 6/8 the same two "e" symbols stay separate, which is where the simple-time-only rule
        // shows.
        assertEquals(listOf("e", "e"), entered("6/8", "e", "e"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aSlurEnteredAfterADrawLeavesThatDrawsCanvasAlone() {
        val staff = staff("4/4")
        staff.insertRhythm("q")
        val shown = Bitmap.createBitmap(staff.width, staff.height, Bitmap.Config.ARGB_8888)
        staff.draw(Canvas(shown))
        // A copy taken right after drawing is the reference; if insertRhythm drew again onto the
        // bitmap last drawn on, shown would differ from it.
        val drawn = shown.copy(Bitmap.Config.ARGB_8888, false)
        staff.insertRhythm("U")
        assertEquals(listOf("q", "U"), staff.symbols())
        assertTrue(shown.sameAs(drawn))
    }

    @Test
    fun backspaceSplitsABeamAndANoteThatOverflowsIsRefused() {
        val staff = staff("3/4", measures = 1)
        listOf("e", "s", "s").forEach { staff.insertRhythm(it) }
        // The three symbols form one group, and removing the last one splits it back into "e" and
        // "s".
        staff.removeLastRhythm()
        assertEquals(listOf("e", "s"), staff.symbols())
        staff.removeLastRhythm()
        staff.removeLastRhythm()
        staff.insertRhythm("h")
        // A half note does not fit the rest of a 3/4 bar, nor anything past the last bar
        assertFalse(staff.insertRhythm("h"))
        assertEquals(listOf("h"), staff.symbols())
        // The "q" fills what is left of the single bar, so the next "q" has nowhere to go:
        // insertRhythm returns false and the list stays as it was.
        staff.insertRhythm("q")
        assertFalse(staff.insertRhythm("q"))
        assertEquals(listOf("h", "q"), staff.symbols())
    }
}
