/*
 * Shows a grid of rhythm choices for an ear-training answer screen and forwards every user action
 * to a RhythmViewModel. The view model is picked by the activity_type int in the host activity's
 * intent extras, and tapping a grid item or the activity's submit button calls into it. setAdapter
 * needs recyclerView from onCreateView, plus the view model and MusicTheoryData's rhythm list from
 * onActivityCreated.
 */
package com.fenreria.francisco.eargym.views.answersFragmentViews

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.exercise.MusicTheoryData
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.adapters.RhythmAdapter
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import com.fenreria.francisco.eargym.viewmodels.EarGymViewModelFactory
import com.fenreria.francisco.eargym.viewmodels.answersFragmentsViewModels.RhythmViewModel
import java.util.Objects

class RhythmAnswersFragment : Fragment(), RhythmAdapter.OnRhythmClickListener {
    lateinit var recyclerView: RecyclerView
    private lateinit var submit: Button
    lateinit var adapter: RhythmAdapter
    private lateinit var viewModel: RhythmViewModel


    companion object {
        // publicly exposed object for managing the creation of fragment instances
        fun newInstance(): RhythmAnswersFragment = RhythmAnswersFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val extras: Bundle = requireActivity().intent.extras!!
        val activityType: Int = extras.getInt("activity_type")
        viewModel = EarGymViewModelFactory.obtainViewModel(this, activityType) as RhythmViewModel
        // route lifecycle
        viewModel.onCreate()
        // listen to the data
        viewModel.onExerciseDataGenerated().observe(viewLifecycleOwner) { _ ->
            AppLog.debug("Received data generated")
            // Each new exercise sends the literal "clear" down the same path a tapped item takes.
            viewModel.rhythmSelected("clear")
        }
        MusicTheoryData.initializeRhythmSpannableLists()
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.rhythm_answers_lists_fragment_view,
            container, false
        )
        view.setBackgroundResource(R.drawable.background_border)
        recyclerView = view.findViewById(R.id.recyclerViewRhythm)
        recyclerView.layoutManager = GridLayoutManager(context, Utilities.calculateNoOfColumns(Objects.requireNonNull(requireContext())))
        recyclerView.isVerticalScrollBarEnabled = true
        recyclerView.setHasFixedSize(false)
        // The submit button lives in the host activity's layout, so it is found there rather than
        // in the inflated view.
        submit = requireActivity().findViewById(R.id.submit)
        submit.visibility = View.VISIBLE
        submit.setOnClickListener { viewModel.submit() }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detach the adapter, which holds this fragment as its click listener, before the view
        // model is shut down.
        recyclerView.adapter = null
        viewModel.onDestroy()
    }

    override fun onItemClickList(clickedItem: String) {
        viewModel.rhythmSelected(clickedItem)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setAdapter (selectElements: ArrayList<String>) {
        // Copying the shared list keeps removeAll from changing MusicTheoryData. Items match by
        // text: with 8 stored rhythms and 3 of those texts in selectElements, the adapter shows
        // those 3 in stored order.
        val filterElementList = ArrayList(MusicTheoryData.rhythmSpannables)
        // keep only the rhythms that were selected
        filterElementList.removeAll { s -> !selectElements.contains(s.toString()) }
        adapter = RhythmAdapter(filterElementList, this)
        recyclerView.adapter = adapter
        viewModel.setPossibleRhythms(selectElements)
    }

    fun setAnswer(answer: java.util.ArrayList<String>) {
        viewModel.setAnswer(answer)
    }
}
