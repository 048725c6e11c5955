/*
 * Hosts the main screen: a tabbed ViewPager with one MenuListFragment per ActivityCatalog section,
 * a header that depends on orientation, and an options menu for language, font and licences.
 * onCreate gives the pager its adapter before attaching the TabLayout, then restyles each tab with
 * the Global font. A language or font change is written to shared preferences, and triggerRebirth
 * then restarts the activity after a delay and ends the process, so the new setting loads from
 * scratch. The ServiceProvider and EarGymViewModelFactory singletons are cleared on resume and
 * destroy.
 */
package com.fenreria.francisco.eargym.views

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager

import com.fenreria.francisco.eargym.BaseActivity
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.adapters.FragmentTabAdapter
import com.fenreria.francisco.eargym.customViews.CustomAppBarLayoutBehavior
import com.fenreria.francisco.eargym.model.services.ServiceProvider
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.viewmodels.EarGymViewModelFactory
import com.fenreria.francisco.eargym.views.menusViews.MenuListFragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

import app.callbacks.ConnectionListener

import app.exercise.ActivityCatalog
import app.exercise.LicenseNotices

import androidx.preference.PreferenceManager
import com.github.fernandodev.easyratingdialog.library.EasyRatingDialog

import de.psdev.licensesdialog.LicensesDialog

import androidx.activity.enableEdgeToEdge

import com.bumptech.glide.Glide

class TheEarGymActivityView : BaseActivity(), ConnectionListener {

    lateinit var easyRatingDialog: EasyRatingDialog
    var mainMenu: Menu? = null
    val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null instead of savedInstanceState hands no saved fragment state to super, so
        // the tabs always come from setupViewPager below.
        super.onCreate(null)
        setContentView(R.layout.activity_the_ear_gym)
        enableEdgeToEdge()
        // Must run after setContentView because it looks up the app bar and header views.
        setHeaderImage()

        val viewPager = findViewById<ViewPager>(R.id.htab_viewpager)
        // The pager needs its adapter before setupWithViewPager, which builds the tabs from the
        // adapter's titles; without it changeTabsFont would find no tabs.
        setupViewPager(viewPager)

        val tabLayout = findViewById<TabLayout>(R.id.htab_tabs)
        easyRatingDialog = EasyRatingDialog(this)

        //Increase the counters for the app launches
        val preferences: SharedPreferences = getSharedPreferences("TheEarGym", Context.MODE_PRIVATE)
        Global.increaseLaunchCount(preferences)
        // Reads the same "TheEarGym" file after the increment, so the logged count includes this
        // launch.
        val usesCount = Global.getLaunchCount(getSharedPreferences("TheEarGym", Context.MODE_PRIVATE))
        AppLog.debug("Launch count: <$usesCount>")

        Global.areNewPremiumLocksDeactivated()

        //Load the style of the app
        tabLayout.setupWithViewPager(findViewById(R.id.htab_viewpager))
        // Has to follow setupWithViewPager, because the tabs exist only after that call.
        changeTabsFont(tabLayout)

        //Remove the view models
        EarGymViewModelFactory.destroyInstance()
    }

    /**
     * Replaces each tab's default view with a centred white TextView that copies the tab title and
     * uses Global.getFont(); the !! relies on every index below tabCount having a tab.
     */
    private fun changeTabsFont(tabLayout: TabLayout) {


        val tabCount: Int = tabLayout.tabCount
        for (j in 0 until tabCount) {
            val textView = TextView(this)
            textView.text = tabLayout.getTabAt(j)?.text
            textView.typeface = Global.getFont()
            textView.setTextColor(Color.WHITE)
            textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
            textView.gravity = Gravity.CENTER
            tabLayout.getTabAt(j)!!.customView = textView
        }

    }

    private fun setHeaderImage() {
        val appBarLayout = findViewById<AppBarLayout>(R.id.htab_appbar)
        // The casts assume the app bar sits in a CoordinatorLayout whose behavior is
        // CustomAppBarLayoutBehavior; anything else throws ClassCastException.
        val params = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams

        // In portrait the piano drawable is loaded into the header, the bar starts expanded and
        // scrolling is on; in landscape the bar stays collapsed with scrolling off.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val ivHeader = this.findViewById<ImageView>(R.id.htab_header)
            Glide.with(this)
                    .load(R.drawable.piano)
                    .into(ivHeader)
            appBarLayout.setExpanded(true)
            val behavior = params.behavior as CustomAppBarLayoutBehavior
            behavior.setScrollBehavior(true)
        } else {
            appBarLayout.setExpanded(false)
            val behavior = params.behavior as CustomAppBarLayoutBehavior
            behavior.setScrollBehavior(false)
        }
    }

    private fun setLangRecreate() {
        triggerRebirth(this)
    }

    private fun setupViewPager(viewPager: ViewPager) {

        //Adapter for the viewpager
        val adapter = FragmentTabAdapter(supportFragmentManager)

        // The subfragment for each topic
        for (section in ActivityCatalog.sections)
            // Tab order follows ActivityCatalog.sections; a section with a null nameId or name
            // throws while the pager is built.
            adapter.addFragment(MenuListFragment.newInstance(section.nameId!!), section.name!!)

        viewPager.adapter = adapter
    }

    //Shows a dialog so the preference of the language can be changed
    @SuppressLint("InflateParams", "ApplySharedPref")
    private fun showChangeLangDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.language_dialog, null)
        dialogBuilder.setView(dialogView)
        val spinner = dialogView.findViewById<Spinner>(R.id.spinner1)
        dialogBuilder.setTitle(R.string.languages)
        dialogBuilder.setMessage(R.string.language_menu)
        dialogBuilder.setPositiveButton(R.string.change) { dialog, whichButton ->
            val language = when (spinner.selectedItemPosition) {
                1 -> "pt"
                2 -> "es"
                3 -> "de"
                4 -> "it"
                else -> "en"
            }
            AppLog.debug("Saving selected language <$language>")
            // Stored under "LANG" in the default preferences, not in the "Global" file used for
            // the font; commit writes synchronously, so the value is saved before the restart ends
            // the process.
            PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putString("LANG", language).commit()
            setLangRecreate()

        }
        val alert = dialogBuilder.create()
        alert.show()
    }

    //This shows a view  with the open source licences used to create the app
    private fun showLicences() {
        LicensesDialog.Builder(this)
                .setNotices(LicenseNotices.getNotices())
                .setShowFullLicenseText(true)
                .setCloseText(getString(R.string.close))
                .setTitle(getString(R.string.Licences))
                .build()
                .show()
    }

    // Action menu management
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        // Kept so onOptionsItemSelected can update the check marks; the !! calls there rely on
        // this having run first.
        mainMenu = menu
        inflater.inflate(R.menu.main_menu, menu)

        val sharedPreferences: SharedPreferences = applicationContext.getSharedPreferences("Global", Context.MODE_PRIVATE)
        // Without a saved font, roboto counts as current. Item 1 is taken to be the font submenu,
        // with item 0 for normal and 1 for handwritten; any other stored path leaves the check
        // marks as the menu resource sets them.
        val fontPath = sharedPreferences.getString("font", "fonts/roboto.ttf")
        fontPath?.let {
            when (it) {
                "fonts/rabiohead.ttf" -> {
                    mainMenu!!.getItem(1).subMenu!!.getItem(1).isChecked = true
                    mainMenu!!.getItem(1).subMenu!!.getItem(0).isChecked = false
                }
                "fonts/roboto.ttf" -> {
                    mainMenu!!.getItem(1).subMenu!!.getItem(1).isChecked = false
                    mainMenu!!.getItem(1).subMenu!!.getItem(0).isChecked = true

                }
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onStart() {
        super.onStart()
        easyRatingDialog.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Clearing both singletons on every resume, such as on return from an exercise, means the
        // next exercise builds new services and view models.
        ServiceProvider.destroyInstance()
        EarGymViewModelFactory.destroyInstance()
        easyRatingDialog.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        ServiceProvider.destroyInstance()
        EarGymViewModelFactory.destroyInstance()
    }

    // Method to trigger a rebirth so the text changes when the language changes
    private fun triggerRebirth(context: Context) {
        val delay = 2000
        // After 2000 ms the activity is started again in a new task with CLEAR_TOP, this one
        // finishes, and Runtime.exit(0) ends the process, so Global and singleton state is rebuilt
        // when the new instance starts.
        handler.postDelayed({
            val intent = Intent(context, TheEarGymActivityView::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
            this@TheEarGymActivityView.finish()
            Runtime.getRuntime().exit(0)
        }, delay.toLong())
    }

    @SuppressLint("ApplySharedPref")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val sharedPreferences = applicationContext.getSharedPreferences("Global", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()

        when (item.itemId) {
            R.id.action_change_language -> {
                showChangeLangDialog()
                return true
            }
            R.id.licences -> {
                showLicences()
                // Unlike the language item, this returns the superclass result rather than true.
                return super.onOptionsItemSelected(item)
            }
            R.id.normal -> {
                // Choosing the font already in use returns early, so nothing is written and no
                // restart happens.
                if (Global.getFontPath() == "fonts/roboto.ttf") {
                    return super.onOptionsItemSelected(item)
                } else {
                    Global.setFontPath("fonts/roboto.ttf")
                    editor.putString("font", "fonts/roboto.ttf")
                    mainMenu!!.getItem(1).subMenu!!.getItem(0).isChecked = true
                    mainMenu!!.getItem(1).subMenu!!.getItem(1).isChecked = false
                }

            }
            R.id.handwritten -> {
                if (Global.getFontPath() == "fonts/rabiohead.ttf") {
                    return super.onOptionsItemSelected(item)
                } else {
                    Global.setFontPath("fonts/rabiohead.ttf")
                    editor.putString("font", "fonts/rabiohead.ttf")
                    mainMenu!!.getItem(1).subMenu!!.getItem(0).isChecked = false
                    mainMenu!!.getItem(1).subMenu!!.getItem(1).isChecked = true
                }
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }

        // Reached only after a font change; the synchronous commit saves the path before
        // triggerRebirth ends the process.
        editor.commit()
        triggerRebirth(applicationContext)
        return super.onOptionsItemSelected(item)
    }



    /**
     * Required by ConnectionListener; the activity takes no action when a connection is
     * established.
     */
    override fun connectionEstablished() {
        // Nothing to do here
    }

}
