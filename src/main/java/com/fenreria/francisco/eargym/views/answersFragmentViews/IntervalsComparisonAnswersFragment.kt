/*
 * Offers two image buttons for an interval comparison exercise, each sending a fixed option id to
 * the presenter obtained for the intent's activity type. The presenter's buttonsVisibility
 * LiveData shows or hides both buttons together. Activity 25 replaces their backgrounds with
 * not-equal and equal images. The presenter's onCreate runs only after the click listeners and the
 * observer are in place, and its onDestroy runs when the fragment is destroyed.
 */
package com.fenreria.francisco.eargym.views.answersFragmentViews

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.R
import app.callbacks.AnswerPresenter
import com.fenreria.francisco.eargym.viewmodels.EarGymViewModelFactory

class IntervalsComparisonAnswersFragment : Fragment() {
    private lateinit var viewModel: AnswerPresenter

    override fun onDestroy() {
        super.onDestroy()
        viewModel.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This throws if the intent has no extras, because of the non-null assertion.
        val activityId = activity?.intent?.extras!!.getInt("activity_type")

        val fragmentView = inflater.inflate(R.layout.fragment_intervals_comparison_answers, container, false)

        viewModel = EarGymViewModelFactory.obtainViewModel(
                this,
                activityId
        ) as AnswerPresenter

        val first = fragmentView.findViewById<ImageView>(R.id.first)
        // The first button always reports the first option id and the second button the second,
        // whatever images they show.
        first?.setOnClickListener { view: View? -> viewModel.userAnswerReceived(AppConstants.INTERVALS_COMPARISON_FIRST_USER_OPTION_ID) }
        val second = fragmentView.findViewById<ImageView>(R.id.second)
        second?.setOnClickListener { view: View? -> viewModel.userAnswerReceived(AppConstants.INTERVALS_COMPARISON_SECOND_USER_OPTION_ID) }
        // This activity shows the not equal / equal images on the buttons:
        if (activityId == 25) {
            first.setBackground(
                ContextCompat.getDrawable(
                        requireActivity(),
                    R.drawable.notequal
                )
            )
            second.setBackground(
                ContextCompat.getDrawable(
                        requireActivity(),
                    R.drawable.equal
                )
            )
        }
        viewModel.buttonsVisibility.observe(viewLifecycleOwner) { status: Boolean ->
            val answerVisibility = if (status) {
                // INVISIBLE keeps the buttons' layout space, so hiding them does not shift the
                // screen.
                View.VISIBLE
            } else View.INVISIBLE
            first.visibility = answerVisibility
            second.visibility = answerVisibility
        }
        // Called last, so any visibility change the presenter posts at start already has an
        // observer.
        viewModel.onCreate()
        return fragmentView
    }


}
