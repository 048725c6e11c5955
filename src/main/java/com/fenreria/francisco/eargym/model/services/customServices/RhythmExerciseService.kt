/*
 * Runs rhythm exercises. generateNext builds a rhythm sequence from the configured time signature,
 * measure count and allowed rhythms, stores it as the expected answer and publishes it.
 * verifyUserAnswerInternal compares the user's symbol list with the expected symbols, converts the
 * symbols back to rhythm notes, uses up a try and publishes. Extra publishers carry the user's
 * rhythm under construction, the measure count, the time signature and invalid-input events.
 */
package com.fenreria.francisco.eargym.model.services.customServices

import android.os.Bundle
import answers.Answer
import app.callbacks.AnswerVerifiedListener
import app.callbacks.ConfigurationListener
import app.exercise.GeneratedData
import app.exercise.MusicTheoryData
import app.exercise.MusicTheoryData.RhythmNote
import publisher.Publisher
import reactive.ValueObservable
import chords.Configuration2
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.model.services.BaseActivityService
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities

class RhythmExerciseService : BaseActivityService() {
    /**
     * This must be set through setConfiguredPossibleRhythms before generateNext runs, or
     * UninitializedPropertyAccessException is thrown.
     */
    private lateinit var possibleRhythms :ArrayList<RhythmNote>
    private val rhythmUserAnswerDataPublisher = Publisher.create<String>()
    private val measureCountPublisher = Publisher.create<Int>()
    private val timeSignaturePublisher=  Publisher.create<String>()
    private val invalidInputPublisher = Publisher.create<String>()

    override fun setRhythmUserConstructedData(
        answer: Answer<Any>, listener: AnswerVerifiedListener?
    ) {
        val data : String = answer.value as String
        rhythmUserAnswerDataPublisher.publish(data)
    }

    /**
     * On null, this logs a "GenerateDataNull" analytics event and stops. The event holds the
     * generators joined with trailing spaces (generators A and B give "A B ") and the
     * configuration text.
     */
    private fun setGeneratedData(generatedData : GeneratedData?) {
        if (generatedData == null){
            //Analytics
            val params = Bundle()
            var generators = ""
            for (generator in exerciseGenerators) {
                generators += "$generator "
            }
            params.putString("generators", generators)
            params.putString("configuration", exerciseConfiguration.toString())
            Global.firebaseAnalytics?.logEvent("GenerateDataNull",params)
            return
        }
        // The data is stored before the hook runs and before publishing, so subscribers receive it
        // after any changes the hook makes.
        expectedAnswerData = generatedData
        //calls the user exercise to add changes
        afterExpectedAnswerDataGenerated()
        expectedAnswerDataPublisher.publish(generatedData)
    }

    override fun afterSettingConfiguration() {
        measureCountPublisher.publish(exerciseConfiguration.measureCount)
        timeSignaturePublisher.publish(exerciseConfiguration.timeSignature)
    }


    /**
     * Every configuration is accepted at once, and its time signature and measure count are copied
     * into Global.
     */
    override fun isConfigurationValid(
        configuration: Configuration2, callback: ConfigurationListener
    ) {
        callback.configurationValid()
        Global.currentTimeSignature = configuration.timeSignature
        Global.measureCount = configuration.measureCount
    }

    override fun invalidInput() {
        // This emission carries no data of its own; subscribers react to the event itself.
        invalidInputPublisher.publish("")
    }
    override fun generateNext() {
        val timeSignature = exerciseConfiguration.timeSignature
        val measureCount = exerciseConfiguration.measureCount
        val rhythmsList = Utilities.generateRhythmCombination(timeSignature,measureCount,possibleRhythms)
        val generatedData = GeneratedData()
        generatedData.generatedRhythms = rhythmsList
        setGeneratedData(generatedData)
    }

    override fun verifyUserAnswerInternal(answer: Answer<Any>) {
       // Returning here leaves the try count unchanged and publishes nothing.
       if(expectedAnswerData == null){
           AppLog.debug("Expected Data is null!")
           return
       }
        userAnswerData = GeneratedData()
        val userAnswerList = answer.value as ArrayList<*>
        val expectedAnswerList = ArrayList<String>()
        for(symbol in expectedAnswerData!!.generatedRhythms!!){
            expectedAnswerList.add(symbol.textSymbol)
        }
        AppLog.debug("Comparing Expected: $expectedAnswerList\nUser answer: $userAnswerList")
        // List equality depends on order and length, so [a, b] against [b, a] or [a, b, b] counts
        // as wrong.
        userAnswerData!!.isUserAnswerCorrect = expectedAnswerList == userAnswerList
        val convertedToRhythmNotes = ArrayList<RhythmNote>()
        // Each user symbol must be a key in rhythmNotesMap; an unknown symbol throws
        // NullPointerException after correctness is already set.
        for(notes in userAnswerList){
            convertedToRhythmNotes.add(MusicTheoryData.rhythmNotesMap[notes]!!)
        }
        userAnswerData!!.generatedRhythms = convertedToRhythmNotes
        decreaseTriesCount()
        userAnswerDataPublisher.publish(userAnswerData!!)
    }
    override fun getRhythmUserConstructedData() : ValueObservable<String> {
        return rhythmUserAnswerDataPublisher
    }

    /**
     * Clears the constructed-answer stream by publishing an empty string to its subscribers.
     */
    override fun remove() {
       rhythmUserAnswerDataPublisher.publish("")
    }

    override fun getMeasureCountPublisher(): ValueObservable<Int> {
        return measureCountPublisher
    }

    override fun getTimeSignaturePublisher(): ValueObservable<String> {
        return timeSignaturePublisher
    }

    override fun getInvalidInputPublisher(): ValueObservable<String> {
        return invalidInputPublisher
    }

    fun setConfiguredPossibleRhythms(rhythms: ArrayList<RhythmNote>){
        possibleRhythms = rhythms
    }


}
