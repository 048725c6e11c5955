/*
 * Provides the controls for building notes on a staff. Buttons raise or lower a note, apply one to
 * three sharps or flats, and add or remove notes, each by calling a NoteInputViewModel method.
 * onCreateView inflates the layout and binds the buttons, dropping add and remove for activity
 * type 4. onActivityCreated runs after it, obtains the view model, wires the listeners and turns
 * the host activity's repeat button into submit. onDestroy passes the end of life on to the view
 * model.
 */
package com.fenreria.francisco.eargym.views.answersFragmentViews

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.viewmodels.EarGymViewModelFactory
import com.fenreria.francisco.eargym.viewmodels.answersFragmentsViewModels.NoteInputViewModel
import com.fenreria.francisco.eargym.views.BaseDefaultActivityView

class StaffConstructionFragment : Fragment() {
    lateinit var viewModel: NoteInputViewModel

    /**
     * Stays -1 until onCreateView reads the activity type from the intent.
     */
    var activityId: Int = -1
    lateinit var noteUp: Button
    lateinit var noteDown: Button
    lateinit var sharp: Button
    lateinit var flat: Button
    lateinit var doubleSharp: Button
    lateinit var doubleFlat: Button
    lateinit var tripleSharp: Button
    lateinit var tripleFlat: Button
    /**
     * Nullable because activity type 4 removes these buttons; the ?. calls in onActivityCreated
     * then attach nothing.
     */
    var noteRemove: Button? = null
    var noteAdd: Button? = null

    /**
     * Detaches the view from its parent in the inflated layout so it is no longer shown. It throws
     * if the id is absent or the parent is not a ViewGroup.
     */
    private fun removeView(root: View, viewId: Int) {
        val view = root.findViewById<View>(viewId)
        val parent: ViewGroup = view.parent as ViewGroup
        parent.removeView(view)
    }

    /**
     * Runs after onCreateView, so every lateinit button is already bound when the listeners are
     * attached here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val activityType = requireActivity().intent.extras!!.getInt("activity_type")
        viewModel = EarGymViewModelFactory.obtainViewModel(this, activityType) as NoteInputViewModel

        noteUp.setOnClickListener { viewModel.noteUp() }
        noteDown.setOnClickListener { viewModel.noteDown() }
        flat.setOnClickListener { viewModel.flatSelected() }
        doubleFlat.setOnClickListener { viewModel.doubleFlatSelected() }
        tripleFlat.setOnClickListener { viewModel.tripleFlatSelected() }
        sharp.setOnClickListener { viewModel.sharpSelected() }
        doubleSharp.setOnClickListener { viewModel.doubleSharpSelected() }
        tripleSharp.setOnClickListener { viewModel.tripleSharpSelected() }
        noteAdd?.setOnClickListener { viewModel.noteAdd() }
        noteRemove?.setOnClickListener { viewModel.noteRemove() }
        (activity as BaseDefaultActivityView).repeat!!.setOnClickListener { viewModel.submit() }

        // The view model starts only after every listener, including submit, is wired.
        viewModel.onCreate(activityType)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.staff_construction_fragment_view_fragment, container, false)

        // Throws if there is no activity or the intent has no extras.
        activityId = activity?.intent?.extras!!.getInt("activity_type")

        // Activity type 4 has no add/remove note buttons
        if (activityId == 4) {
            removeView(view, R.id.noteAdd)
            removeView(view, R.id.noteRemove)
        } else {
            noteAdd = view.findViewById<View>(R.id.noteAdd) as Button
            noteRemove = view.findViewById<View>(R.id.noteRemove) as Button
        }

        (activity as BaseDefaultActivityView).repeat!!.setBackgroundResource(R.drawable.submit)

        noteUp = view.findViewById(R.id.noteup)
        noteDown = view.findViewById(R.id.notedown)

        flat = view.findViewById(R.id.flat)
        doubleFlat = view.findViewById(R.id.doubleflat)
        tripleFlat = view.findViewById(R.id.tripleflat)

        sharp = view.findViewById(R.id.sharp)
        doubleSharp = view.findViewById(R.id.doublesharp)
        tripleSharp = view.findViewById(R.id.triplesharp)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the viewModel.onCreate call in onActivityCreated.
        viewModel.onDestroy()
    }

    companion object {
        /**
         * Needs no arguments, since the activity type is read from the host activity's intent.
         */
        fun newInstance() =
            StaffConstructionFragment()
    }

}
