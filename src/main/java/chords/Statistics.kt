package chords

import android.content.res.Resources
import com.fenreria.francisco.eargym.R

/**
 * Manages and holds the state of a statistic
 */

class Statistics
/**
 * Constructor for the user statistics class, initializes the percentage correct
 *
 * @param name the name for the statistics instance
 */
(// the name of this statistic
        var name: String) {
    // the number answered correctly in the session
    var sessionCorrectCount: Int = 0
    // the number attempted in the session
    var sessionTotalCount: Int = 0
    // the overall number answered correctly
    var overallCorrectCount: Int = 0
    // the overall number attempted
    var overallTotalCount: Int = 0
    // the session percentage of questions answered correctly, null without session data
    var sessionPercentCorrect: Float? = null
    // the overall percentage of questions answered correctly
    var overallPercentageCorrect = 0f

    // With all counts at zero, the session percentage stays null and the overall percentage is 0.
    init {
        updatePercentage()
    }

    /**
     * Updates the percentage correct value
     */
    private fun updatePercentage() {
        // The count is converted to Float before dividing, since Int division would give 0 for 3
        // of 4. With the conversion, 3 of 4 gives 75.0. No session answers gives null rather than
        // 0, which is how hasSessionData tells "none yet" from "all wrong".
        this.sessionPercentCorrect = if (sessionTotalCount > 0)
            100 * sessionCorrectCount.toFloat() / sessionTotalCount
        else
            null

        this.overallPercentageCorrect = if (overallTotalCount > 0)
            100 * overallCorrectCount.toFloat() / overallTotalCount
        else
            0f
    }

    /**
     * Adds a number of responses to the overall statistics only
     *
     * @param count     the number of responses
     * @param isCorrect true if the responses are counted as correct as well
     */
    fun addOverallValues(count: Int, isCorrect: Boolean) {
        // The total always grows by count. For example, addOverallValues(5, false) after 3 of 4
        // leaves 3 of 9, about 33.3.
        if (isCorrect) {
            overallCorrectCount += count
        }
        overallTotalCount += count
        updatePercentage()
    }

    /**
     * Adds a true or false response to the session statistics
     *
     * @param isCorrect true if correct response
     */
    fun addSessionValue(isCorrect: Boolean) {
        // Only the session counts change; overall counts are kept apart and updated through their
        // own methods.
        if (isCorrect) {
            ++sessionCorrectCount
        }
        ++sessionTotalCount
        updatePercentage()
    }

    /**
     * Adds a true or false response to the overall statistics only
     *
     * @param isCorrect true if correct response
     */
    fun addValueOverall(isCorrect: Boolean) {
        if (isCorrect) {
            ++overallCorrectCount
        }
        ++overallTotalCount
        updatePercentage()
    }

    /**
     * returns the formatted statistics text for printing
     *
     * @param resources     the resources to access strings from R
     * @param isSessionText true if displaying session statistics
     * @param isCorrectText true if the string is displaying correct
     * @return the formatted string
     */
    fun getStatisticsText(resources: Resources, isSessionText: Boolean, isCorrectText: Boolean): String {
        var retString = ""
        // The session texts expect hasSessionData() to be true. The wrong-answer branch throws on
        // a null percentage. Percentages use one decimal in the default locale, so the separator
        // may be a comma. The wrong percentage is 100 minus the correct one, e.g. 75.0 correct
        // gives 25.0 wrong.
        if (isSessionText && isCorrectText) {
            retString = resources.getString(R.string.statistics_correct_text, String.format("%.1f", this.sessionPercentCorrect) + "%", sessionCorrectCount.toString() + "/" + sessionTotalCount)
        } else if (isSessionText && !isCorrectText) {
            retString = resources.getString(R.string.statistics_wrong_text, String.format("%.1f", 100 - this.sessionPercentCorrect!!) + "%", (sessionTotalCount - sessionCorrectCount).toString() + "/" + sessionTotalCount)
        } else if (!isSessionText && isCorrectText) {
            retString = resources.getString(R.string.statistics_correct_text, String.format("%.1f", this.overallPercentageCorrect) + "%", overallCorrectCount.toString() + "/" + overallTotalCount)
        } else {
            retString = resources.getString(R.string.statistics_wrong_text, String.format("%.1f", 100 - this.overallPercentageCorrect) + "%", (overallTotalCount - overallCorrectCount).toString() + "/" + overallTotalCount)
        }
        return retString
    }

    // True once the session total was above zero at the last update.
    fun hasSessionData(): Boolean {
        return this.sessionPercentCorrect != null
    }

    /**
     * Method to set the overall statistics counts
     *
     * @param correctCount the total count correct
     * @param totalCount   the total number of questions attempted
     */
    fun setOverallCount(correctCount: Int, totalCount: Int) {
        // Overwrites rather than adds, so counts loaded from storage replace the current ones.
        overallCorrectCount = correctCount
        overallTotalCount = totalCount
        updatePercentage()
    }

    /**
     * Method to set the session count values
     *
     * @param correctCount the session count correct
     * @param totalCount   the session number of questions attempted
     */
    fun setSessionCount(correctCount: Int, totalCount: Int) {
        // setSessionCount(0, 0) resets the session percentage to null, so hasSessionData() becomes
        // false again.
        sessionCorrectCount = correctCount
        sessionTotalCount = totalCount
        updatePercentage()
    }


    override fun toString(): String {
        return "[Name: <" +
                this.name +
                "> CorrectCount: <" +
                this.sessionCorrectCount +
                "> TotalCount: <" +
                this.sessionTotalCount +
                "> PercentageCorrect: <" +
                this.sessionPercentCorrect +
                "> OverallCorrectCount: <" +
                this.overallCorrectCount +
                "> OverallTotalCount: <" +
                this.overallTotalCount +
                "> OverallPercentageCorrect: <" +
                this.overallPercentageCorrect +
                ">]\n"
    }
}
