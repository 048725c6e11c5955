/*
 * Drives the interval, scale, chord and analysis calculators under Robolectric, starting from
 * their cards on the main screen, and checks the staff calls they send and the sound that Play
 * produces. Each test first opens a calculator with open, which fires onPageFinished by hand so
 * the screen treats the staff page as loaded. It then taps a name, presses the accidental or
 * direction buttons, or picks spinner entries. After each step it compares the latest
 * addNotesToStaff call in StaffCalls.calls with the string that drawn builds. StaffCalls.calls and
 * the CountedSoundPools lists are static, so they are cleared around every test.
 */
package com.fenreria.francisco.eargym

import android.content.Context
import android.media.SoundPool
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.Spinner
import com.fenreria.francisco.eargym.utils.WebViewSetup
import com.fenreria.francisco.eargym.views.CalculatorActivityView
import com.fenreria.francisco.eargym.views.answersFragmentViews.HarmonyAnswersListsFragmentView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowSoundPool

/**
 * The calculators as a user meets them: the card opens the staff screen; choosing a name (or a key
 * and a numeral), the root, its accidentals, the direction and the type redraws the staff, and
 * Play sounds it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StaffCalls::class, CountedSoundPools::class])
class CalculatorsTest {

    @Before
    fun listen() {
        // Every test in the run shares StaffCalls.calls, so without this, stale calls from an
        // earlier test could satisfy lastDrawing.
        StaffCalls.calls.clear()
        AppDriver.Sound.listen()
    }

    @After
    fun stopListening() {
        AppDriver.Sound.stop()
        // The companion lists outlive each test, so clearing them stops the release test from
        // counting pools made by other tests.
        CountedSoundPools.made.clear()
        CountedSoundPools.released.clear()
    }

    private fun open(id: Int): CalculatorActivityView {
        // The card id picks the calculator: 7 intervals, 14 scales, 26 chords and 30 analysis, as
        // these tests use them.
        val screen = AppDriver.start<CalculatorActivityView>(AppDriver.tapCard(AppDriver.mainScreen(), id)).get()
        pageLoaded(screen)
        return screen
    }

    private fun pageLoaded(screen: CalculatorActivityView) {
        val web = screen.findViewById<WebView>(R.id.web_view)
        // Robolectric's WebView does not run the page, so onPageFinished is called directly to let
        // the screen start sending its staff calls.
        shadowOf(web).webViewClient.onPageFinished(web, "file:///android_asset/")
        AppDriver.idle()
    }

    private fun tapName(screen: CalculatorActivityView, name: String) {
        val list = screen.findViewById<ListView>(R.id.namesList)
        // The list's rows follow the string array for the calculator type, so the name's index in
        // that array is the row to tap; indexOf gives -1 for a name that is not there.
        val position = screen.resources.getStringArray(
            when (screen.activityId) { 7 -> R.array.All_Intervals; 14 -> R.array.scales; else -> R.array.Chords }
        ).indexOf(name)
        // The click goes to the row view the adapter builds, so it reaches a listener set on that
        // view, not an item-click listener on the list.
        list.adapter.getView(position, null, list).performClick()
        AppDriver.idle()
    }

    /** Picks a spinner entry; the spinner reports it after laying out the new entry, as on a device. */
    private fun choose(screen: CalculatorActivityView, spinnerId: Int, position: Int) {
        // The property makes Robolectric's spinner report the selection through layout, as a
        // device would; finally clears it so later tests keep the default.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        try {
            screen.findViewById<Spinner>(spinnerId).setSelection(position)
            // The selection is reported only once the decor view is laid out, so layout has to
            // come before idle.
            AppDriver.layout(screen.window.decorView)
            AppDriver.idle()
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection")
        }
    }

    private fun press(screen: CalculatorActivityView, id: Int) {
        screen.findViewById<View>(id).performClick()
        AppDriver.idle()
    }

    /** The staff call that draws these notes, as '[["c\/4"],["e\/4"]]'. */
    private fun drawn(vararg groups: List<String>) =
        "javascript:addNotesToStaff('" + groups.joinToString(",", "[", "]") { g -> g.joinToString(",", "[", "]") { "\"" + it.replace("/", "\\/") + "\"" } } + "'"

    /**
     * last throws, failing the test, when no drawing call was recorded.
     */
    private fun lastDrawing() = StaffCalls.calls.last { it.startsWith("javascript:addNotesToStaff") }

    private fun playSounds(screen: CalculatorActivityView) {
        // The counter is reset first so the check counts only what this press of Play wrote.
        AppDriver.Sound.written = 0
        press(screen, R.id.play)
        assertTrue(AppDriver.Sound.written > 0)
    }

    @Test
    fun intervalCalculatorSpellsRootAccidentalAndDirection() {
        val screen = open(7)
        tapName(screen, screen.getString(R.string.MajorThird))
        // startsWith is used because the call continues after the notes, as the numeral in the
        // analysis tests shows.
        assertTrue(lastDrawing().startsWith(drawn(listOf("c/4"), listOf("e/4"))))
        press(screen, R.id.sharp)
        // The sharp raises both notes, so the interval stays a major third: c#–e#.
        assertTrue(lastDrawing().startsWith(drawn(listOf("c#/4"), listOf("e#/4"))))
        press(screen, R.id.directionButton)
        // Turned downward, the major third below c#4 is a3.
        assertTrue(lastDrawing().startsWith(drawn(listOf("c#/4"), listOf("a/3"))))
        choose(screen, R.id.spinner, 3)
        // Spinner entry 3 gives root f, with the sharp gone and the direction still down, so the
        // third below is db4.
        assertTrue(lastDrawing().startsWith(drawn(listOf("f/4"), listOf("db/4"))))
        playSounds(screen)
    }

    @Test
    fun scaleCalculatorGoesUpAndDownWithoutDirectionOrType() {
        val screen = open(14)
        // Scales have no direction or type choice, so those controls are hidden but still keep
        // their place in the layout (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.directionButton).visibility)
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.typeSpinner).visibility)
        tapName(screen, screen.getString(R.string.scale_major))
        val up = listOf("c/4", "d/4", "e/4", "f/4", "g/4", "a/4", "b/4", "c/5")
        // Up and back down without repeating the top: c4..c5 then the seven notes below c5 in
        // reverse, 15 single-note groups.
        assertTrue(lastDrawing().startsWith(drawn(*(up + up.reversed().drop(1)).map { listOf(it) }.toTypedArray())))
        press(screen, R.id.flat)
        // The flat makes the root gb, and gb4 is checked as one of the scale's notes.
        assertTrue(lastDrawing().contains("\"gb\\/4\""))
        playSounds(screen)
    }

    @Test
    fun chordCalculatorIsHarmonicUntilMelodicIsChosen() {
        val screen = open(26)
        tapName(screen, screen.getString(R.string.MajorTriad))
        // By default the triad is one group of three notes, drawn as a block chord.
        assertTrue(lastDrawing().startsWith(drawn(listOf("c/4", "e/4", "g/4"))))
        // Type entry 0 is melodic and splits the chord into one group per note.
        choose(screen, R.id.typeSpinner, 0)
        assertTrue(lastDrawing().startsWith(drawn(listOf("c/4"), listOf("e/4"), listOf("g/4"))))
        playSounds(screen)
    }

    /** The analysis calculator with a key chosen. */
    private fun analysisIn(key: Int): CalculatorActivityView {
        val screen = open(30)
        // The key's position is found by its display name in tonalitiesAll, which the spinner
        // lists.
        choose(screen, R.id.spinner, screen.resources.getStringArray(R.array.tonalitiesAll).indexOf(screen.getString(key)))
        return screen
    }

    @Test
    fun analysisCalculatorDrawsTheNumeralInTheChosenKey() {
        val screen = analysisIn(R.string.tonalityAm)
        // Choosing the key sends setKey with the key's short name.
        assertTrue(StaffCalls.calls.contains("javascript:setKey('Am');"))
        AppDriver.tapChord(screen, "V")
        // In A minor, V is e–g#–b; the raised seventh degree gives the g#.
        assertTrue(lastDrawing().startsWith(drawn(listOf("e/4", "g#/4", "b/4"))))
        // The numeral travels in the same call after the notes, as a one-element JSON array.
        assertTrue(lastDrawing().contains("'[\"V\"]'"))
        // first inversion: the third in the bass and the figure 6
        choose(screen, R.id.spinner2, 1)
        // First inversion moves the root up an octave: g#4 b4 e5.
        assertTrue(lastDrawing().startsWith(drawn(listOf("g#/4", "b/4", "e/5"))))
        assertTrue(lastDrawing().contains("'[\"V\u2076\"]'"))
        playSounds(screen)
    }

    @Test
    fun analysisCalculatorReloadsThePageInTheCurrentKeyAfterManyDrawings() {
        val screen = analysisIn(R.string.tonalityEb)
        // Seventeen drawings take the screen past the point where it reloads the staff page.
        repeat(17) { AppDriver.tapChord(screen, "IV") }
        // the page was loaded again; once it has finished it gets the key, then the chord
        assertEquals(screen.getString(R.string.tonalityEb), WebViewSetup.key)
        StaffCalls.calls.clear()
        pageLoaded(screen)
        // With the calls cleared, only what follows the second load is left: setKey first, then
        // the IV chord redrawn, ab–c–eb in E flat.
        assertEquals("javascript:setKey('Eb');", StaffCalls.calls.first())
        assertTrue(StaffCalls.calls.last().startsWith(drawn(listOf("ab/4", "c/5", "eb/5"))))
    }

    @Test
    fun leavingACalculatorReleasesEveryAudioPlayerItMade() {
        val controller = AppDriver.start<CalculatorActivityView>(AppDriver.tapCard(AppDriver.mainScreen(), 7))
        // A copy of the pools made so far, so pools added later do not change what is checked.
        val made = CountedSoundPools.made.toList()
        assertTrue(made.isNotEmpty())
        // the player made at start is released when the screen asks for its own
        assertEquals(made.size - 1, made.count { it in CountedSoundPools.released })
        // The full teardown must release that last pool as well.
        controller.pause().stop().destroy()
        assertTrue(made.all { it in CountedSoundPools.released })
    }
}

/** Records the sound pools the audio players load their sample into, and those released. */
@Implements(SoundPool::class)
class CountedSoundPools : ShadowSoundPool() {
    /**
     * Robolectric injects the SoundPool this shadow belongs to, so the lists hold the pool objects
     * themselves and contains compares them by identity.
     */
    @RealObject
    private lateinit var pool: SoundPool

    @Implementation
    override fun load(context: Context, resId: Int, priority: Int): Int {
        // A pool counts as made when a sample is loaded into it, not when it is built; the load is
        // passed on so it still returns an id.
        made.add(pool)
        return super.load(context, resId, priority)
    }

    @Implementation
    fun release() {
        // Only records the pool; it does not call on to ShadowSoundPool's release.
        released.add(pool)
    }

    companion object {
        /**
         * Robolectric makes one shadow per pool, so the records live in the companion, and the
         * test's After step clears them.
         */
        val made = ArrayList<SoundPool>()
        val released = ArrayList<SoundPool>()
    }
}
