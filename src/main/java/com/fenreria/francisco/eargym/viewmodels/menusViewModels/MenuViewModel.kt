/*
 * Holds three menu selection lists as LiveData and fills them from SharedPreferences through
 * SharedPreferencesApi, with this view model acting as its SharedPrefListener. The first
 * dataRequested loads a plain SelectableName list. The keyed dataRequested loads a spannable list
 * for one of two keys, or reuses a list that is already loaded. The keyed callback rebuilds that
 * list from MusicTheoryData chord names and carries over the saved selection flags by index. The
 * bulk selection changes edit the lists in place and then reassign them. saveSelection writes
 * through sharedPrefs, so a dataRequested call that creates sharedPrefs must run first.
 */
package com.fenreria.francisco.eargym.viewmodels.menusViewModels

import android.content.Context
import android.text.SpannableStringBuilder

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.callbacks.SharedPrefListener
import app.exercise.ActivityCatalog
import app.exercise.MusicTheoryData

import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.model.sharedPreferences.SharedPreferencesApi
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities.Companion.SelectableName
import com.fenreria.francisco.eargym.utils.Utilities.Companion.SelectableSpannableName

class MenuViewModel : ViewModel(), SharedPrefListener {

    /**
     * Assigned only by a dataRequested call that reads the preferences. The reuse branch of the
     * keyed overload leaves it unset, and calling saveSelection before assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sharedPrefs : SharedPreferencesApi

    private val selectableList = MutableLiveData<ArrayList<SelectableName>>()
    /**
     * List 1 is filled for SHARED_PREFS_KEY_MENU_SELECTION1 with major harmonies. List 2 is filled
     * for every other key with minor harmonies.
     */
    private val selectableSpannableList1 = MutableLiveData<ArrayList<SelectableSpannableName>>()
    private val selectableSpannableList2 = MutableLiveData<ArrayList<SelectableSpannableName>>()
    var activityId = -1

    private fun getHarmoniesMajorMenuList() : ArrayList<SpannableStringBuilder>{

        // Triads come first and sevenths after them; this order fixes the indexes that saved flags
        // are matched against.
        val list =  MusicTheoryData.chordsHarmonyMajor + MusicTheoryData.chordsHarmonyMajor7

        return ArrayList(list)
    }

    private fun getHarmoniesMinorMenuList() : ArrayList<SpannableStringBuilder>{

        val list =  MusicTheoryData.chordsHarmonyminor + MusicTheoryData.chordsHarmonyminor7

        return ArrayList(list)
    }

    fun change7thsSelection(selection: Boolean){

        selectableSpannableList1.value?.forEach {
            // Chooses entries by whether their text contains the character "7", not by any chord
            // type field.
            if( it.name.contains("7")){
                it.isSelected = selection
            }
        }

        // Changing items in place does not notify observers, so assigning the same list again
        // triggers them. setValue must run on the main thread.
        selectableSpannableList1.value = selectableSpannableList1.value

        selectableSpannableList2.value?.forEach {
            if( it.name.contains("7")){
                it.isSelected = selection
            }
        }

        selectableSpannableList2.value = selectableSpannableList2.value
    }

    fun changeAllSelection(selection: Boolean){
        selectableSpannableList1.value?.forEach { it.isSelected = selection}
        selectableSpannableList1.value = selectableSpannableList1.value
        selectableSpannableList2.value?.forEach { it.isSelected = selection}
        selectableSpannableList2.value = selectableSpannableList2.value

        AppLog.debug("Selectable list: <${selectableList.value}")
        selectableList.value?.forEach {
            it.isSelected = selection
        }
        selectableList.value = selectableList.value
    }

    fun dataRequested(context: Context, activityId: Int, defaultList: List<SelectableName>){

        AppLog.debug("Data request from activity id <$activityId>")

        this.activityId = activityId
        sharedPrefs = SharedPreferencesApi(
            context,
            ActivityCatalog.getSharedPrefsKey(activityId)
        )

        // A subclass instance is needed so that Gson can see the full generic list type.
        val type = MenuSelectableTypeToken().getType()
        val objectToRetrieve = ArrayList<SelectableName>()

        // Results come back through this object's SharedPrefListener callbacks.
        sharedPrefs.loadArrayObject(objectToRetrieve, type, this, defaultList)
    }

    fun dataRequested(key: String, context: Context, activityId: Int){
        AppLog.debug("Data request from activity id <$activityId>")

        // An unknown key maps to null and always falls through to reading the preferences.
        val list = when (key) {
            AppConstants.SHARED_PREFS_KEY_MENU_SELECTION1 -> selectableSpannableList1
            AppConstants.SHARED_PREFS_KEY_MENU_SELECTION2 -> selectableSpannableList2
            else -> null
        }

        // Lists already loaded are reused instead of reading the preferences again
        if( list != null && !list.value.isNullOrEmpty()){
            // The non-empty check above ensures value is not null here.
            onSharedPrefLoaded(key, list.value!!)
        } else {
            this.activityId = activityId
            sharedPrefs = SharedPreferencesApi(
                context,
                ActivityCatalog.getSharedPrefsKey(activityId)
            )

            val type = MenuSpannableTypeToken().getType()
            val objectToRetrieve = ArrayList<SelectableSpannableName>()

            sharedPrefs.loadObject(key, objectToRetrieve, type, this)
        }
    }

    fun getSelectableList() : LiveData<ArrayList<SelectableName>>{
        return selectableList
    }

    fun getSelectableSpannableList1(): LiveData<ArrayList<SelectableSpannableName>> {
        return selectableSpannableList1
    }

    fun getSelectableSpannableList2(): LiveData<ArrayList<SelectableSpannableName>> {
        return selectableSpannableList2
    }

    /**
     * Only logs; the lists keep whatever value they had.
     */
    override fun onDataNotAvailable() {
        AppLog.debug("No data available")
    }

    override fun onSharedPrefLoaded(data: Any) {

        AppLog.debug("Received list $data")
        // Unchecked cast: the loader must hand back an ArrayList of SelectableName.
        selectableList.value = data as ArrayList<SelectableName>
    }

    override fun onSharedPrefLoaded(key: String, data: Any) {

        AppLog.debug("Received list $key $data")
        val dataList = data as ArrayList<SelectableSpannableName>

        val spannableList = ArrayList<SelectableSpannableName>()

        val chordNames = if( key == AppConstants.SHARED_PREFS_KEY_MENU_SELECTION1){
            getHarmoniesMajorMenuList()
        } else {
            getHarmoniesMinorMenuList()
        }

        // When the saved list is not empty, it needs at least as many entries as there are chord
        // names, because dataList[index] is read for every index.
        chordNames.forEachIndexed { index, spannableStringBuilder ->
            spannableList.add(
                SelectableSpannableName(
                    chordNames[index],
                    if( dataList.isEmpty()) false else dataList[index].isSelected)
            )
        }
        // Nothing saved yet: the first six entries start selected
        if(dataList.isEmpty() && spannableList.size > 4){
            for(i in 0..5) {
                spannableList[i].isSelected = true
            }
        }

        // Any key other than SELECTION1 updates list 2.
        if( key == AppConstants.SHARED_PREFS_KEY_MENU_SELECTION1){
            selectableSpannableList1.value = spannableList
        } else {
            selectableSpannableList2.value = spannableList
        }
    }

    /**
     * Saves without a key, through the SharedPreferencesApi created by the last dataRequested that
     * read the preferences.
     */
    fun saveSelection(currentSelection: Any){
        sharedPrefs.saveObject(currentSelection)
    }

    /**
     * Saves under the given key, for example one of the two menu selection keys that the keyed
     * dataRequested loads.
     */
    fun saveSelection(key: String, currentSelection: Any){
        sharedPrefs.saveObject(key, currentSelection)
    }
}
