/*
 * Shows a selection menu for one exercise. It builds a checklist either from a string resource or
 * from the view model, lets the user toggle items, and can switch between two spannable lists with
 * a mode spinner. It then launches the exercise activity named in the intent, passing the chosen
 * names. The intent extras drive the whole screen, so onCreate reads them before any list is
 * filled. Three lists hold the selection state: the view model pushes new contents through
 * LiveData, the observers swap the adapter's data, and onPause and mode changes write the lists
 * back through the view model.
 */
package com.fenreria.francisco.eargym.views.menusViews

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.flaviofaria.kenburnsview.KenBurnsView
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.BaseActivity
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.adapters.SelectionAdapter
import com.fenreria.francisco.eargym.model.services.ServiceProvider
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import com.fenreria.francisco.eargym.viewmodels.EarGymViewModelFactory
import com.fenreria.francisco.eargym.viewmodels.menusViewModels.MenuViewModel
import com.nirhart.parallaxscroll.views.ParallaxListView
import app.exercise.ActivityCatalog

import java.util.ArrayList

class DefaultActivityMenuView : BaseActivity() {

    /**
     * Plain checklist used for non-harmony activities. While it is empty, clicks and checks go to
     * the spannable list of the current mode instead.
     */
    private var selectedContent: ArrayList<Utilities.Companion.SelectableName> = ArrayList()
    /**
     * Spannable list shown in mode 0. It is also the fallback first array sent to the exercise
     * when the plain list has nothing checked.
     */
    private var selectedContentSpannable1: ArrayList<Utilities.Companion.SelectableSpannableName> = ArrayList()
    private var selectedContentSpannable2: ArrayList<Utilities.Companion.SelectableSpannableName> = ArrayList()

    /**
     * Index of the spinner entry currently shown: 0 picks the first spannable list and 1 picks the
     * second.
     */
    private var modePosition = 0
    /**
     * Catalog id read from the "activity_type" extra. It stays -1 only until onCreate reads it.
     */
    var activityId = -1

    /**
     * Nullable because the layout may lack this switch, and its listener is set only when the
     * switch is found.
     */
    private var select7thsSwitch: SwitchCompat? = null
    lateinit var selectAllSwitch: SwitchCompat

    /**
     * Created by whichever observer delivers data first, then reused for every later update.
     */
    private var fragmentAdapter: SelectionAdapter? = null

    lateinit var viewModel: MenuViewModel

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        setContentView(R.layout.default_activity_menu_view)

        // The non-null assertion throws if the launching intent carries no extras, so this screen
        // cannot start without them.
        val bundle = intent.extras!!

        viewModel = ViewModelProvider(this).get(MenuViewModel::class.java)

        val listView = findViewById<ParallaxListView>(R.id.menu_list_view)

        val arrayId = bundle.getInt("array_id")

        activityId = intent.extras!!.getInt("activity_type")
        // When the array id is -2, no resource list is read and selectedContent stays empty, so
        // clicks and checks are routed to the spannable lists.
        if (arrayId != -2) {
            /** Create Selected Array List  */
            val content = resources.getStringArray(arrayId).toList()
            val defaultSelection = ActivityCatalog.getSelectionDefaults(activityId)
            AppLog.debug("Default selection <$defaultSelection>")
            AppLog.debug("Content <$content>")
            // An empty default set checks every element; otherwise only the listed elements start
            // checked. For content [A, B, C] with defaults [B], only B starts selected, while
            // empty defaults select all three.
            for (contentElement in content)
                if (defaultSelection.isEmpty())
                    selectedContent.add(Utilities.Companion.SelectableName(contentElement, true))
                else
                    if (defaultSelection.contains(contentElement))
                        selectedContent.add(Utilities.Companion.SelectableName(contentElement, true))
                    else
                        selectedContent.add(Utilities.Companion.SelectableName(contentElement, false))
        }

        listView.itemsCanFocus = false
        listView.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        var headerView: View

        // The portrait header takes half the screen height and the landscape header a third. For a
        // 1920 px portrait height that is 960 px, and for a 1080 px landscape height it is 360 px.
        val halfScreen: Int = resources.displayMetrics.heightPixels / 2
        val thirdScreen = resources.displayMetrics.heightPixels / 3

        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {

            headerView = if (ActivityCatalog.isHarmonyActivity(activityId)) {
                layoutInflater.inflate(R.layout.harmonies_menu_header, null)
            } else
                layoutInflater.inflate(R.layout.default_menu_header, null)

            // Only the portrait branch loads the extra's image into the KenBurnsView; the
            // landscape branch loads no image.
            val kbv: KenBurnsView = headerView.findViewById(R.id.image)

            setHeaderText(headerView, bundle.getInt("header_text_id"))

            Glide.with(headerView).load(bundle.getInt("image_id")).into(kbv)

            headerView.layoutParams = AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                halfScreen)

        } else {

            headerView = if (ActivityCatalog.isHarmonyActivity(activityId)) {
                layoutInflater.inflate(R.layout.harmonies_menu_header, null)
            } else
                layoutInflater.inflate(R.layout.default_menu_header, null)

            headerView.layoutParams = AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                thirdScreen)

            setHeaderText(headerView, bundle.getInt("header_text_id"))
        }

        // The header occupies list position 0, which is why the click listener ignores position 0
        // and subtracts one from every other position.
        listView.addParallaxedHeaderView(headerView)

        viewModel.getSelectableList().observe(
            this,
            { arrayList ->
                AppLog.debug("Data received from view model $arrayList")
                // A null or empty delivery keeps the list already built from the string resource,
                // so the resource defaults stay in place.
                if (!arrayList.isNullOrEmpty())
                    selectedContent = arrayList
                // The first observer to fire creates the adapter; later deliveries only replace
                // its contents.
                if (fragmentAdapter == null) {
                    fragmentAdapter = SelectionAdapter(selectedContent, null)
                    listView.adapter = fragmentAdapter
                } else {
                    fragmentAdapter!!.updateContent(selectedContent, ArrayList())
                }
            }
        )

        viewModel.getSelectableSpannableList1().observe(
            this,
            { arrayList ->
                AppLog.debug("Data received from view model $arrayList")
                if (arrayList != null)
                    selectedContentSpannable1 = arrayList
                // The field is refreshed on every delivery, but the adapter changes only while
                // mode 0 is shown. A later save or mode switch therefore still sees the latest
                // data.
                if (modePosition == 0) {
                    if (fragmentAdapter == null){
                        fragmentAdapter = SelectionAdapter(null, selectedContentSpannable1)
                        listView.adapter = fragmentAdapter
                    } else {
                        fragmentAdapter!!.updateContent(ArrayList(), selectedContentSpannable1)
                    }
                }
            }
        )

        viewModel.getSelectableSpannableList2().observe(
            this,
            { arrayList ->
                AppLog.debug("Data received from view model $arrayList")
                if (arrayList != null)
                    selectedContentSpannable2 = arrayList
                if (modePosition == 1) {
                    if (fragmentAdapter == null) {
                        fragmentAdapter = SelectionAdapter(null, selectedContentSpannable2)
                        listView.adapter = fragmentAdapter
                    } else {
                        fragmentAdapter!!.updateContent(ArrayList(), selectedContentSpannable2)
                    }
                }
            }
        )

        // Harmony activities load both spannable lists by their preference keys. Other activities
        // pass the resource-built list and the id to the view model instead.
        if (ActivityCatalog.isHarmonyActivity(activityId)) {
            viewModel.dataRequested(
                AppConstants.SHARED_PREFS_KEY_MENU_SELECTION1,
                this,
                activityId
            )
            viewModel.dataRequested(
                AppConstants.SHARED_PREFS_KEY_MENU_SELECTION2,
                this,
                activityId
            )
        } else {
            viewModel.dataRequested(
                this,
                activityId,
                selectedContent
            )
        }

        // The switches and spinner are wired after the observers exist, because their handlers
        // only ask the view model for changes that arrive back through those observers.
        selectAllSwitch = findViewById(R.id.switch1)
        select7thsSwitch = findViewById(R.id.switch7ths)
        setUpSwitch()
        setUp7thsSwitch()
        setListOnClickListener(listView)
        setModeSpinner()


        val startButton = findViewById<View>(R.id.start)
        // Gathers checked names from all three lists as strings. Spannable names are flattened
        // with toString, which drops their styling.
        startButton.setOnClickListener {

            val selectedArrayName = ArrayList<String>()
            for (selectable in selectedContent)
                if (selectable.isSelected) selectedArrayName.add(selectable.name)

            val selectedArrayName1 = ArrayList<String>()
            for (selectable in selectedContentSpannable1)
                if (selectable.isSelected) selectedArrayName1.add(selectable.name.toString())

            val selectedArrayName2 = ArrayList<String>()
            for (selectable in selectedContentSpannable2)
                if (selectable.isSelected) selectedArrayName2.add(selectable.name.toString())


            AppLog.debug("User selection: $selectedArrayName")
            AppLog.debug("User selection spannable: $selectedArrayName1")
            AppLog.debug("User selection spannable 2: $selectedArrayName2")


            // Launching needs at least two checked items in some list. For example, an empty plain
            // list, three checked items in list 1 and none in list 2 passes: list 1's three names
            // become the first array and the second array is empty.
            if (selectedArrayName.size < 2 && selectedArrayName1.size < 2
                && selectedArrayName2.size < 2
            ) {
                Toast.makeText(
                    applicationContext,
                    getString(R.string.error_message1),
                    Toast.LENGTH_SHORT
                ).show()
            } else {

                val intent = Intent()
                // The target class comes from the "activity_link" extra, and the non-null
                // assertion throws on click if that extra is missing.
                intent.setClassName(
                    it.context,
                    bundle.getString("activity_link")!!
                )


                // The plain list takes the first slot whenever it has any checked item. Only when
                // it has none do list 1's names go there instead.
                if (selectedArrayName.isEmpty()) {
                    intent.putExtra("first_selected_array", selectedArrayName1)
                } else {
                    intent.putExtra("first_selected_array", selectedArrayName)
                }
                intent.putExtra("second_selected_array", selectedArrayName2)
                intent.putExtra("activity_type", bundle.getInt("activity_type"))

                it.context.startActivity(intent)
            }
        }
    } // end - onCreate method

    override fun onPause() {
        super.onPause()

        // Each non-empty list is saved, the spannable ones under their own keys, so an empty list
        // never reaches saveSelection.
        if (selectedContent.isNotEmpty())
            viewModel.saveSelection(selectedContent)

        if (selectedContentSpannable1.isNotEmpty())
            viewModel.saveSelection(
                AppConstants.SHARED_PREFS_KEY_MENU_SELECTION1,
                selectedContentSpannable1
            )

        if (selectedContentSpannable2.isNotEmpty())
            viewModel.saveSelection(
                AppConstants.SHARED_PREFS_KEY_MENU_SELECTION2,
                selectedContentSpannable2
            )
    }

    override fun onResume() {
        super.onResume()
        ServiceProvider.destroyInstance()
        EarGymViewModelFactory.destroyInstance()
    }

    override fun onDestroy() {
        super.onDestroy()
        ServiceProvider.destroyInstance()
        EarGymViewModelFactory.destroyInstance()
    }

    private fun setHeaderText(headerView: View, headerTextId: Int) {
        val headerText = headerView.findViewById<TextView>(R.id.text)
        // The header text uses the app-wide font held in Global.
        headerText.typeface = Global.font
        headerText.text = getString(headerTextId)
    }

    private fun setListOnClickListener(listView: ListView) {
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { _, view, position, _ ->

                if (position == 0) return@OnItemClickListener
                AppLog.debug("Got selection change for position <$position>")

                val checkedTextView: CheckedTextView = view.findViewById(R.id.checkedTextView)
                val select: Boolean

                // The current state is read from the backing list, not from the view. The check
                // mark, the checked flag and the list entry are then all set to the opposite
                // value.
                if (isSelected(position-1)) {
                    checkedTextView.setCheckMarkDrawable(null)
                    select = false
                } else {
                    checkedTextView.setCheckMarkDrawable(R.drawable.correct)
                    select = true
                }

                checkedTextView.isChecked = select
                setSelected(position-1, select)

                AppLog.debug(selectedContent.toString())
                AppLog.debug(selectedContentSpannable1.toString())
            }

    }

    /**
     * Set the boolean that holds the selected state of an item
     * @param position is the List View position - 1
     * @param select is a boolean that holds the is selected state
     */
    private fun setSelected(position: Int, select: Boolean) {
        // A non-empty plain list always takes the change. Otherwise the mode picks list 1 or list
        // 2, and any other mode value changes nothing.
        if (selectedContent.isEmpty()) {
            when (modePosition) {
                0 -> {
                    selectedContentSpannable1[position].isSelected = select
                }
                1 -> {
                    selectedContentSpannable2[position].isSelected = select
                }
            }
        } else {
            selectedContent[position].isSelected = select
        }
    }

    /**
     * Check, in the list of the current mode, if this item selection is active
     */
    private fun isSelected(position: Int): Boolean {
        // Picks the same list as setSelected: the plain list when it has items, otherwise the
        // spannable list of the current mode.
        return if (selectedContent.isEmpty() && modePosition == 0)
            selectedContentSpannable1[position].isSelected
        else if (selectedContent.isEmpty() && modePosition == 1)
            selectedContentSpannable2[position].isSelected
        else
            selectedContent[position].isSelected
    }

    private fun setModeSpinner() {
        val spinner: Spinner? = findViewById(R.id.mode_spinner)
        val adapter: ArrayAdapter<String> = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            resources.getStringArray(R.array.analysisMenuSpinner)
        )
        spinner?.adapter = adapter
        // When the layout has no spinner, no listener exists and the mode stays 0 for the life of
        // the screen.
        if (spinner != null) spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // The spinner's initial callback for the first entry matches the starting mode 0
                // and returns here, so no save or load runs at startup.
                if (modePosition == position) return // Mode not changed

                AppLog.debug("Received a mode change <$modePosition>")
                modePosition = position

                // Hold already selected items
                if (modePosition == 0) {
                    viewModel.saveSelection(
                        AppConstants.SHARED_PREFS_KEY_MENU_SELECTION2,
                        selectedContentSpannable2
                    )
                    viewModel.dataRequested(
                        AppConstants.SHARED_PREFS_KEY_MENU_SELECTION1,
                        spinner.context,
                        activityId
                    )
                }
                if (modePosition == 1) {
                    viewModel.saveSelection(
                        AppConstants.SHARED_PREFS_KEY_MENU_SELECTION1,
                        selectedContentSpannable1
                    )
                    viewModel.dataRequested(
                        AppConstants.SHARED_PREFS_KEY_MENU_SELECTION2,
                        spinner.context,
                        activityId
                    )
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    private fun setUpSwitch() {

        // A click listener reacts to user taps only; the view model receives the new all-or-none
        // state and applies it to the lists.
        selectAllSwitch.setOnClickListener {
            AppLog.debug("Received switch all change <${selectAllSwitch.isChecked}>")
            changeAllSelection(selectAllSwitch.isChecked)
        }
    }

    private fun setUp7thsSwitch() {

        if (select7thsSwitch != null)
            select7thsSwitch!!.setOnClickListener {
                AppLog.debug("Received 7ths switch change <${select7thsSwitch?.isChecked}>")
                change7thsSelection(select7thsSwitch!!.isChecked)
            }
    }

    private fun change7thsSelection(select7thsInterval: Boolean) {
        viewModel.change7thsSelection(select7thsInterval)
    }

    private fun changeAllSelection(selectAll: Boolean) {
        viewModel.changeAllSelection(selectAll)
    }

}
