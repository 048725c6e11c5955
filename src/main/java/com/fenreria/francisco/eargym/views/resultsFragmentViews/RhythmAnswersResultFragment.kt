/*
 * Shows the user's rhythm answer on a staff view and keeps a correct/wrong tally and a tries
 * counter for one exercise. onCreateView binds the views, reads the activity id and seeds both
 * scores at zero. onActivityCreated must follow it, because it uses those fields to get the view
 * model and observe its LiveData streams. Input events edit the staff, info-text states set the
 * colored message and scores, and tries updates reveal the solution switch. Scores live only in
 * the TextViews' text and are parsed back from it, so updateCorrectCount and extractScore must
 * agree on the label format.
 */
package com.fenreria.francisco.eargym.views.resultsFragmentViews

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import app.exercise.ActivityCatalog
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.AppConstants.Companion.InfoTextState
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.customViews.RhythmStaffView
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import com.fenreria.francisco.eargym.viewmodels.EarGymViewModelFactory
import com.fenreria.francisco.eargym.viewmodels.resultFragmentsViewModels.RhythmResultViewModel
class RhythmAnswersResultFragment : Fragment() {
    companion object {
        fun newInstance() = RhythmAnswersResultFragment()
    }

    /**
     * Stays -1 until onCreateView reads it from the intent; it selects the view model and the
     * IDENTIFY text.
     */
    private var activityId = -1
    private lateinit var viewModel: RhythmResultViewModel

    private lateinit var seeSolution: SwitchCompat
    /**
     * Turns true on the first CORRECT_ANSWER and then blocks further score and tries changes. Only
     * START, IDENTIFY or CUSTOM_TEXT turn it false again.
     */
    private var userAnsweredCorrectly = false
    private lateinit var correctText: TextView
    private lateinit var wrongText: TextView
    private lateinit var infoTextView: TextView
    private lateinit var triesCounter: TextView
    private lateinit var staffView: RhythmStaffView
    private lateinit var scrollView: NestedScrollView

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // activityId is already set here, because onCreateView runs before this callback.
        viewModel = EarGymViewModelFactory.obtainViewModel(
                this, activityId
        ) as RhythmResultViewModel
        viewModel.onActivityCreated(activityId)

        // Set fixed scroll view height to a third of the screen height
        val display = requireActivity().windowManager.defaultDisplay
        // Fixes the height in pixels, e.g. a display height of 1920 gives 640.
        scrollView.layoutParams.height = display.height / 3

        viewModel.rhythmEntered.observe(viewLifecycleOwner) { input: String? ->
            AppLog.debug("Received rhythm user input <" + input + ">")
            // Input comes in three forms: "clear" empties the staff, the empty string removes the
            // last rhythm, and anything else is a rhythm to insert. A null input that is not
            // "clear" fails at the !! below.
            val isClear = input == "clear"
            if (isClear) {
                staffView.clearAllNotes()
                staffView.invalidate()
                staffView.requestLayout()
            } else if (input!!.isEmpty()) {
                // this is the backspace logic. it comes in as the empty string
                // and we can handle it easily then.
                staffView.removeLastRhythm()
            } else {
                // A false result means the staff rejected the rhythm, so the user sees a toast and
                // the view model is told.
                val validRhythm = staffView.insertRhythm(input)
                if (!validRhythm) {
                    showInvalidPopUp()
                    viewModel.invalidRhythm()
                }
            }
        }

        viewModel.infoTextState.observe(viewLifecycleOwner) { state: InfoTextState? ->
            AppLog.debug("Info text state received -> <$state>")
            updateInfoText(state!!)
        }

        viewModel.measureData.observe(viewLifecycleOwner) { measures: Int ->
            AppLog.debug("Received rhythm user input <$measures>")
            setMeasureCount(measures)
        }

        viewModel.timeSignatureData.observe(viewLifecycleOwner) { timeSignature: String ->
            AppLog.debug("Received time signature user input <$timeSignature>")
            setTimeSignature(timeSignature)
        }

        // Observe tries countdown
        viewModel.triesText.observe(viewLifecycleOwner) { tries: Int? ->
            AppLog.debug("Received tries counter change: <$tries> Correct <$userAnsweredCorrectly>")
            // only do something if user hasn't answered correctly yet
            if (!userAnsweredCorrectly && tries != null) {
                triesCounter.text = getString(R.string.tries, tries)

                // Check if see solution should be enabled or not
                showSeeSolutionButton()
                // At zero tries the switch is also shown if the info text reads the wrong-answer
                // string, and the continue hint is appended.
                if (tries == 0) {
                    if (infoTextView.text == getString(R.string.wrong)) {
                        setVisibility(seeSolution, View.VISIBLE)
                    }
                    addContinueText()
                }
            }
        }

        // Sends the switch's checked state to the view model on every click.
        seeSolution.setOnClickListener { v: View? -> viewModel.showSolution(seeSolution.isChecked) }
    }

    private fun addContinueText() {
        // The contains check keeps the hint from being added twice. Both the zero-tries path and
        // the correct-answer path call this method.
        if (!infoTextView.text.contains(getString(R.string.continue_text))) infoTextView.append(
                Utilities.getColoredString(
                        "\n" + getString(R.string.continue_text), Color.BLUE, 0.8f
                )
        )
    }

    private fun extractScore(text: String): Int {
        AppLog.debug("Extracting score from string <$text>")
        // Reads the number after ": " in a label built by updateCorrectCount, e.g. "Correct: 3"
        // has its colon at index 7, so parsing starts at index 9 and gives 3. Any other text after
        // the colon throws NumberFormatException.
        return text.substring(text.indexOf(":") + 2).toInt()
    }

    private fun setMeasureCount(measures: Int) {
        staffView.setMeasureCount(measures)
        staffView.invalidate()
        staffView.requestLayout()
    }

    private fun setTimeSignature(timeSignature: String) {
        staffView.setTimeSignature(timeSignature)
        staffView.invalidate()
        staffView.requestLayout()
    }

    private fun showSeeSolutionButton() {
        // Show see solution button once no tries are left
        if (triesCounter.text == getString(R.string.tries, 0)) {
            setVisibility(seeSolution, View.VISIBLE)
        }
    }

    private fun setVisibility(view: View, visibility: Int) {
        // Assigns only on a change, so repeated calls leave the view untouched.
        if (view.visibility != visibility) view.visibility = visibility
    }

    private fun showInvalidPopUp() {
        AppLog.debug("Invalid rhythm")

        val message = Global.resources.getString(R.string.invalid_rhythm)
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    private fun updateCorrectCount(correct: Int, wrong: Int) {
        // Scores stop changing once the tries text reads zero or the user has already answered
        // correctly. In both cases the labels keep their last values.
        if (triesCounter.text != getString(R.string.tries, 0) && !userAnsweredCorrectly) {
            AppLog.debug("Correct count -> Correct: <$correct> Wrong: <$wrong>")
            var text = getString(R.string.correctPlural) + ":"
            var builder = SpannableStringBuilder(text)
            // Adds " N" after the colon, which is the format extractScore parses. The span then
            // colors the whole label, number included.
            builder.insert(text.length, " $correct")
            builder.setSpan(
                    ForegroundColorSpan(AppConstants.ATTR_COLOR_GREEN), 0, builder.length, 0
            )
            correctText.text = builder
            text = getString(R.string.wrongPlural) + ":"
            builder = SpannableStringBuilder(text)
            builder.insert(text.length, " $wrong")
            builder.setSpan(
                    ForegroundColorSpan(AppConstants.ATTR_COLOR_RED), 0, builder.length, 0
            )
            wrongText.text = builder
        } else {
            AppLog.debug("Tries countdown reached the end or user already answered correctly-> not updating correct count")
        }
    }

    private fun updateInfoText(state: InfoTextState) {
        when (state) {
            // Both states show the correct message, but only CORRECT_ANSWER changes the scores and
            // the tries.
            InfoTextState.PARTIAL_CORRECT_ANSWER, InfoTextState.CORRECT_ANSWER -> {
                infoTextView.setTextColor(AppConstants.ATTR_COLOR_GREEN)
                infoTextView.text = getString(R.string.correct)
                // Only change correct count the first time user gets correct
                if (state == InfoTextState.CORRECT_ANSWER && !userAnsweredCorrectly) {
                    // Update correct count
                    val correct = extractScore(correctText.text.toString()) + 1
                    val wrong = extractScore(wrongText.text.toString())
                    updateCorrectCount(correct, wrong)
                    // This is set after updateCorrectCount, because that method skips its work
                    // once the flag is true.
                    userAnsweredCorrectly = true

                    // Decrease the tries counter, never below zero
                    try {
                        val tries = triesCounter.text
                        // Keeps only the digits of the tries text, e.g. a text showing 3 becomes 2
                        // and 0 stays 0. Text with no digits throws, and the counter is then left
                        // as it was.
                        val triesNum = tries.replace("[^0-9]".toRegex(), "").toInt()
                        triesCounter.text = getString(R.string.tries, if (triesNum == 0) 0 else triesNum - 1)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                    addContinueText()
                }
            }

            InfoTextState.WRONG_ANSWER -> {
                infoTextView.setTextColor(AppConstants.ATTR_COLOR_RED)
                infoTextView.text = getString(R.string.wrong)
                if (!userAnsweredCorrectly) {
                    val correct = extractScore(correctText.text.toString())
                    // A wrong answer adds one to the wrong score, but only before a correct
                    // answer.
                    val wrong = extractScore(wrongText.text.toString()) + 1
                    updateCorrectCount(correct, wrong)
                    userAnsweredCorrectly = false
                }

                // Enable see solution button once no tries are left
                showSeeSolutionButton()
            }

            // Starts a fresh attempt: the flag clears, so scores can change again, and the switch
            // is hidden and unchecked.
            InfoTextState.START -> {
                infoTextView.setTextColor(AppConstants.ATTR_COLOR_BLUE)
                infoTextView.text = getString(R.string.activity_text1)

                userAnsweredCorrectly = false

                // Reset see solution button
                setVisibility(seeSolution, View.INVISIBLE)
                seeSolution.isChecked = false
            }

            InfoTextState.IDENTIFY -> {
                infoTextView.setTextColor(AppConstants.ATTR_COLOR_BLUE)
                // The prompt's string resource is looked up from activityId through
                // ActivityCatalog.
                infoTextView.text = getString(ActivityCatalog.getIdentifyTextID(activityId))

                userAnsweredCorrectly = false
                seeSolution.isChecked = false
                setVisibility(seeSolution, View.INVISIBLE)
            }

            InfoTextState.CUSTOM_TEXT -> {
                infoTextView.setTextColor(AppConstants.ATTR_COLOR_BLUE)
                // The message text is carried on the state value itself.
                infoTextView.text = state.customText

                userAnsweredCorrectly = false
                setVisibility(seeSolution, View.INVISIBLE)
                seeSolution.isChecked = false
            }

            else -> {}
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(
                R.layout.rhythm_answers_result_fragment_view, container, false
        )
        // The id comes from the hosting activity's intent under "activity_type". Missing extras
        // make the !! throw.
        val bundle = requireActivity().intent.extras
        activityId = bundle!!.getInt("activity_type")

        scrollView = root.findViewById(R.id.scroll_view)
        staffView = root.findViewById(R.id.rhythm_staff_view)

        seeSolution = root.findViewById(R.id.seeSolution)
        correctText = root.findViewById(R.id.correct)
        wrongText = root.findViewById(R.id.wrong)
        triesCounter = root.findViewById(R.id.tries_text)
        infoTextView = root.findViewById(R.id.info)

        // Seeds both labels with 0 so extractScore can parse them later. The call is skipped if
        // the tries text from the layout already equals the zero-tries string.
        updateCorrectCount(0, 0)

        return root
    }

}
