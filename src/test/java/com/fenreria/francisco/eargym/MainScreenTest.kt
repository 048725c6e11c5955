/*
 * Checks the main screen's structure under Robolectric, along with one piece of music-theory data.
 * It expects six section tabs titled after ActivityCatalog's sections, with a pager of the same
 * size. A card tap must yield the menu intent carrying the exercise number. The ViewIds values
 * must equal the R ids so the card layout inflates under AppTheme, and the interval generators
 * must spell the upper note correctly.
 */
package com.fenreria.francisco.eargym

import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.viewpager.widget.ViewPager
import app.exercise.ActivityCatalog
import app.exercise.MusicTheoryData
import com.fenreria.francisco.eargym.AppConstants.Companion.ChordType
import com.fenreria.francisco.eargym.AppConstants.Companion.Direction
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Test
    fun launcherOpensMainScreenWithSectionTabsAndCards() {
        val main = AppDriver.mainScreen()
        val tabs = main.findViewById<TabLayout>(R.id.htab_tabs)
        assertEquals(6, tabs.tabCount)
        // Lists compare position by position, so the tab titles must follow the catalogue's
        // section order exactly, not just contain the same names.
        assertEquals(ActivityCatalog.sections.map { it.name }, (0 until 6).map { (tabs.getTabAt(it)!!.customView as TextView).text.toString() })
        assertEquals(6, main.findViewById<ViewPager>(R.id.htab_viewpager).adapter!!.count)
        // A card opens the selection menu of its exercise
        val menu = AppDriver.tapCard(main, 1)
        assertEquals(AppConstants.DEFAULT_MENU_ACTIVITY_LINK, menu.component!!.className)
        assertEquals(1, menu.getIntExtra("activity_type", 0))
    }

    @Test
    fun resourcesKeepViewIdsNumbersAndInflateWithTheAppTheme() {
        assertEquals(ViewIds.title, R.id.title)
        assertEquals(ViewIds.icon, R.id.icon)
        assertEquals(ViewIds.description, R.id.description)
        assertEquals(ViewIds.premium_info, R.id.premium_info)
        // The themed wrapper supplies the AppTheme attributes that the card layout is inflated
        // with.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val card = LayoutInflater.from(context).inflate(R.layout.main_menu_fragment_item, null)
        assertTrue(card.findViewById<TextView>(ViewIds.title) != null)
    }

    @Test
    fun intervalGeneratorSpellsTheSecondNote() {
        // The generator is looked up by type 1 and the localised interval name. A major third
        // above c/4 is e/4, and a minor sixth above e/4 is c/5, each note in its own one-note list
        // in name/octave form.
        val majorThird = MusicTheoryData.getArrayGenerator(1, Global.resources.getString(R.string.MajorThird))!!
        assertEquals(arrayListOf(arrayListOf("c/4"), arrayListOf("e/4")),
            majorThird.getVexFlowArray("c/4", Direction.ASCENDING, ChordType.MELODIC))
        val minorSixth = MusicTheoryData.getArrayGenerator(1, Global.resources.getString(R.string.minorSixth))!!
        assertEquals(arrayListOf(arrayListOf("e/4"), arrayListOf("c/5")),
            minorSixth.getVexFlowArray("e/4", Direction.ASCENDING, ChordType.MELODIC))
    }
}
