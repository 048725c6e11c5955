/*
 * Contract between an exercise screen and the service behind it. The view pushes commands in, such
 * as answers, configuration, tonic and replay requests, and reads results back. Answer checks and
 * configuration checks report through listeners. Generated, expected and replayed data, tonic
 * triggers, button visibility and reset signals come out as ValueObservable streams. Members with
 * bodies have defaults, so a service without rhythm input, custom answers or tonality data need
 * not implement them.
 */
package app.callbacks

import answers.Answer
import app.exercise.GeneratedData
import chords.Configuration2
import io.reactivex.Observable
import publisher.Publisher
import reactive.ValueObservable

/**
 * Input methods are commands from the view; output methods expose ValueObservable streams for it
 * to observe.
 */
interface AnswerService {

    //INPUT
    fun setServiceModules() {}
    fun setActivityId(id: Int)
    /**
     * Returns nothing; the result is reported through answerVerifiedListener.
     */
    fun verifyUserAnswer(toBeVerified: Answer<Any>, answerVerifiedListener: AnswerVerifiedListener?)
    fun setRhythmUserConstructedData(toBeVerified: Answer<Any>, answerVerifiedListener: AnswerVerifiedListener?) {}
    fun playUserAnswerCalled()
    fun repeatCalled()
    fun clearData()
    fun remove() {}
    fun competitionStartRequested(type: Int)
    fun setNext()
    fun tonicRequested()
    fun tonicChordRequested()
    fun invalidInput() {}
    fun setConfiguration(config: Configuration2)
    /**
     * Validity arrives through the listener, not as a return value.
     */
    fun isConfigurationValid(config: Configuration2, listener: ConfigurationListener)
    fun setUserConstructedData(data: ArrayList<ArrayList<String>>)
    fun setUserSelection(data: ArrayList<ArrayList<String>>)
    /**
     * Both tonality queries answer false unless they are overridden.
     */
    fun hasMajorTonalities() : Boolean = false
    fun hasMinorTonalities() : Boolean = false

    //OUTPUT
    fun getUserAnswerData() : ValueObservable<GeneratedData>
    fun getUserConstructedData() : ValueObservable<GeneratedData>
    fun getExpectedAnswerData() : ValueObservable<GeneratedData>
    fun getPlayUserAnswer() : ValueObservable<GeneratedData>
    fun onConfigurationChanged() : ValueObservable<Configuration2>
    fun triggerTonicPlay() : ValueObservable<Int>
    /**
     * Emits an IntArray, where triggerTonicPlay emits a single Int.
     */
    fun triggerTonicChordPlay() : ValueObservable<IntArray>
    /**
     * These defaults create a new Publisher on every call and keep no reference to it. A service
     * therefore has to override them to emit anything on the stream the view subscribes to.
     */
    fun onCustomAnswerDataChanged() : Observable<ArrayList<String>> = Publisher.create()
    fun getButtonsVisibility() : ValueObservable<Boolean>
    fun resetViews(): ValueObservable<String>
    fun getInvalidInputPublisher(): ValueObservable<String> = Publisher.create()
    fun getRhythmUserConstructedData(): ValueObservable<String> = Publisher.create()
    fun getTimeSignaturePublisher(): ValueObservable<String> = Publisher.create()
    fun getMeasureCountPublisher(): ValueObservable<Int> = Publisher.create()
}
