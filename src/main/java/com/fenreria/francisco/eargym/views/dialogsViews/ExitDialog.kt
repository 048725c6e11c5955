/*
 * Shows a full-screen statistics dialog for one exercise activity and, on its positive button,
 * clears the host's fragment back stack and finishes the host activity. The activity id travels in
 * the arguments bundle, so onCreate can restore it after recreation. The dialog and its view model
 * are created in onCreateDialog, before onCreateView runs. onCreateView then finds views inside
 * that dialog to build the title, ask the view model to load statistics for the id, and observe
 * the results into a list. The dialog can only be left through its button: back presses,
 * cancelling and outside touches are all blocked.
 */
package com.fenreria.francisco.eargym.views.dialogsViews

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.adapters.StatisticsAdapter
import app.exercise.ActivityCatalog
import chords.Statistics
import com.fenreria.francisco.eargym.viewmodels.dialogsViewModels.StatisticsViewModel

class ExitDialog : DialogFragment() {

    companion object {
        private const val ARG_ACTIVITY_ID = "activity_id"
        fun newInstance(activityId: Int): ExitDialog {
            // Store parameters in a bundle
            val exitDialog = ExitDialog()
            // A freshly constructed fragment has no arguments yet, so a new Bundle is normally
            // made here.
            val args = exitDialog.arguments ?: Bundle()
            args.putInt(ARG_ACTIVITY_ID, activityId)
            exitDialog.arguments = args
            return exitDialog
        }
    }

    /**
     * Stays -1 when no arguments were supplied, and that value is then passed unchanged to the
     * name lookup and to the data request.
     */
    private var activityId: Int = -1
    lateinit var viewModel: StatisticsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (this.arguments != null) {
            // Get arguments
            activityId = requireArguments().getInt(ARG_ACTIVITY_ID)
        }
    }

    /**
     * The empty override keeps the back key from closing the dialog, which setCancelable(false)
     * also ensures.
     */
    class NoBackPressDialog(context: FragmentActivity) : Dialog(context, R.style.PopTheme) {
        override fun onBackPressed() {
            // Do nothing
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = NoBackPressDialog(requireActivity())
        // Scoped to this fragment, so the loaded statistics live as long as the dialog does.
        viewModel = ViewModelProvider(this)[StatisticsViewModel::class.java]

        // Window features must be requested before setContentView adds content, so these two calls
        // must stay in this order.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.statistics_dialog_fragment_view)
        dialog.setCanceledOnTouchOutside(false)

        // Applied after the content is set so the window fills the screen, with the transparent
        // background letting the layout draw its own shape.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }

    /**
     * Builds the two-line title: the statistics heading in blue, then the activity name in dark
     * green at half size. For a 10-character heading, the blue span covers 0 to 10 and the green
     * and size spans cover 10 to the end, which includes the newline.
     */
    private fun setTitle() {
        val spannableString: SpannableStringBuilder
        // Throws if the dialog or the view is missing, so this may only run after onCreateDialog.
        val textView = dialog?.findViewById<TextView>(R.id.dialogTitle)!!

        var spanString = getString(R.string.statistics)
        spannableString = SpannableStringBuilder(spanString)
        spannableString.setSpan(ForegroundColorSpan(Color.BLUE), 0, spanString.length, 0)
        val startLenMemory: Int = spanString.length
        spanString = ActivityCatalog.getActivityName(requireContext(), activityId)
        spannableString.append("\n").append(spanString)
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#006400")), startLenMemory, spannableString.length, 0)
        spannableString.setSpan(RelativeSizeSpan(0.5f), startLenMemory, spannableString.length, 0)
        textView.text = spannableString
    }

    private fun showStatisticsData(data: ArrayList<Statistics>) {
        val linearLayoutManager = LinearLayoutManager(activity)
        // A new adapter is built for each list the observer delivers, replacing the previous one.
        val adapter = StatisticsAdapter(data)
        val recyclerView = dialog?.findViewById<RecyclerView>(R.id.statisticsList)!!
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setTitle()
        // This call starts loading for the id; the call without arguments returns the observable
        // result that the next line watches.
        viewModel.getData(activityId)
        // The observer is bound to the dialog's lifecycle, so it goes with the dialog.
        viewModel.getData().observe(this) { data -> showStatisticsData(data) }

        dialog!!.findViewById<Button>(R.id.positiveBtn).setOnClickListener {
            val fm = requireActivity().supportFragmentManager
            // The entry count is read once, before the loop starts, and each immediate pop removes
            // one entry synchronously.
            for (i in 0 until fm.backStackEntryCount) {
                fm.popBackStackImmediate()
            }
            requireActivity().finish()
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Removes any earlier dialog with the same tag and records a back-stack entry, committing even
     * after state is saved. show() then commits a second transaction that adds this dialog under
     * that tag.
     */
    fun showDialog(fragmentManager: FragmentManager) {
        val ft = fragmentManager.beginTransaction()
        val prev = fragmentManager.findFragmentByTag("statistics_dialog")
        if (prev != null) ft.remove(prev)
        ft.addToBackStack(null)
        ft.commitAllowingStateLoss()

        show(fragmentManager, "statistics_dialog")
    }
}
