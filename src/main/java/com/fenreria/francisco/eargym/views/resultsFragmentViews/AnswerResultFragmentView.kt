package com.fenreria.francisco.eargym.views.resultsFragmentViews

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.res.Configuration
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import chords.HarmonyChord
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.AppConstants.Companion.InfoTextState
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.customViews.CustomWebView
import com.fenreria.francisco.eargym.dialogs.ClefSelectorDialog
import com.fenreria.francisco.eargym.model.apis.ChordRootResolver
import com.fenreria.francisco.eargym.model.apis.CompetitionManager
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import com.fenreria.francisco.eargym.utils.WebViewSetup
import com.fenreria.francisco.eargym.viewmodels.EarGymViewModelFactory
import com.fenreria.francisco.eargym.viewmodels.resultFragmentsViewModels.ResultViewModel
import app.exercise.ActivityCatalog

/**
 * This fragment represents the staff and renders the user questions
 * animated score/time bars, web player, answer text label, etc
 */
class AnswerResultFragmentView : Fragment() {

    private lateinit var viewModel: ResultViewModel

    /**
     * List that contains the first url that initializes the web view
     * and the subsequent urls with the js methods to draw the notes
     */
    private var urls = ArrayList<String>()

    private var animation: ObjectAnimator? = null

    // Counts the number of calls to the js methods that draw the staff
    private var jSCallsCount = 0

    private var activityId = -1

    private var webViewAdjusted: Boolean = false

    /**
     * Whether the user already answered the current question correctly,
     * so the score is not increased twice
     */
    private var userAnsweredCorrectly = false

    /**
     * First js call of the staff, used to build the staff again when the web view is reloaded
     */
    private var cleanStaffJSMethodCall = ""

    private lateinit var infoTextView: TextView
    private lateinit var extraInfoTextView: TextView
    private lateinit var correctText: TextView
    private lateinit var wrongText: TextView

    /**
     * This text view shows the number of tries left, for example "Tries left: 2"
     */
    private lateinit var triesCounter: TextView

    private lateinit var playFirstNoteButton: Button
    private lateinit var seeSolution: SwitchCompat
    private lateinit var webv: CustomWebView
    private lateinit var loadingBar: LinearLayout
    private lateinit var timeLimitBar: ProgressBar

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val intent = activity?.intent
        // The launching intent must carry "activity_type"; a missing extras bundle throws here.
        activityId = intent?.extras!!.getInt("activity_type")

        viewModel = EarGymViewModelFactory.obtainViewModel(this, activityId) as ResultViewModel
        viewModel.onActivityCreated(activityId)

        // Activities without a web view hide it before any configuration arrives.
        if (!ActivityCatalog.hasWebView(activityId)) {
            if (webv.visibility == View.VISIBLE) {
                hideStave()
            }
        }

        if (activityId == 32) {
            playFirstNoteButton.visibility = View.VISIBLE
        }

        if (!shouldShowTriesCounter()) {
            triesCounter.visibility = View.INVISIBLE
        }

        viewModel.webViewScoreType.observe(viewLifecycleOwner, Observer { (staffJavascriptMethodCall, disableScroll) ->

            AppLog.debug("Setting web view -> staff type: <$staffJavascriptMethodCall> , Disable scrolling <$disableScroll>")

            // The first call is kept so updateStaff can rebuild the staff after a reload, and it
            // is also queued for the initial load.
            cleanStaffJSMethodCall = staffJavascriptMethodCall!![0]
            urls.add(staffJavascriptMethodCall[0])
            WebViewSetup.setWebView(disableScroll!!, webv, loadingBar, urls)
        })

        viewModel.methodJSCallData.observe(viewLifecycleOwner, Observer { methodToCall ->
            AppLog.debug("Received JS method to call -> <$methodToCall>")
            updateStaff(methodToCall!!)
        })

        viewModel.infoTextState.observe(viewLifecycleOwner, Observer { infoState ->
            AppLog.debug("Info text state received -> <$infoState>")
            updateInfoText(infoState!!)
        })

        viewModel.extraInfoText.observe(viewLifecycleOwner, Observer { extraInfo ->
            AppLog.debug("Extra info text received -> <$extraInfo>")
            extraInfoTextView.text = extraInfo
        })

        viewModel.configuration.observe(viewLifecycleOwner, Observer { config ->
            AppLog.debug("Received configuration change")
            // Hides only while the view is visible, then returns, so the show check below is
            // skipped for that emission.
            if (!ActivityCatalog.hasWebView(activityId) || !config!!.shouldShowStave) {
                // Hide the staff when the activity has no web view or the staff should not be shown
                if (webv.visibility == View.VISIBLE) {
                    hideStave()
                    adjustWebView()
                    return@Observer
                }
            }

            // Shows only from the INVISIBLE state, so repeated emissions do not redo the portrait
            // layout work.
            if (ActivityCatalog.hasWebView(activityId) && config!!.shouldShowStave && webv.visibility == View.INVISIBLE) {
                showStave()
            }

            adjustWebView()
        })

        adjustWebView()

        viewModel.triesText.observe(viewLifecycleOwner, Observer { triesLeft ->
            AppLog.debug("Received tries counter change: <$triesLeft>")
            // Once answered correctly, later tries updates are ignored so the counter keeps the
            // value set in updateInfoText.
            if (!userAnsweredCorrectly && triesLeft != null) {
                triesCounter.text = getString(R.string.tries, triesLeft)
                // Show the solution button only in certain activities
                showSeeSolutionButton()

                // Everything below runs only when tries reach zero.
                if (triesLeft != 0) {
                    return@Observer
                }

                if (ActivityCatalog.isCompetitionActivity(activityId)) {
                    // On Android, cancelling an animator also calls onAnimationEnd, so this goes
                    // through the listener set in restartTimeLimitBar.
                    animation?.cancel()
                } else if (activityId == 12 ||
                    activityId == 33) {
                    // The solution switch is offered only when the last shown answer was wrong.
                    if (infoTextView.text == getString(R.string.wrong)) {
                        // Show the solution only if user answered wrong
                        setVisibility(seeSolution, View.VISIBLE)
                    }
                } else {
                    addContinueText()
                }
            }
        })
    }

    /**
     * Appends the continue text to the info text, unless it is already there
     */
    private fun addContinueText() {
        // Checking for the text first avoids appending the continue line twice when several paths
        // reach zero tries.
        if (infoTextView.text.contains(getString(R.string.continue_text))) {
            return
        }

        infoTextView.append(Utilities.getColoredString(
            "\n" + getString(R.string.continue_text),
            Color.BLUE,
            0.8f))
    }

    /**
     * Shortens the web view once for single staff activities
     */
    private fun adjustWebView() {
        // Not needed for grand staffs
        if (ActivityCatalog.isGrandStaff(activityId) || webViewAdjusted) {
            return
        }
        // The flag is set first so that the start-up call and every configuration emission shrink
        // the view only once.
        webViewAdjusted = true
        val params = webv.layoutParams as ConstraintLayout.LayoutParams

        // Shrinks a fixed height by a factor of 1.2. For example, 600 px becomes 500 px.
        params.height = (params.height / 1.2).toInt()
        webv.layoutParams = params
    }

    /**
     * Takes a score text view object and extracts the score as int,
     * eg Tries left: 3 will return 3
     *
     * @param text piece of text to extract the score from
     */
    private fun extractScore(text: String): Int {
        AppLog.debug("Extracting score from string <$text>")
        // Takes everything after the colon and the following space. For example, "Tries left: 3"
        // gives "3". Text whose remainder is not an integer makes valueOf throw
        // NumberFormatException.
        return Integer.valueOf(text.substring(text.indexOf(":") + 2)) // Return the score
    }

    private fun hideStave() {
        if (activity!!.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            hideStavePortrait()
        } else {
            hideStaveLandscape()
        }
    }

    private fun hideStaveLandscape() {
        webv.visibility = View.INVISIBLE
    }

    private fun hideStavePortrait() {
        val container = activity!!.findViewById<View>(R.id.results_container)!!

        // Relax the layout to change the size
        val params = container.layoutParams as ConstraintLayout.LayoutParams

        // The container params are only reassigned below, after the piano check.
        params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT

        webv.visibility = View.INVISIBLE
        val webViewParams = webv.layoutParams
        // The web view is collapsed to 1 px in portrait, while landscape only makes it invisible.
        webViewParams.height = 1
        webv.layoutParams = webViewParams

        // Piano activities keep the container layout as it is
        if (ActivityCatalog.isPianoActivity(activityId)) {
            return
        }

        container.layoutParams = params
        val paramsSuccess = correctText.layoutParams as ConstraintLayout.LayoutParams
        paramsSuccess.topToBottom = R.id.extra_info
        paramsSuccess.topMargin = 15

        correctText.layoutParams = paramsSuccess
        val paramsErrors = wrongText.layoutParams as ConstraintLayout.LayoutParams
        paramsErrors.topToBottom = R.id.extra_info
        paramsErrors.topMargin = 15
        wrongText.layoutParams = paramsErrors
    }

    /**
     * Restarts the animated progress bar so we can start from scratch
     */
    private fun restartTimeLimitBar() {
        setVisibility(timeLimitBar, View.VISIBLE)
        // Progress runs from 100 down to 0 over answerTime milliseconds. Running out reaches
        // onAnimationEnd, which calls gameOver while the fragment is still attached to an
        // activity.
        animation = ObjectAnimator.ofInt(timeLimitBar, "progress", 100, 0)
        animation?.duration = CompetitionManager.answerTime.toLong()
        animation?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                activity?.let { CompetitionManager.gameOver(it) }
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })

        animation?.start()
    }

    private fun setVisibility(visibleView: View, visibility: Int) {
        // The visibility is written only when it differs from the current value.
        if (visibleView.visibility != visibility) {
            visibleView.visibility = visibility
        }
    }

    private fun shouldShowTriesCounter(): Boolean {
        // Activity 2 is the only one without a tries counter.
        return if (activityId == 2) {
            false
        } else true
    }

    /**
     * Shows the solution button besides the tries counter
     * only if certain conditions are met
     */
    private fun showSeeSolutionButton() {
        // Only when no tries are left
        if (triesCounter.text != getString(R.string.tries, 0)) {
            return
        }

        when (activityId) {
            12 -> setVisibility(seeSolution, View.VISIBLE)
            33 -> setVisibility(seeSolution, View.VISIBLE)
            15 -> setVisibility(seeSolution, View.VISIBLE)
            else -> return
        }
    }

    private fun showStave() {
        if (activity!!.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showStavePortrait()
        } else {
            showStaveLandscape()
        }
    }

    private fun showStaveLandscape() {
        webv.visibility = View.VISIBLE
    }

    private fun showStavePortrait() {
        val container = activity!!.findViewById<View>(R.id.results_container)!!
        // Reset the layout to put back the staff
        var params = container.layoutParams

        params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        container.layoutParams = params

        webv.visibility = View.VISIBLE
        val webViewParams = webv.layoutParams
        // Restores the height from the default_web_view_height dimension, undoing the 1 px
        // collapse in hideStavePortrait.
        webViewParams.height = resources.getDimension(R.dimen.default_web_view_height).toInt()
        webv.layoutParams = webViewParams

        container.layoutParams = params

        val paramsSuccess = correctText.layoutParams as ConstraintLayout.LayoutParams
        paramsSuccess.topToBottom = R.id.web_view
        correctText.layoutParams = paramsSuccess

        val paramsErrors = wrongText.layoutParams as ConstraintLayout.LayoutParams
        paramsErrors.topToBottom = R.id.web_view
        wrongText.layoutParams = paramsErrors
    }

    private fun stopTimeBar() {
        // Pausing stops the countdown but fires no end callback, so an answered question does not
        // trigger gameOver.
        animation?.pause()
    }

    /**
     * Updates the correct and wrong counters
     *
     * @param correct number of correct answers
     * @param wrong number of wrong answers
     */
    private fun updateCorrectCount(correct: Int, wrong: Int) {
        stopTimeBar()
        // No update once tries are exhausted (the text equals the zero-tries string) or the
        // question is already answered correctly. This keeps one question from changing the counts
        // twice.
        if (triesCounter.text != getString(R.string.tries, 0) &&
            !userAnsweredCorrectly) {
            AppLog.debug("Correct count -> Correct: <$correct> Wrong: <$wrong>")
            var text = getString(R.string.correctPlural) + ":"
            val correctScore = SpannableStringBuilder(text)
            correctScore.insert(text.length, " " + correct)
            correctScore.setSpan(ForegroundColorSpan(AppConstants.ATTR_COLOR_GREEN), 0, correctScore.length, 0)
            correctText.text = correctScore

            text = getString(R.string.wrongPlural) + ":"
            val wrongScore = SpannableStringBuilder(text)
            wrongScore.insert(text.length, " " + wrong)
            wrongScore.setSpan(ForegroundColorSpan(AppConstants.ATTR_COLOR_RED), 0, wrongScore.length, 0)
            wrongText.text = wrongScore
        } else {
            AppLog.debug("Tries countdown reached the end or user already answered correctly-> not updating correct count")
        }
    }

    /**
     * Updates the info text to indicate the user if the answer was correct, wrong
     * or the info for each stage in the activity
     *
     * @param infoState either -> answer correctly, wrong, identify, etc
     */
    private fun updateInfoText(infoState: InfoTextState) {
        when (infoState) {
            InfoTextState.CORRECT_ANSWER, InfoTextState.PARTIAL_CORRECT_ANSWER -> {
                infoTextView.setTextColor(AppConstants.ATTR_COLOR_GREEN)
                infoTextView.text = getString(R.string.correct)

                if (ActivityCatalog.isCompetitionActivity(activityId)) {
                    // This is the time still left on the bar, in whole seconds, not the time used.
                    // For example, answerTime 10000 ms with 3500 ms played gives 6500 / 1000 = 6.
                    // animation must already exist, which restartTimeLimitBar ensures on the
                    // IDENTIFY state of competition activities.
                    val timeLeft = (CompetitionManager.answerTime - animation!!.currentPlayTime) / 1000
                    CompetitionManager.correctAnswerReceived(timeLeft)
                }

                // A partial answer gets the green text and competition credit, but it does not add
                // a correct point or use a try.
                if (infoState == InfoTextState.CORRECT_ANSWER && !userAnsweredCorrectly) {
                    // You do not make progress if the questions have multiple answers
                    // and only select some of them
                    val correctsCount = extractScore(correctText.text.toString()) + 1
                    val wrongsCount = extractScore(wrongText.text.toString())
                    // This call must come before the flag is set, because updateCorrectCount skips
                    // updating once userAnsweredCorrectly is true.
                    updateCorrectCount(correctsCount, wrongsCount)
                    userAnsweredCorrectly = true

                    try {
                        val triesLeft = triesCounter.text
                        // Keep only the digits of the tries text
                        val remainingTries = triesLeft.replace("[^0-9]".toRegex(), "").toInt()
                        triesCounter.text = getString(R.string.tries, if (remainingTries == 0) 0 else remainingTries - 1)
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
                    val correctsCount = extractScore(correctText.text.toString())
                    val wrongsCount = extractScore(wrongText.text.toString()) + 1
                    updateCorrectCount(correctsCount, wrongsCount)
                    userAnsweredCorrectly = false
                }

                showSeeSolutionButton()
            }
            InfoTextState.START -> {
                infoTextView.setTextColor(AppConstants.ATTR_COLOR_BLUE)
                infoTextView.text = getString(R.string.activity_text1)
                userAnsweredCorrectly = false
            }
            InfoTextState.IDENTIFY -> {
                infoTextView.setTextColor(AppConstants.ATTR_COLOR_BLUE)
                infoTextView.text = getString(ActivityCatalog.getIdentifyTextID(activityId))
                userAnsweredCorrectly = false

                if (activityId == 33) {
                    setVisibility(seeSolution, View.INVISIBLE)
                    seeSolution.isChecked = false
                }

                if (ActivityCatalog.isCompetitionActivity(activityId)) {

                    // Competition activities hide the prompt and restart the time bar for every
                    // new question.
                    setVisibility(infoTextView, View.INVISIBLE)
                    restartTimeLimitBar()
                } else {
                    setVisibility(timeLimitBar, View.INVISIBLE)
                }
            }
            InfoTextState.CUSTOM_TEXT -> {
                infoTextView.setTextColor(AppConstants.ATTR_COLOR_BLUE)
                infoTextView.text = infoState.customText

                userAnsweredCorrectly = false
                when (activityId) {
                    12 -> {
                        setVisibility(seeSolution, View.INVISIBLE)
                        seeSolution.isChecked = false
                    }
                    33 -> {
                        setVisibility(seeSolution, View.INVISIBLE)
                        seeSolution.isChecked = false
                    }
                    else -> {
                        // Piano activities also hide the solution option
                        if (ActivityCatalog.isPianoActivity(activityId)) {
                            setVisibility(seeSolution, View.INVISIBLE)
                            seeSolution.isChecked = false
                        }
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Given a method that contains the js methods to apply to the web view,
     * updates the musical staff by adding the provided methods
     *
     * @param methodToCall list of javascript methods to be used to draw the musical staff
     */
    private fun updateStaff(methodToCall: ArrayList<String>) {

        // After more than 15 incremental batches (the 17th call), the page is reloaded from
        // scratch instead of receiving more loadUrl calls. urls is the same list handed to
        // WebViewSetup.setWebView, so it is refilled here before the reload.
        if (jSCallsCount > 15) {
            // After too many js calls the web view is loaded again from scratch
            urls.clear()

            // Build again the staff and draw it
            if (!urls.contains(cleanStaffJSMethodCall)) {
                // Order of the rebuild: the first staff call comes first, then clef and key, and
                // the new drawing calls from methodToCall come last.
                urls.add(cleanStaffJSMethodCall)

                if (ActivityCatalog.isClefActivity(activityId)) {
                    // Using the current clef set the staff of the correct clef
                    urls.add("javascript:setClef(\"" + ClefSelectorDialog.currentClef + "\");")
                }

                if (ActivityCatalog.hasKeyChanges(activityId)) {
                    urls.add("javascript:setKey('" + ChordRootResolver.getTonalityVexName(HarmonyChord.currentTonality) + "');")
                }
            }
            urls.addAll(methodToCall)

            webv.loadDataWithBaseURL("file:///android_asset/", WebViewSetup.sHTML, "text/html", "utf-8", null)
            // Resetting the counter allows another 16 incremental batches before the next full
            // reload.
            jSCallsCount = 0
        } else {
            for (url in methodToCall) {
                webv.loadUrl(url)
                AppLog.debug("Loading url <$url>")
            }
            // Only incremental batches are counted; a reload resets the count to zero.
            jSCallsCount++
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.onDestroy()
        // end() runs the end listener, so it is removed first: leaving the screen is no game over.
        animation?.removeAllListeners()
        animation?.end()
        animation = null
    }

    fun setWebView(webView: CustomWebView) {
        this.webv = webView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.answer_result_fragment_view_fragment, container, false)

        webv = root.findViewById(R.id.web_view)
        loadingBar = root.findViewById(R.id.loading_bar)
        infoTextView = root.findViewById(R.id.info)
        extraInfoTextView = root.findViewById(R.id.extra_info)
        correctText = root.findViewById(R.id.correct)
        wrongText = root.findViewById(R.id.wrong)
        triesCounter = root.findViewById(R.id.tries_text)
        seeSolution = root.findViewById(R.id.seeSolution)
        playFirstNoteButton = root.findViewById(R.id.play_first_note)
        timeLimitBar = root.findViewById(R.id.time)
        // Seeds both counters at zero, so extractScore always finds a number after the colon.
        updateCorrectCount(0, 0)

        playFirstNoteButton.setOnClickListener { viewModel.tonicRequested() }

        seeSolution.setOnClickListener { viewModel.showSolution(seeSolution.isChecked) }

        return root
    }

    companion object {
        fun newInstance(): AnswerResultFragmentView {
            return AnswerResultFragmentView()
        }
    }
}
