/*
 * A driver run under Robolectric with native graphics on a 411 by 891 dp portrait xxhdpi screen,
 * printing and saving screens instead of asserting. start builds the launcher, follows the intent
 * it started to the main screen, walks every tab of the pager printing each card's title,
 * description and premium text, then renders the screen to a PNG. openCard can carry on into one
 * card's menu and exercise and save those screens too, with every image drawn into the same fixed
 * 1080 by 2340 pixel frame by layout and save.
 */
package com.fenreria.francisco.eargym

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenreria.francisco.eargym.adapters.FragmentTabAdapter
import com.fenreria.francisco.eargym.views.TheEarGymActivityView
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start command (see README): starts the launcher activity as Android does, then the main
 * screen it hands over to; prints the section tabs with their cards and saves the main screen as
 * target/main-screen.png; with -Dcard=<activity id> it then runs that card's exercise. Run only
 * through the "start" profile.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class StartApp {

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // Robolectric records the intent the launcher started instead of launching it, and the
        // main screen is built from that same intent.
        val next = shadowOf(splash).nextStartedActivity
        println("Launcher ${splash.javaClass.simpleName} started ${next.component!!.className}")
        val main = Robolectric.buildActivity(TheEarGymActivityView::class.java, next).setup().get()
        ShadowLooper.idleMainLooper()

        val tabs = main.findViewById<TabLayout>(R.id.htab_tabs)
        val pager = main.findViewById<ViewPager>(R.id.htab_viewpager)
        for (t in 0 until tabs.tabCount) {
            val tab = tabs.getTabAt(t)!!
            println("Tab ${t + 1}: ${(tab.customView as? TextView)?.text ?: tab.text}")
            // Selecting the page and idling lets the pager create that tab's fragment, whose view
            // is then the card list.
            pager.currentItem = t
            ShadowLooper.idleMainLooper()
            val list = (pager.adapter as FragmentTabAdapter).getItem(t).requireView() as RecyclerView
            layout(main.window.decorView)
            for (i in 0 until list.adapter!!.itemCount) {
                // Scrolling to each position and laying out again makes the RecyclerView bind that
                // card, since only rows in view have a view holder.
                list.scrollToPosition(i)
                layout(main.window.decorView)
                val holder = list.findViewHolderForAdapterPosition(i)!!
                val card = holder.itemView
                println("  - ${text(card, ViewIds.title)} | ${text(card, ViewIds.description)} | ${text(card, ViewIds.premium_info)}")
            }
        }
        // Back to the first tab before the screenshot.
        pager.currentItem = 0
        ShadowLooper.idleMainLooper()
        val png = File(System.getProperty("user.dir"), "target/main-screen.png")
        save(main.window.decorView, png)
        println("Main screen saved to $png")
        // Without the card property the run ends after the main-screen image.
        System.getProperty("card")?.let { openCard(main, it.toInt()) }
    }

    /** With -Dcard=<activity id>: taps that card, presses Start in its menu and Next in the exercise. */
    private fun openCard(main: TheEarGymActivityView, id: Int) {
        var intent = AppDriver.tapCard(main, id)
        println("Card $id opened ${intent.component!!.className}")
        // Only cards leading to the default menu activity go through the menu and its Start; other
        // cards open their exercise directly.
        if (intent.component!!.className == AppConstants.DEFAULT_MENU_ACTIVITY_LINK) {
            val menu = AppDriver.start<Activity>(intent).get()
            save(menu.window.decorView, File(System.getProperty("user.dir"), "target/card-$id-menu.png"))
            // If Start produces no intent, the message is printed and the run stops there.
            intent = AppDriver.press(menu, R.id.start) ?: return println("Start opened nothing")
            // Prints every extra by key.
            println("Start opened ${intent.component!!.className} with ${intent.extras!!.keySet().associateWith { intent.extras!!.get(it) }}")
        }
        val exercise = AppDriver.start<Activity>(intent).get()
        // The settings dialog (or a competition's rules) comes first: its OK confirms them. Frames
        // (and a competition's timer bar) then run only as the clock moves on, not all at once
        ShadowChoreographer.setPaused(true)
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.positiveBtn) != null }
            ?.findViewById<View>(R.id.positiveBtn)?.performClick()
        // Moves the clock 50 ms after OK, then runs whatever that posted.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        AppDriver.idle()
        // Then a dialog that asks for choices (note values, clefs, instruments): the first if none is ticked, and Done
        (ShadowDialog.getShownDialogs().lastOrNull { it is AlertDialog && it.isShowing } as AlertDialog?)?.run {
            // Ticks the first row only when nothing is ticked, after laying the list out so its
            // first child exists.
            listView?.takeIf { it.checkedItemCount == 0 }?.let { AppDriver.layout(it.rootView); it.performItemClick(it.getChildAt(0), 0, 0) }
            getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            AppDriver.idle()
        }
        // Next is pressed only on screens that have one.
        exercise.findViewById<View>(R.id.next)?.let { AppDriver.press(exercise, R.id.next) }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        exercise.findViewById<TextView>(R.id.info)?.let { println("Exercise says: ${it.text}") }
        save(exercise.window.decorView, File(System.getProperty("user.dir"), "target/card-$id.png"))
        println("Exercise screen saved to target/card-$id.png")
    }

    private fun text(card: View, id: Int) = card.findViewById<TextView>(id).text

    private fun layout(root: View) {
        // The frame is fixed at 1080 by 2340 pixels whatever the content, so every saved image has
        // the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 2340)
    }

    private fun save(root: View, file: File) {
        layout(root)
        val bitmap = Bitmap.createBitmap(1080, 2340, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Quality 100 is ignored for lossless PNG; use closes the stream even if compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
