/*
 * Maps a running screen and an activity id to the answer service that drives it, and keeps at most
 * one such service alive at a time. obtainService picks a service class from the exact class of
 * the activity and, for some screens, from the id, then passes it to getInstance, which builds it
 * by reflection only when nothing is held. The held instance is reused whatever class is asked for
 * next, so destroyInstance has to run before a different activity asks for its service. Calculator
 * screens get no service at all.
 */
package com.fenreria.francisco.eargym.model.services

import android.app.Activity
import com.fenreria.francisco.eargym.model.services.customServices.ArrayExerciseService
import com.fenreria.francisco.eargym.model.services.customServices.CadenceService
import com.fenreria.francisco.eargym.model.services.customServices.ChordProgressionExercise
import com.fenreria.francisco.eargym.model.services.customServices.ChordService
import com.fenreria.francisco.eargym.model.services.customServices.ClefExerciseService
import com.fenreria.francisco.eargym.model.services.customServices.ClefLevelExercise
import com.fenreria.francisco.eargym.model.services.customServices.ClefRotationExercise
import com.fenreria.francisco.eargym.model.services.customServices.ConfigurationExercise
import com.fenreria.francisco.eargym.model.services.customServices.KeySignatureService
import com.fenreria.francisco.eargym.model.services.customServices.GeneratorExerciseService
import com.fenreria.francisco.eargym.model.services.customServices.HarmonicTypeExercise
import com.fenreria.francisco.eargym.model.services.customServices.HarmonyExercise
import com.fenreria.francisco.eargym.model.services.customServices.IntervalAnswerService
import com.fenreria.francisco.eargym.model.services.customServices.IntervalExercise
import com.fenreria.francisco.eargym.model.services.customServices.InversionAnswerService
import com.fenreria.francisco.eargym.model.services.customServices.InversionService
import com.fenreria.francisco.eargym.model.services.customServices.MelodicHarmonicExerciseService
import com.fenreria.francisco.eargym.model.services.customServices.NextNoteExercise
import com.fenreria.francisco.eargym.model.services.customServices.TransposingInstrumentService
import com.fenreria.francisco.eargym.model.services.customServices.NoteSequenceAnswerService
import com.fenreria.francisco.eargym.model.services.customServices.NoteSequenceExerciseService
import com.fenreria.francisco.eargym.model.services.customServices.NotesExerciseService
import com.fenreria.francisco.eargym.model.services.customServices.RhythmExerciseService
import com.fenreria.francisco.eargym.model.services.customServices.SequenceAnswerExercise
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.views.CalculatorActivityView
import com.fenreria.francisco.eargym.views.ComparisonActivityView
import com.fenreria.francisco.eargym.views.ConstructionActivityView
import com.fenreria.francisco.eargym.views.DefaultActivityView
import com.fenreria.francisco.eargym.views.DefaultHarmonyActivityView
import com.fenreria.francisco.eargym.views.QuestionsActivityView
import com.fenreria.francisco.eargym.views.RhythmIdentificationActivityView
import com.fenreria.francisco.eargym.views.SingingActivityView
import app.exercise.ActivityCatalog
import kotlin.reflect.KClass
import app.callbacks.AnswerService
/**
 * It's responsible of creating the AnswerService for each activity.
 */

class ServiceProvider {
    companion object {
        /**
         * Shared by every caller of the companion; it is null until getInstance builds a service,
         * and null again after destroyInstance.
         */
        private var INSTANCE: BaseActivityService? = null

        fun destroyInstance() {
            INSTANCE = null
        }

        /**
         * Returns the held service if there is one and then ignores classToInstantiate; e.g. once
         * ChordService is built, asking for CadenceService still returns the ChordService until
         * destroyInstance runs.
         */
        fun getInstance(classToInstantiate: KClass<*>) : BaseActivityService? {
            if (INSTANCE == null) {
                // Reflection needs a no-argument constructor; a class without one throws here, and
                // a class that is not a BaseActivityService fails the cast.
                INSTANCE = classToInstantiate.java.newInstance() as BaseActivityService
            }
            return INSTANCE
        }

        /**
         * Returns null for CalculatorActivityView. It throws IllegalArgumentException for any
         * screen class not listed, and for a comparison id other than 2 or 25.
         */
        fun obtainService(activity: Activity, activityId: Int): AnswerService? {

            AppLog.debug("Getting service for activity ${activity::class}")

            var classToInstantiate: KClass<*>

            // Matching compares KClass values for equality, so a subclass of one of these views
            // does not match its parent's branch and reaches the final else.
            when (activity::class) {
                DefaultActivityView::class,
                ConstructionActivityView::class -> {
                    // Ids with a dedicated service are checked first; e.g. a
                    // ConstructionActivityView with id 22 gets ChordService, and ids 8 and 15 both
                    // get NoteSequenceAnswerService.
                    classToInstantiate = when (activityId) {
                        4 -> NotesExerciseService::class
                        8 -> NoteSequenceAnswerService::class
                        12 -> SequenceAnswerExercise::class
                        15 -> NoteSequenceAnswerService::class
                        22 -> ChordService::class
                        24 -> InversionAnswerService::class
                        34 -> CadenceService::class
                        42 -> KeySignatureService::class
                        43 -> ClefRotationExercise::class
                        44 -> TransposingInstrumentService::class
                        45 -> ClefExerciseService::class
                        52 -> ClefLevelExercise::class
                        53 -> GeneratorExerciseService::class
                        54 -> ConfigurationExercise::class
                        else -> when {
                            // Remaining activities are chosen by their group
                            ActivityCatalog.isScalesActivity(activityId) -> MelodicHarmonicExerciseService::class
                            // Groups are tested in order, so an id already matched as a scales
                            // activity never reaches this check; an id in no group falls back to
                            // BaseActivityService itself.
                            ActivityCatalog.isChordsActivity(activityId) -> HarmonicTypeExercise::class
                            ActivityCatalog.isSingleNotesActivity(activityId) -> ArrayExerciseService::class
                            else -> BaseActivityService::class
                        }
                    }

                }

                ComparisonActivityView::class -> {
                    classToInstantiate = when (activityId) {
                        2 -> IntervalExercise::class
                        25 -> InversionService::class
                        else -> throw java.lang.IllegalArgumentException(activityId.toString())
                    }
                }

                SingingActivityView::class -> {
                    // Any id except 23, unknown ones included, gets the note-sequence service.
                    classToInstantiate = if (activityId == 23){
                        NextNoteExercise::class
                    } else {
                        NoteSequenceExerciseService::class
                    }
                }

                QuestionsActivityView::class -> {
                    // The id is not consulted; every questions screen gets this service.
                    classToInstantiate = IntervalAnswerService::class
                }

                DefaultHarmonyActivityView::class -> {
                    classToInstantiate = if (activityId == 33) {
                        ChordProgressionExercise::class
                    } else {
                        HarmonyExercise::class
                    }
                }

                CalculatorActivityView::class -> {
                    // Returns before getInstance, so any held service stays in place.
                    return null
                }

                RhythmIdentificationActivityView::class -> classToInstantiate = RhythmExerciseService::class
                else -> throw java.lang.IllegalArgumentException(activity::class.qualifiedName)
            }
            return getInstance(classToInstantiate)
        }
    }
}
