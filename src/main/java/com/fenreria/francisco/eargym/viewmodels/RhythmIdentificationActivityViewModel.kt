/*
 * Drives a rhythm exercise through four AnswerService streams, each observed on the main thread.
 * Expected-answer data is played through RhythmPlayer, and the user's entered answer is played
 * back. Answer results trigger the correct sound and possibly an automatic move to the next item,
 * while configuration changes are only logged. Answer strings go to the service for verification,
 * remove and next delegate to the service, and repeat replays through RhythmPlayer.
 */
package com.fenreria.francisco.eargym.viewmodels

import android.os.Bundle
import answers.Answer
import chords.Configuration2
import com.fenreria.francisco.eargym.audio.RhythmPlayer
import com.fenreria.francisco.eargym.utils.AppLog
import app.exercise.ActivityCatalog
import app.exercise.GeneratedData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.callbacks.AnswerService
class RhythmIdentificationActivityViewModel(model: AnswerService) :
    SoundActivityViewModel(model) {

    var delay: Int = 600

    private fun isAutoPlay(userAnswerData: GeneratedData): Boolean {
        // A competition activity moves on whenever tries remain or the answer is correct, whatever
        // the settings. Otherwise the auto-play setting is needed, plus 0 tries left or a correct
        // answer. For example, a wrong answer with 2 tries left moves on in a competition but not
        // in practice.
        return (ActivityCatalog.isCompetitionActivity(activityId) && (userAnswerData.triesRemaining > 0 || userAnswerData.isUserAnswerCorrect))
                || (configuration.value!!.shouldAutoPlayNext && (userAnswerData.triesRemaining == 0 || userAnswerData.isUserAnswerCorrect))
    }

    private fun shouldPlayCorrectSoundEffect(exerciseData: GeneratedData, config: Configuration2): Boolean {
        return exerciseData.isUserAnswerCorrect && config.shouldPlaySoundOnCorrect
    }

    override fun onCreate(id: Int, bundle: Bundle?) {
        disposables.add(
            service.getExpectedAnswerData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { exerciseData: GeneratedData ->
                    // Play the sequence to which the user must answer
                    RhythmPlayer.playSequence(exerciseData.generatedRhythms!!, true)
                })
        disposables.add(
            service.getPlayUserAnswer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { exerciseData: GeneratedData ->
                    // Play the answer entered by the user
                    AppLog.debug("Playing user answer <" + exerciseData.generatedRhythms + ">")
                    RhythmPlayer.playSequence(exerciseData.generatedRhythms!!, false)
                })
        disposables.add(
            service.getUserAnswerData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { d: GeneratedData ->
                    if (shouldPlayCorrectSoundEffect(d, configuration.value!!)) {
                        playCorrectAnswerSound()
                    } else if (d.isUserAnswerCorrect) {
                        playWrongActivator.postValue(false)
                    }
                    if (isAutoPlay(d)) {
                        AppLog.debug("Auto play next")
                        // After 2000 ms the next item is requested and playWrongActivator is reset
                        // on the main thread.
                        handler.postDelayed({
                            onNextCalled()
                            playWrongActivator.value = false
                        }, 2000)
                    }
                })
        disposables.add(
            service.onConfigurationChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { c ->
                    // Log the tempo of the new configuration
                    AppLog.info("Tempo received <${c!!.tempo}>")
                })
    }


    override fun onUserSelectedAnswer(answer: String) {
        service.verifyUserAnswer(Answer(answer), null)
    }

    override fun onNext() {
        service.setNext()
    }

    override fun onRemove() {
        service.remove()
    }

    override fun onRepeat() {
        RhythmPlayer.play()
    }
}
