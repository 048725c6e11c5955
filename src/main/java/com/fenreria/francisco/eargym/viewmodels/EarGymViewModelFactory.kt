/*
 * Supplies exercise view models to the app's activities and fragments, each built around one
 * AnswerService held by a shared factory. The obtainViewModel overloads map the exact class of the
 * calling screen to one view model type, fetch the factory through getInstance, and ask a
 * ViewModelProvider bound to that screen's store. The provider calls create only when that store
 * holds no instance of the type yet. getInstance keeps one factory in a companion field and
 * replaces it, with a freshly obtained service, when the host activity's class name differs from
 * the one recorded in currentActivity, while destroyInstance drops it so the next request builds a
 * new one.
 */
package com.fenreria.francisco.eargym.viewmodels

import android.annotation.SuppressLint
import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fenreria.francisco.eargym.model.services.ServiceProvider
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.viewmodels.answersFragmentsViewModels.AnswerButtonsViewModel
import com.fenreria.francisco.eargym.viewmodels.answersFragmentsViewModels.AnswersListViewModel
import com.fenreria.francisco.eargym.viewmodels.answersFragmentsViewModels.ChordHarmonyViewModel
import com.fenreria.francisco.eargym.viewmodels.answersFragmentsViewModels.PianoFragmentViewModel
import com.fenreria.francisco.eargym.viewmodels.answersFragmentsViewModels.NoteInputViewModel
import com.fenreria.francisco.eargym.viewmodels.answersFragmentsViewModels.ResetAnswerViewModel
import com.fenreria.francisco.eargym.viewmodels.answersFragmentsViewModels.RhythmViewModel
import com.fenreria.francisco.eargym.viewmodels.dialogsViewModels.ConfigurationDialogViewModel
import com.fenreria.francisco.eargym.viewmodels.resultFragmentsViewModels.ResultViewModel
import com.fenreria.francisco.eargym.viewmodels.resultFragmentsViewModels.RhythmResultViewModel
import com.fenreria.francisco.eargym.views.ComparisonActivityView
import com.fenreria.francisco.eargym.views.ConstructionActivityView
import com.fenreria.francisco.eargym.views.DefaultActivityView
import com.fenreria.francisco.eargym.views.DefaultHarmonyActivityView
import com.fenreria.francisco.eargym.views.QuestionsActivityView
import com.fenreria.francisco.eargym.views.RhythmIdentificationActivityView
import com.fenreria.francisco.eargym.views.SingingActivityView
import com.fenreria.francisco.eargym.views.answersFragmentViews.AnswersListFragment
import com.fenreria.francisco.eargym.views.answersFragmentViews.HarmonyAnswersListsFragmentView
import com.fenreria.francisco.eargym.views.answersFragmentViews.IntervalsComparisonAnswersFragment
import com.fenreria.francisco.eargym.views.answersFragmentViews.PianoFragment
import com.fenreria.francisco.eargym.views.answersFragmentViews.RhythmAnswersFragment
import com.fenreria.francisco.eargym.views.answersFragmentViews.SingingFragment
import com.fenreria.francisco.eargym.views.answersFragmentViews.StaffConstructionFragment
import com.fenreria.francisco.eargym.views.dialogsViews.ConfigurationDialog
import com.fenreria.francisco.eargym.views.resultsFragmentViews.AnswerResultFragmentView
import com.fenreria.francisco.eargym.views.resultsFragmentViews.RhythmAnswersResultFragment
import app.callbacks.AnswerService
import com.fenreria.francisco.eargym.viewmodels.ConstructionActivityViewModel
import com.fenreria.francisco.eargym.viewmodels.HarmonicExerciseViewModel
import com.fenreria.francisco.eargym.viewmodels.QuestionsActivityViewModel
import com.fenreria.francisco.eargym.viewmodels.RhythmIdentificationActivityViewModel
/**
 * Every view model this factory builds receives the same exerciseGenerator, so they share one
 * service. The property is a public var, so reassigning it affects only view models created
 * afterwards.
 */
class EarGymViewModelFactory (var exerciseGenerator: AnswerService?) : ViewModelProvider.NewInstanceFactory(){

    /**
     * A branch matches when the requested class is the listed class or one of its supertypes, and
     * the first matching branch in written order wins. A class with no branch throws
     * IllegalArgumentException carrying its name.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T{
        // The unchecked cast holds because the matched branch builds the listed class, which is T
        // or a subtype of it.
        @Suppress("UNCHECKED_CAST")
        return when{

            modelClass.isAssignableFrom(HarmonicExerciseViewModel::class.java) ->
            {
                // The !! throws NullPointerException when the factory was built with a null
                // service; every branch except ChordHarmonyViewModel's does this.
                HarmonicExerciseViewModel(exerciseGenerator!!) as T

            }

            modelClass.isAssignableFrom(ResultViewModel::class.java) ->
            {
                ResultViewModel(exerciseGenerator!!) as T

            }

            modelClass.isAssignableFrom(ConfigurationDialogViewModel::class.java) ->
            {
                ConfigurationDialogViewModel(exerciseGenerator!!) as T

            }

            modelClass.isAssignableFrom(AnswersListViewModel::class.java) ->
            {
                AnswersListViewModel(exerciseGenerator!!) as T

            }


            modelClass.isAssignableFrom(SingleNotePlaybackViewModel::class.java) ->
            {
                SingleNotePlaybackViewModel(exerciseGenerator!!) as T

            }

            modelClass.isAssignableFrom(AnswerButtonsViewModel::class.java) ->
            {
                AnswerButtonsViewModel(exerciseGenerator!!) as T

            }

            modelClass.isAssignableFrom(QuestionsActivityViewModel::class.java) ->
            {
                QuestionsActivityViewModel(exerciseGenerator!!) as T

            }

            modelClass.isAssignableFrom(PianoFragmentViewModel::class.java) ->
            {
                PianoFragmentViewModel(exerciseGenerator!!) as T

            }

            modelClass.isAssignableFrom(ConstructionActivityViewModel::class.java) ->
            {
                ConstructionActivityViewModel(exerciseGenerator!!) as T

            }

            modelClass.isAssignableFrom(NoteInputViewModel::class.java) ->
            {
                NoteInputViewModel(exerciseGenerator!!) as T

            }

            modelClass.isAssignableFrom(MelodicExerciseViewModel::class.java) ->
            {
                MelodicExerciseViewModel(exerciseGenerator!!) as T

            }


            modelClass.isAssignableFrom(ResetAnswerViewModel::class.java) ->
            {
                ResetAnswerViewModel(exerciseGenerator!!) as T

            }

            modelClass.isAssignableFrom(DelayedPlaybackViewModel::class.java) ->
            {
                DelayedPlaybackViewModel(exerciseGenerator!!) as T

            }


            modelClass.isAssignableFrom(ChordHarmonyViewModel::class.java) ->
            {
                // Unlike the other branches, the service is passed without a null check, so a null
                // service reaches this constructor as is.
                ChordHarmonyViewModel(exerciseGenerator) as T

            }

            modelClass.isAssignableFrom(RhythmResultViewModel::class.java) ->
            {
                RhythmResultViewModel(exerciseGenerator!!) as T

            }

            modelClass.isAssignableFrom(RhythmViewModel::class.java) ->
            {
                RhythmViewModel(exerciseGenerator!!) as T

            }
            modelClass.isAssignableFrom(RhythmIdentificationActivityViewModel::class.java) ->
            {
                RhythmIdentificationActivityViewModel(exerciseGenerator!!) as T

            }


            else -> throw (IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}"))
        }

    }



    companion object {



        @SuppressLint("StaticFieldLeak")
        @Volatile private var INSTANCE: EarGymViewModelFactory? = null

        /**
         * Holds the localClassName of the activity the current factory was built for, and
         * getInstance compares against it to decide whether to rebuild. Being public, an outside
         * write changes that decision.
         */
        var currentActivity: String? = null



        // The shared factory is rebuilt whenever the hosting activity changes
        private fun getInstance(activity: Activity, activityId: Int): ViewModelProvider.Factory?
        {
            AppLog.debug("Current activity <$currentActivity> new activity <$activity>")
            // Only the class name is compared, so activityId matters only when a new factory is
            // built. For example, a factory built for DefaultActivityView is reused on its next
            // request even with another activityId, while a request from ComparisonActivityView
            // replaces it.
            if (INSTANCE == null || currentActivity != activity.localClassName)
            {
                synchronized(EarGymViewModelFactory::class.java)
                {
                    // The test is repeated under the lock because another thread may have rebuilt
                    // the factory between the first check and taking the lock; without it both
                    // threads could build and obtain a service.
                    if (INSTANCE == null || currentActivity != activity.localClassName)
                    {
                        INSTANCE = EarGymViewModelFactory(
                            ServiceProvider.obtainService(activity, activityId))
                        // Recorded after the new factory is stored, so a thread that sees the new
                        // name on the fast path also finds the factory built for it.
                        currentActivity = activity.localClassName
                    }
                }
            }
            // Callers apply !! to this result, so a null here surfaces as NullPointerException in
            // obtainViewModel.
            return INSTANCE
        }

        fun destroyInstance()
        {
            // currentActivity is left unchanged; the null field alone makes the next getInstance
            // build a fresh factory. View models already held in a store keep the service they
            // were built with.
            INSTANCE = null
        }

        /**
         * fragment.activity!! throws when the fragment is not attached to an activity. The
         * provider uses the fragment's own store, so each fragment instance gets its own view
         * model, and create runs only on the first get for that type in that store.
         */
        fun obtainViewModel(fragment: Fragment, activityId: Int): ViewModel
        {
            return when (fragment::class)
            {
                // Matching on fragment::class is exact equality, so a subclass of a listed
                // fragment falls to else and throws. Each target view model also needs a branch in
                // create, or the get call throws there.
                AnswersListFragment::class ->
                    ViewModelProvider(fragment.viewModelStore, getInstance(fragment.activity!!, activityId)!!)
                        .get(AnswersListViewModel::class.java)
                PianoFragment::class ->
                    ViewModelProvider(fragment.viewModelStore, getInstance(fragment.activity!!, activityId)!!)
                        .get(PianoFragmentViewModel::class.java)
                ConfigurationDialog::class ->
                    ViewModelProvider(fragment.viewModelStore, getInstance(fragment.activity!!, activityId)!!)
                        .get(ConfigurationDialogViewModel::class.java)
                AnswerResultFragmentView::class ->
                    ViewModelProvider(fragment.viewModelStore, getInstance(fragment.activity!!, activityId)!!)
                        .get(ResultViewModel::class.java)


                // Fragment and view model names do not pair by name; this table is the only link,
                // for example StaffConstructionFragment is served by NoteInputViewModel.
                StaffConstructionFragment::class ->
                    ViewModelProvider(fragment.viewModelStore, getInstance(fragment.activity!!, activityId)!!)
                        .get(NoteInputViewModel::class.java)
                IntervalsComparisonAnswersFragment::class ->
                    ViewModelProvider(fragment.viewModelStore, getInstance(fragment.activity!!, activityId)!!)
                        .get(AnswerButtonsViewModel::class.java)
                SingingFragment::class ->
                    ViewModelProvider(fragment.viewModelStore, getInstance(fragment.activity!!, activityId)!!)
                        .get(ResetAnswerViewModel::class.java)
                HarmonyAnswersListsFragmentView::class ->
                    ViewModelProvider(fragment.viewModelStore, getInstance(fragment.activity!!, activityId)!!)
                        .get(ChordHarmonyViewModel::class.java)
                RhythmAnswersResultFragment::class ->
                    ViewModelProvider(fragment.viewModelStore, getInstance(fragment.activity!!, activityId)!!)
                        .get(RhythmResultViewModel::class.java)
                RhythmAnswersFragment::class ->
                    ViewModelProvider(fragment.viewModelStore, getInstance(fragment.activity!!, activityId)!!)
                        .get(RhythmViewModel::class.java)



                else -> throw IllegalArgumentException()
            }


        }

        /**
         * Activity-level view models live in the activity's store, separate from the
         * fragment-level ones above, so a fragment obtaining its view model through the other
         * overload never receives one of these.
         */
        fun obtainViewModel(activity: FragmentActivity, activityId: Int): ViewModel
        {
            // As with fragments, only the exact listed activity classes match; the passed activity
            // is also the host checked by getInstance, so a request from a new activity class
            // rebuilds the factory before the view model is fetched.
            return when (activity::class)
            {
                DefaultActivityView::class ->
                    ViewModelProvider(activity.viewModelStore, getInstance(activity, activityId)!!)
                        .get(HarmonicExerciseViewModel::class.java)
                // Some activities share no name with their view model, for example
                // DefaultHarmonyActivityView is served by DelayedPlaybackViewModel, whose create
                // branch requires a non-null service.
                DefaultHarmonyActivityView::class ->
                    ViewModelProvider(activity.viewModelStore, getInstance(activity, activityId)!!)
                        .get(DelayedPlaybackViewModel::class.java)
                ComparisonActivityView::class ->
                    ViewModelProvider(activity.viewModelStore, getInstance(activity, activityId)!!)
                        .get(SingleNotePlaybackViewModel::class.java)
                ConstructionActivityView::class ->
                    ViewModelProvider(activity.viewModelStore, getInstance(activity, activityId)!!)
                        .get(ConstructionActivityViewModel::class.java)
                SingingActivityView::class ->
                    ViewModelProvider(activity.viewModelStore, getInstance(activity, activityId)!!)
                        .get(MelodicExerciseViewModel::class.java)
                QuestionsActivityView::class ->
                    ViewModelProvider(activity.viewModelStore, getInstance(activity, activityId)!!)
                        .get(QuestionsActivityViewModel::class.java)
                RhythmIdentificationActivityView::class ->
                    ViewModelProvider(activity.viewModelStore, getInstance(activity, activityId)!!)
                        .get(RhythmIdentificationActivityViewModel::class.java)



                else -> throw IllegalArgumentException()
            }
        }
    }
}
