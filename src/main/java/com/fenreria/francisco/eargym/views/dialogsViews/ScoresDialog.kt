/*
 * Shows a full-screen list of competition scores, scrolled to a position chosen by the adapter.
 * The scores come only from the constructor, and an optional task can be set at any time before
 * the positive button is pressed. That button dismisses the dialog, pops every back-stack entry
 * and then runs the task. show is overridden to add the fragment under its tag with a plain
 * commit, and showDialog calls it after first removing any earlier dialog with the same tag.
 */
package com.fenreria.francisco.eargym.views.dialogsViews

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.adapters.ScoresAdapter
import com.fenreria.francisco.eargym.model.database.firebase.CompetitionScore

/**
 * The scores reach the dialog only through this constructor; the arguments bundle carries none of
 * them. The default lets the framework recreate the dialog, with an empty list.
 */
class ScoresDialog(var data: ArrayList<CompetitionScore> = ArrayList()) : DialogFragment() {

    /**
     * When null, the button only dismisses the dialog and clears the back stack.
     */
    var onPositiveClickTask: Runnable? = null

    companion object {
        fun newInstance(data: ArrayList<CompetitionScore>): ScoresDialog {
            // Create new dialog
            val rankingDialog = ScoresDialog(data)
            // The bundle stays empty; it is set only so the fragment has arguments.
            val args : Bundle = rankingDialog.arguments ?: Bundle()
            rankingDialog.arguments = args
            return rankingDialog
        }
    }

    private fun showData() {
        val linearLayoutManager = LinearLayoutManager(activity)
        val adapter = ScoresAdapter(data)
        val recyclerView = dialog?.findViewById<RecyclerView>(R.id.ranking_recycler_view)!!
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter
        // The adapter must compute positionToScroll before the list reads it on the next line.
        adapter.setPositionToScroll()
        recyclerView.scrollToPosition(adapter.positionToScroll)

    }

    fun addPositiveButtonClickBehavior(task: Runnable) {
        onPositiveClickTask = task
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A plain Dialog, so unlike an outside touch, the back key can still cancel it.
        val dialog = Dialog(activity!!, R.style.PopTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.ranking_dialog)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        showData()

        // The task runs last, after the dismissal and after the back stack has been emptied.
        dialog!!.findViewById<Button>(R.id.positiveBtn).setOnClickListener {
            dialog!!.dismiss()

            // Clear the whole back stack before running the task
            val fragmentActivity = activity!!
            val fm = fragmentActivity.supportFragmentManager
            for (i in 0 until fm.backStackEntryCount) {
                fm.popBackStackImmediate()
            }
            onPositiveClickTask?.run()
        }

        return super.onCreateView(inflater, container, savedInstanceState)
            }

    /**
     * Adds this fragment under the given tag in its own transaction.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commit()
    }

    /**
     * Returns this so a call can be chained, such as
     * showDialog(fm).addPositiveButtonClickBehavior(task). The task is read at click time, so
     * setting it after showing still takes effect.
     */
    fun showDialog(fragmentManager: FragmentManager): ScoresDialog {
        val ft = fragmentManager.beginTransaction()
        val prev = fragmentManager.findFragmentByTag("ranking_dialog")
        if (prev != null) ft.remove(prev)
        ft.addToBackStack(null)
        ft.commit()

        show(fragmentManager, "ranking_dialog")

        return this
    }

}
