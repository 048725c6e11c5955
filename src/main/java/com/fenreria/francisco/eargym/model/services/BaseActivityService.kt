/*
 * Drives one exercise at a time by turning selected component names into chord generators and
 * checking a configuration against them. It then generates an expected answer, grades the user's
 * answer against it, and pushes every result through publishers that callers observe as read-only
 * ValueObservables. Callers set the activity id, the selection and the configuration first;
 * setNext then starts each question, and verifyUserAnswer needs the expected answer it produced.
 * The open hooks run at fixed points of these steps so subclasses can change data before it is
 * published. expectedAnswerData, userAnswerData, triesCounter and answerAllowed carry state
 * between calls, and HarmonyChord's static fields are changed as well.
 */
package com.fenreria.francisco.eargym.model.services

import android.os.Bundle
import chords.HarmonyChord
import chords.Configuration2
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.model.apis.ChordRootResolver
import com.fenreria.francisco.eargym.model.apis.CompetitionManager
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import app.callbacks.AnswerVerifiedListener
import app.callbacks.ChordGenerator
import app.callbacks.ConfigurationListener
import answers.Answer
import app.callbacks.AnswerService
import reactive.ValueObservable
import publisher.Publisher
import app.exercise.ActivityCatalog
import app.exercise.GeneratedData
import app.exercise.MusicTheoryData
import java.util.Collections

open class BaseActivityService: AnswerService {

    /**
     * -1 until setActivityId or competitionStartRequested stores a real id.
     */
    @JvmField protected var activityId = -1
    /**
     * Null before the first successful generation and after clearData; the `!!` readers below
     * throw then.
     */
    @JvmField protected var expectedAnswerData: GeneratedData? = null
    @JvmField protected var userAnswerData: GeneratedData? = null

    @JvmField protected val configurationPublisher = Publisher.create<Configuration2>()

    /**
     * Any read before setConfiguration throws UninitializedPropertyAccessException; setNext,
     * generateNext and the tries methods all read it.
     */
    protected lateinit var exerciseConfiguration: Configuration2
    /**
     * Emptied and refilled in place on each selection, so a list taken from getExerciseGenerators
     * follows those changes until setExerciseGenerators swaps the list.
     */
    @JvmField protected var exerciseGenerators = arrayListOf<ChordGenerator>()

    @JvmField protected var triesCounter: Int = 0


    private val resetViewsPublisher = Publisher.create<String>()

    @JvmField protected val expectedAnswerDataPublisher = Publisher.create<GeneratedData>()
    @JvmField protected val userAnswerDataPublisher = Publisher.create<GeneratedData>()
    protected lateinit var userSelectedComponents: ArrayList<String>
    @JvmField protected val buttonsVisibilityPublisher = Publisher.create<Boolean>()
    /**
     * A var so subclasses can swap it through setUserConstructedData. Observers of an earlier
     * publisher then get nothing new, because getUserConstructedData returns whichever publisher
     * is current.
     */
    @JvmField protected var userConstructedData = Publisher.create<GeneratedData>()

    private val tonicPublisher = Publisher.create<Int>()
    private val tonicChordPublisher = Publisher.create<IntArray>()

    /**
     * setNext turns it back on for every question; while it is false, verifyUserAnswer ignores
     * answers.
     */
    @JvmField protected var answerAllowed: Boolean = true

    private val playUserAnswerPublisher = Publisher.create<GeneratedData>()

    /**
     * Names with no generator for this activity are skipped, so the list can end up empty.
     * `isConfigurationValid` then reports the configuration as invalid.
     */
    private fun convertComponentsToExerciseGenerators() {
        exerciseGenerators.clear()
        for (componentName in userSelectedComponents){
            var generator: ChordGenerator? = MusicTheoryData.getArrayGenerator(activityId, componentName)
            if (generator != null) {
                exerciseGenerators.add(generator)
            }
        }
    }

    /**
     * A null result is only reported to analytics. The stored expected answer and its publisher
     * keep their previous values. Reading `exerciseConfiguration` here throws if no configuration
     * was set yet.
     */
    private fun setGeneratedData(expectedAnswerData: GeneratedData?) {
        if (expectedAnswerData == null) {
            // Report the failed generation to analytics
            val params = Bundle()
            params.putString("activityId", activityId.toString())
            var names = ""
            for (g in exerciseGenerators) {
                // Each generator's toString is followed by a space, so two generators A and B give
                // 'A B '.
                names += "$g "
            }
            params.putString("generators", names)
            params.putString("configuration", exerciseConfiguration.toString())
            // Nothing is logged while Global.firebaseAnalytics is null.
            Global.firebaseAnalytics?.logEvent("GenerateDataNull", params)
            return
        }
        // Stored first, since the hook reads it through the field and not through the parameter.
        this.expectedAnswerData = expectedAnswerData
        // The hook runs before publishing, so subclasses can change the data subscribers see.
        afterExpectedAnswerDataGenerated()
        expectedAnswerDataPublisher.publish(expectedAnswerData)
    }

    /**
     * These hooks do nothing here; subclasses override the ones they need, and each is called only
     * at the step its name gives.
     */
    open fun afterExpectedAnswerDataGenerated() {}

    open fun afterUserAnswerDataGenerated() {}

    open fun beforeConfigurationValidation(configuration: Configuration2) {}

    open fun beforeExpectedAnswerDataGenerated() {}

    /**
     * Runs after the competition's generators are selected and before its first question is
     * generated.
     */
    open fun afterCompetitionStartRequest() {}

    open fun afterUserAnswerVerification() {}

    open fun afterSettingConfiguration() {}

    /**
     * Called only from setActivityId; competitionStartRequested stores its id directly and does
     * not run it.
     */
    open fun setCustomService(activityId: Int) {}

    /**
     * The tries counter and `answerAllowed` are not reset here.
     */
    override fun clearData() {
        expectedAnswerData = null
        userAnswerData = null
    }

    override fun competitionStartRequested(activityId: Int){
        this.activityId = activityId

        // The names are copied into a new list, so the selection and CompetitionManager's list do
        // not share changes.
        val generatorsNames = CompetitionManager.getGeneratorsNames(activityId)
        // Wrapped as a single inner list because `setUserSelection` reads only the first one.
        setUserSelection(arrayListOf(ArrayList(generatorsNames)))
        afterCompetitionStartRequest()
        // setNext reads exerciseConfiguration, so a configuration must be set before a competition
        // starts.
        setNext()
    }

    /**
     * `triesCounter` holds the tries remaining and never goes below 0. With maxTries 3, a reset
     * gives 3, three answers give 2, 1, 0, and further answers leave it at 0.
     */
    fun decreaseTriesCount() {
        triesCounter = if (triesCounter > 0) triesCounter - 1 else 0
        // Mirrored onto whatever answer is current, which during setUserAnswerData is still the
        // previous one.
        userAnswerData?.triesRemaining = triesCounter
        AppLog.debug("decreasing tries counter. Remaining tries: <${triesCounter}>")
    }

    open fun generateNext() {
        // All settings come from the stored configuration, so changes a subclass makes to it in
        // beforeExpectedAnswerDataGenerated apply to this question.
        val generateData = Utilities.generateData(exerciseGenerators,
            exerciseConfiguration.vexFlowRoots, exerciseConfiguration.lowestOctave,
            exerciseConfiguration.highestOctave, exerciseConfiguration.direction,
            exerciseConfiguration.type, true, exerciseConfiguration.possibleInversions
        )
        setGeneratedData(generateData)
    }

    protected fun generateTonality() {

        // Shuffles the configuration's own list in place, so its order changes for every holder of
        // that configuration. An empty list throws on the index.
        Collections.shuffle(exerciseConfiguration.tonalities)
        // The first entry after the shuffle is a random pick; with one tonality it is always that
        // one.
        val selectedTonality = exerciseConfiguration.tonalities[0]
        // Stored on HarmonyChord's shared field, not on this service, so it stays until the next
        // call.
        HarmonyChord.currentTonality = selectedTonality

        AppLog.debug("Generated tonality <${HarmonyChord.currentTonality}>")
    }

    fun getActivityId() = activityId

    fun getAnswerAllowed() = answerAllowed

    /**
     * The public getters hand out the publishers themselves, typed as ValueObservable so callers
     * can observe but not publish.
     */
    override fun getButtonsVisibility(): ValueObservable<Boolean> = buttonsVisibilityPublisher

    protected fun getButtonsVisibilityPublisher() = buttonsVisibilityPublisher

    protected fun getConfigurationPublisher() = configurationPublisher

    protected fun getExerciseGenerators() = exerciseGenerators

    override fun getExpectedAnswerData(): ValueObservable<GeneratedData> = expectedAnswerDataPublisher

    protected fun getCurrentExpectedAnswerData() = expectedAnswerData

    protected fun getExpectedAnswerDataPublisher() = expectedAnswerDataPublisher

    /**
     * Throws NullPointerException if there is no expected answer or it has no name.
     */
    fun getExpectedAnswerName() = expectedAnswerData!!.name!!

    fun getExpectedAnswerVexFlowNotes() = expectedAnswerData!!.firstVexFlowArrayNotes!!

    override fun getPlayUserAnswer(): ValueObservable<GeneratedData> = playUserAnswerPublisher

    protected fun getTriesCounter() = triesCounter

    override fun getUserAnswerData(): ValueObservable<GeneratedData> = userAnswerDataPublisher

    protected fun getCurrentUserAnswerData() = userAnswerData

    protected fun getUserAnswerDataPublisher() = userAnswerDataPublisher

    override fun getUserConstructedData(): ValueObservable<GeneratedData> = userConstructedData

    /**
     * Capped at `maxTries`, so the count never exceeds what `resetTriesCounter` sets.
     */
    fun increaseTriesCount() {
        // Example with maxTries 3: a count of 2 becomes 3, and a count of 3 stays 3.
        if (triesCounter >= exerciseConfiguration.maxTries)
            return
        triesCounter += 1
        userAnswerData?.triesRemaining = triesCounter
        AppLog.debug("increasing tries counter. Remaining tries: <${triesCounter}>")
    }

    /**
     * Compares names only. Subclasses override this for other rules.
     */
    open fun isAnswerCorrect(userAnswerData: GeneratedData): Boolean {
        // Kotlin's == is null-safe, so two null names also count as correct; a null expected
        // answer throws.
        return (userAnswerData.name == expectedAnswerData!!.name)
    }

    override fun isConfigurationValid(configuration: Configuration2, callback:
    ConfigurationListener) {
        // The hook runs first so subclasses can prepare state before the generators are checked.
        // The check uses the passed configuration, not the stored one.
        beforeConfigurationValidation(configuration)
        // Invalid when no generators were built, or when Utilities.hasAllPossibleCombinations
        // rejects them for the given roots, octaves, direction and inversions.
        if (exerciseGenerators.isEmpty() || !Utilities.hasAllPossibleCombinations(
                exerciseGenerators, configuration.vexFlowRoots, configuration.lowestOctave,
                configuration.highestOctave, configuration.direction, configuration.possibleInversions)) {
            callback.configurationInvalid()
        } else
            callback.configurationValid()
    }

    override fun onConfigurationChanged(): ValueObservable<Configuration2> {
        return configurationPublisher
    }

    override fun playUserAnswerCalled(){
        // Nothing is published before a user answer exists.
        val generatedData = userAnswerData ?: return
        playUserAnswerPublisher.publish(generatedData)
    }

    /**
     * Republishes the same expected answer so subscribers replay it. Nothing is sent before one
     * exists.
     */
    override fun repeatCalled(){
        val generatedData = expectedAnswerData ?: return
        expectedAnswerDataPublisher.publish(generatedData)
    }

    fun resetTriesCounter() {
        // Sets the count to maxTries without touching userAnswerData, whose triesRemaining keeps
        // its old value.
        triesCounter = exerciseConfiguration.maxTries
        AppLog.debug("Reset tries counter. Remaining tries: <${triesCounter}>")
    }

    override fun resetViews(): ValueObservable<String> {
        return resetViewsPublisher
    }

    fun sendResetViews() {
        // Reads the current expected answer, which may be null or, after a failed generation, the
        // previous one.
        val customText = ActivityCatalog.getCustomText(activityId, expectedAnswerData)
        resetViewsPublisher.publish(customText)
    }

    override fun setActivityId(activityId: Int) {
        this.activityId = activityId
        // The id is stored before the hook, so overrides can read it.
        setCustomService(activityId)
    }

    fun setAnswerAllowed(answerAllowed: Boolean) {
        this.answerAllowed = answerAllowed
    }

    override fun setConfiguration(configuration: Configuration2) {
        AppLog.debug("Configuration received <$configuration>")
        // The same object is published, so later changes to it, such as octaves a subclass sets,
        // are seen by every subscriber holding it.
        exerciseConfiguration = configuration

        AppLog.debug("Sending configuration to subscribers. hasObservers: ${configurationPublisher.hasObservers()}")
        // Subscribers receive the configuration before `afterSettingConfiguration` runs.
        configurationPublisher.publish(exerciseConfiguration)
        afterSettingConfiguration()
    }

    protected fun setExerciseGenerators(exerciseGenerators: ArrayList<ChordGenerator>) {
        // Replaces the list instead of filling it, so a list taken earlier from
        // getExerciseGenerators no longer follows the service.
        this.exerciseGenerators = exerciseGenerators
    }

    protected fun setExpectedAnswerData(expectedAnswerData: GeneratedData?) {
        this.expectedAnswerData = expectedAnswerData
    }

    /**
     * Order matters: tries are reset and the hook runs before generation, and the reset views read
     * the newly generated expected answer. If generation returns null, the previous expected
     * answer stays in place.
     */
    override fun setNext() {
        answerAllowed = true
        resetTriesCounter()
        beforeExpectedAnswerDataGenerated()
        generateNext()
        sendResetViews()
    }

    protected fun setTriesCounter(triesCounter: Int) {
        this.triesCounter = triesCounter
    }

    open fun setUserAnswerData(answerName: String, userAnswerData: GeneratedData?) {
        if (userAnswerData == null) {
            AppLog.debug("userAnswerData Data is null!")
            val params = Bundle()
            params.putString("activityId", activityId.toString())
            var names = ""
            for (g in exerciseGenerators) {
                names += "$g "
            }
            params.putString("generators", names)
            params.putString("answer", answerName)
            params.putString("configuration", exerciseConfiguration.toString())
            // Same report as a failed generation, plus the answer name.
            Global.firebaseAnalytics?.logEvent("UserAnswerNull", params)
            // Clearing the answer makes verifyUserAnswer stop before calling its listener.
            this.userAnswerData = null
            return
        }
        // userAnswerData still holds the previous answer here, so the lowered count is written
        // onto that object and this answer gets it below. With maxTries 3, the first answer after
        // setNext gets 2.
        decreaseTriesCount()
        // Needs a current expected answer: both getters throw if `expectedAnswerData` or its name
        // or notes are null.
        userAnswerData.secondVexFlowArrayNotes = getExpectedAnswerVexFlowNotes()
        userAnswerData.isUserAnswerCorrect =this.isAnswerCorrect(userAnswerData)
        userAnswerData.expectedAnswer = getExpectedAnswerName()
        userAnswerData.triesRemaining = triesCounter
        this.userAnswerData = userAnswerData
        // The hook runs after all fields are filled and before publishing, so subclasses can
        // adjust what subscribers receive.
        afterUserAnswerDataGenerated()
        userAnswerDataPublisher.publish(userAnswerData)
    }

    override fun setUserConstructedData(notes: ArrayList<ArrayList<String>>) {
        // Only the first notes are set; every other field keeps GeneratedData's defaults.
        val generatedData = GeneratedData()
        generatedData.firstVexFlowArrayNotes = notes
        userConstructedData.publish(generatedData)
    }

    protected fun setUserConstructedData(userConstructedData: Publisher<GeneratedData>) {
        this.userConstructedData = userConstructedData
    }

    protected fun setUserAnswerData(userAnswerData: GeneratedData?) {
        this.userAnswerData = userAnswerData
    }

    override fun setUserSelection(selection: ArrayList<ArrayList<String>>) {
        HarmonyChord.createChordVariations = false

        if (selection.size == 0) {
            val params = Bundle()
            // An empty selection logs an event with no parameters and then goes on with no
            // components.
            Global.firebaseAnalytics?.logEvent("noSelectionData", params)
        }
        // Only the first inner list of the selection is used; an empty selection gives no
        // components, so the configuration is reported invalid.
        userSelectedComponents = selection.getOrElse(0) { arrayListOf() }
        convertComponentsToExerciseGenerators()
    }

    override fun tonicChordRequested(){
        // The expected answer must carry a tonality, or the `!!` throws.
        val data = expectedAnswerData ?: return
        tonicChordPublisher.publish(ChordRootResolver.getTonicChord(data.tonality!!))
    }

    override fun tonicRequested(){
        val data = expectedAnswerData ?: return
        // Same rule as tonicChordRequested: with no expected answer nothing is published, and a
        // null tonality throws.
        tonicPublisher.publish(ChordRootResolver.getTonic(data.tonality!!))
    }

    override fun triggerTonicChordPlay(): ValueObservable<IntArray> {
        return tonicChordPublisher
    }

    override fun triggerTonicPlay(): ValueObservable<Int> {
        return tonicPublisher
    }

    /**
     * Ignored when there is no expected answer or answers are disabled. The listener gets true for
     * a partly or fully correct answer; when no user answer could be built, neither it nor the
     * hook is called.
     */
    override fun verifyUserAnswer(answer: Answer<Any>, listener: AnswerVerifiedListener?) {
        if(expectedAnswerData == null || !answerAllowed) {
            AppLog.debug("Expected Data is null!")
            return
        }

        // Overrides build the answer here; the result is read back from userAnswerData, not
        // returned.
        verifyUserAnswerInternal(answer)

        val verified = userAnswerData ?: return
        listener?.answerVerified(verified.isUserAnswerPartialCorrect || verified.isUserAnswerCorrect)
        // The hook runs after the listener has been told the result.
        afterUserAnswerVerification()
    }

    open fun verifyUserAnswerInternal(answer: Answer<Any>) {
        // `answer.value` must be a String, or the cast throws. The answer is rebuilt on the
        // expected answer's root, direction and type, so only the chosen generator differs.
        val answerGeneratorName = MusicTheoryData.getArrayGenerator(activityId, answer.value as String)
        setUserAnswerData(answer.value, Utilities.getData(answerGeneratorName!!,
            expectedAnswerData!!.root!!, expectedAnswerData!!.firstDirection!!,
            expectedAnswerData!!.firstType!!, null))
    }
}
