/*
 * Shows an exercise's possible answers as a grid of buttons and passes the tapped answer to the
 * host activity. onCreateView gets the view model for the intent's activity type and picks the
 * answer strings: the user's selection from the intent, its inversions for activity 6, or a string
 * array resource. It then hands them to the view model, whose list LiveData creates or refreshes
 * the ButtonAdapter. The grid comes from a ViewStub, inflated at once for non-configurable
 * activities or on the first configuration emission otherwise. onAttach binds the host as
 * UserAnswerSelectionListener, which each tap calls.
 */
package com.fenreria.francisco.eargym.views.answersFragmentViews

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.AdapterView
import android.widget.GridView
import androidx.fragment.app.Fragment
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.adapters.ButtonAdapter
import app.callbacks.UserAnswerSelectionListener
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import com.fenreria.francisco.eargym.viewmodels.EarGymViewModelFactory
import com.fenreria.francisco.eargym.viewmodels.answersFragmentsViewModels.AnswersListViewModel
import app.exercise.ActivityCatalog
import app.exercise.MusicTheoryData
import chords.Configuration2
/**
 * This Fragment represents the list of answers of an activity as a grid of buttons.
 */

class AnswersListFragment : Fragment() {
    private var activityCommunication: UserAnswerSelectionListener? = null

    // Keep track if we are on a Tablet:
    private var tablet: Boolean

    private var adapter: ButtonAdapter? = null

    var myGrid: GridView? = null

    private lateinit var viewModel: AnswersListViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.list_view_stub, container, false)

        val activityId = requireActivity().intent.extras!!.getInt("activity_type")

        viewModel = EarGymViewModelFactory.obtainViewModel(
                this,
                activityId
        ) as AnswersListViewModel
        viewModel.setActivityId(activityId)

        // The first emission builds the adapter and later emissions only ask it to redraw, so a
        // new list object reaches the grid only after the adapter is cleared.
        viewModel.getListData().observe(viewLifecycleOwner) { v: ArrayList<AppConstants.Companion.ButtonChoice<String, Int>> ->
            handleListDataChange(v)
        }
        // Clearing the adapter makes the next list emission build a fresh ButtonAdapter.
        viewModel.isInvalidateAdapter().observe(viewLifecycleOwner) { i: Boolean ->
            adapter = null
        }

        // This may be null when the intent carries no selection under this key.
        var resultFromExternalSource: ArrayList<String>? = Utilities.extractArrayFromBundle(requireActivity().intent.extras!!, "first_selected_array")

        // For this activity the answers are the inversions of the selected intervals:
        if (activityId == 6) {
            val transposedFromExternalSource = ArrayList<String>()
            if (resultFromExternalSource != null) {
                for (e in resultFromExternalSource) {
                    val interval = MusicTheoryData.intervals[e]
                    // Each selected name is looked up in the intervals table, and a name with no
                    // entry throws here.
                    transposedFromExternalSource.add(interval?.inversion!!)
                }
            }
            // Sorting keeps the inverted answers in a stable order, whatever order the selection
            // came in.
            transposedFromExternalSource.sort()
            AppLog.debug("Inversions user selection: $transposedFromExternalSource")
            resultFromExternalSource = transposedFromExternalSource
        }

        // Without a selection, fall back to the data set given by its array resource id:
        if (resultFromExternalSource == null) {
            val dataSet = requireActivity().intent.extras!!
                    .getInt("array_id")
            // A value of -1 leaves the list uninitialised, so no answers are sent to the view
            // model.
            if (dataSet != -1) {
                resultFromExternalSource = ArrayList(
                        Global.resources.getStringArray(requireActivity().intent.extras!!.getInt("array_id")).asList())
            }
        }

        if (resultFromExternalSource != null) {
            viewModel.initializeList(resultFromExternalSource)
        }

        viewModel.getConfiguration().observe(viewLifecycleOwner) { c: Configuration2? ->
            AppLog.debug("Received configuration change")
            // For configurable activities, this is where the grid is first created; the casts
            // below expect the list observer to have set an adapter.
            if (myGrid == null) initializeGrid(view)
            (myGrid?.adapter as ButtonAdapter).buttonType = c!!.buttonType
            (myGrid?.adapter as ButtonAdapter).useNameAbbreviations = c.shouldUseNameAbbreviations
            (myGrid?.adapter as ButtonAdapter).notifyDataSetChanged()
        }
        if (!ActivityCatalog.isConfigurableActivity(activityId)) {
            initializeGrid(view)
        }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A null activity passes through the nullable cast as a null listener, so the failure
        // surfaces later in sendUserAnswer.
        val activity = context as? Activity
        try {
            activityCommunication = activity as UserAnswerSelectionListener?
        } catch (castException: ClassCastException) {
            throw ClassCastException(activity!!.toString())
        }
    }

    // A view made again (the fragment kept) inflates its own grid and builds its adapter anew.
    override fun onDestroyView() {
        super.onDestroyView()
        myGrid = null
        adapter = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model is released only when the fragment itself goes, not when its view is
        // rebuilt.
        viewModel.onDestroy()
        myGrid = null
    }

    private fun sendUserAnswer(position: Int) {
        // The tapped position is turned into the answer string through the adapter before reaching
        // the host.
        val selectedButtonName = (myGrid!!.adapter as ButtonAdapter).getStringAtPosition(position)
        activityCommunication!!.onUserSelectedAnswer(selectedButtonName)
    }

    private fun handleListDataChange(v: ArrayList<AppConstants.Companion.ButtonChoice<String, Int>>) {
        if (adapter == null) {
            adapter = ButtonAdapter(requireView().context, v)
            // If the grid does not exist yet, this assignment does nothing, and initializeGrid
            // attaches the adapter later.
            myGrid?.adapter = adapter
        } else
            adapter?.notifyDataSetChanged()
    }

    // The grid lives in a ViewStub, so it is inflated only once:
    private fun initializeGrid(view: View) {
        if (myGrid == null) {
            val inflated = view.findViewById<ViewStub>(R.id.stub_import).inflate()!!
            val gridFrame = inflated.findViewById<View>(R.id.answerListsGridFrame)!!
            myGrid = gridFrame.findViewById<View>(R.id.answerListsGrid) as GridView
            myGrid?.onItemClickListener = AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long -> sendUserAnswer(position) }
            if (tablet) {
                // Tablets get a fixed column width of 290 pixels.
                myGrid?.columnWidth = 290
            }
            // Attaches any adapter that the list observer built before the grid existed.
            myGrid?.adapter = adapter
        }
    }

    companion object {
        fun newInstance(): AnswersListFragment = AnswersListFragment()
    }

    init {
        // Evaluated once, when the fragment is constructed.
        tablet = Utilities.isTablet()
    }
}
