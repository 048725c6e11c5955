/*
 * Builds and runs step-by-step on-screen tutorials for exercise screens, using the TapTargetView
 * library. getTutorialSequence is the public entry point. It saves the info text, its colors and
 * the backup icon's visibility, picks the highlighted targets for the numeric activity ID through
 * getTapTargetSequence, and attaches a TutorialSequenceListener. As each target is dismissed, the
 * listener calls onSequenceStep, which reveals views and sets sample feedback so the next target
 * has something to point at. After the last target, onSequenceFinished hides demo views and the
 * listener puts back the saved text, color and icon visibility. Each target's id is its position
 * from 1, and onSequenceStep switches on that id.
 */
package com.fenreria.francisco.eargym.model.apis

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.GridView
import android.widget.TextView
import app.callbacks.TutorialListener
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.utils.Utilities
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import app.exercise.ActivityCatalog

/**
 * Holds no state of its own; every member lives in the companion object, so callers use
 * TutorialSequences.getTutorialSequence without an instance.
 */
class TutorialSequences {

    companion object {

        /**
         * Carries the snapshot taken in getTutorialSequence before any step changed the screen, so
         * onSequenceFinish can restore it. Here id is the exercise activity ID, not a target id.
         */
        class TutorialSequenceListener(private val activity: Activity, private val id: Int,private val  savedColor: ColorStateList, private val  savedText: CharSequence, private val  savedVisibleBackupIcon: Int)  : TapTargetSequence.Listener {

            override fun onSequenceFinish() {

                // Only hosts that implement TutorialListener are notified; other activities skip
                // this call.
                if(activity is TutorialListener){
                    activity.tutorialFinished()
                }


                // The same lookup as in getTutorialSequence is repeated here. A missing info view
                // is reported as its own analytics event, keyed by activity ID, and execution then
                // continues.
                val info = activity.findViewById<View>(R.id.info)

                if(info == null){
                    val bundle = Bundle()
                    bundle.putString("activityID", id.toString())
                    Global.firebaseAnalytics?.logEvent("TutorialException2", bundle)
                }

                // Cleanup runs before the restore below. The backup visibility set on the last
                // line therefore overrides any backup change made in onSequenceFinished, such as
                // the hide for activities without sound.
                onSequenceFinished(id, activity)
                val textView = info as TextView
                textView.setTextColor(savedColor)
                // Activity 60 does not get its saved text back; its info view is set to
                // R.string.activity_text1 instead.
                textView.setText(if(id!=60) savedText else activity.getString(R.string.activity_text1))
                activity.findViewById<View>(R.id.backup).visibility = savedVisibleBackupIcon


            }

            /**
             * Nothing is restored on cancel. Every target is built with cancelable(false) in
             * getTapTarget.
             */
            override fun onSequenceCanceled(lastTarget: TapTarget) {

            }

            /**
             * Forwards the dismissed target to the shared step handler together with the activity
             * ID. targetClicked is ignored, so the same reveal happens however the target was
             * dismissed.
             */
            override fun onSequenceStep(lastTarget: TapTarget, targetClicked: Boolean) {
                onSequenceStep(id, activity, lastTarget)

            }

        }


        /**
         * Applies visibilities pairwise by index. listOfVisibilities must be at least as long as
         * listOfViewId, or get(index) throws. Extra visibilities are ignored. Each ID must exist
         * in the current layout. Every call in this file passes one-element lists.
         */
        private fun changeViewsVisibility(activity: Activity, listOfViewId: ArrayList<Int>, listOfVisibilities: ArrayList<Int>) {


            listOfViewId.forEachIndexed{ index, viewId -> run {
                val view = activity.findViewById<View>(viewId)
                view.visibility = listOfVisibilities.get(index)
            }
            }
        }

        /**
         * Each sequence builder makes next visible before reading bounds, because next is always
         * the first target. textsIds is read by position, so it needs at least as many entries as
         * there are targets (five here). The counters run "1/5" to "5/5" and become the titles.
         */
        private fun getChordProgressionActivitySequence(activity: Activity, textsIds: ArrayList<Int>): List<TapTarget> {
            activity.findViewById<View>(R.id.next).visibility = View.VISIBLE


            return listOf(
                    getTapTarget(1, activity.findViewById<View>(R.id.next), "1/5", textsIds.get(0)),
                    getTapTarget(2, activity.findViewById<View>(R.id.repeat), "2/5", textsIds.get(1)),
                    getTapTarget(3, activity.findViewById<View>(R.id.recyclerViewHarmony), "3/5", textsIds.get(2)),
                    getTapTarget(4, activity.findViewById<View>(R.id.backup), "4/5", textsIds.get(3)),
                    getTapTarget(5, activity.findViewById<View>(R.id.info), "5/5", textsIds.get(4))
            )
        }

        /**
         * Three targets, so textsIds needs at least three entries. The recycler view takes the
         * middle slot.
         */
        private fun getAnalysisReadingActivitySequence(activity: Activity, textsIds: ArrayList<Int>): List<TapTarget> {
            activity.findViewById<View>(R.id.next).visibility = View.VISIBLE


            return listOf(
                    getTapTarget(1, activity.findViewById<View>(R.id.next), "1/3", textsIds.get(0)),
                    getTapTarget(2, activity.findViewById<View>(R.id.recyclerViewHarmony), "2/3", textsIds.get(1)),
                    getTapTarget(3, activity.findViewById<View>(R.id.info), "3/3", textsIds.get(2))
            )
        }

        /**
         * Used for activities 1, 10, 20, 24, 34 and 41. tutorialView is the third target, and
         * repeat, revealed after step 1 by onSequenceStep's default branch, is the second.
         */
        private fun getDefaultActivitySequence(activity: Activity, textsIds: ArrayList<Int>): List<TapTarget> {
            activity.findViewById<View>(R.id.next).visibility = View.VISIBLE
            
            
            return listOf(
                    getTapTarget(1, activity.findViewById<View>(R.id.next), "1/5", textsIds.get(0)),
                    getTapTarget(2, activity.findViewById<View>(R.id.repeat), "2/5", textsIds.get(1)),
                    getTapTarget(3, activity.findViewById<View>(R.id.tutorialView), "3/5", textsIds.get(2)),
                    getTapTarget(4, activity.findViewById<View>(R.id.backup), "4/5", textsIds.get(3)),
                    getTapTarget(5, activity.findViewById<View>(R.id.info), "5/5", textsIds.get(4))
            )
        }

        /**
         * The only six-target sequence, used by activity 32. play_first_note is target 3, and
         * onSequenceStep makes it visible when target 2 is dismissed.
         */
        private fun getDefaultHarmonyActivitySequence(activity: Activity, textsIds: ArrayList<Int>): List<TapTarget> {
            activity.findViewById<View>(R.id.next).visibility = View.VISIBLE
            
            
            return listOf(
                    getTapTarget(1, activity.findViewById<View>(R.id.next), "1/6", textsIds.get(0)),
                    getTapTarget(2, activity.findViewById<View>(R.id.repeat), "2/6", textsIds.get(1)),
                    getTapTarget(3, activity.findViewById<View>(R.id.play_first_note), "3/6", textsIds.get(2)),
                    getTapTarget(4, activity.findViewById<View>(R.id.recyclerViewHarmony), "4/6", textsIds.get(3)),
                    getTapTarget(5, activity.findViewById<View>(R.id.backup), "5/6", textsIds.get(4)),
                    getTapTarget(6, activity.findViewById<View>(R.id.info), "6/6", textsIds.get(5))

            )
        }

        /**
         * info appears as both target 2 and target 5. For activities 4, 12 and 22, step 1 writes
         * blue tutorial_22 text into info, so target 2 highlights that text. noteup sits at target
         * 3 and repeat at target 4, and repeat is made visible after step 3.
         */
        private fun getConstructionActivitySequence(activity: Activity, textsIds: ArrayList<Int>): List<TapTarget> {
            activity.findViewById<View>(R.id.next).visibility = View.VISIBLE
            
            
            return listOf(
                    getTapTarget(1, activity.findViewById<View>(R.id.next), "1/5", textsIds.get(0)),
                    getTapTarget(2, activity.findViewById<View>(R.id.info), "2/5", textsIds.get(1)),
                    getTapTarget(3, activity.findViewById<View>(R.id.noteup), "3/5", textsIds.get(2)),
                    getTapTarget(4, activity.findViewById<View>(R.id.repeat), "4/5", textsIds.get(3)),
                    getTapTarget(5, activity.findViewById<View>(R.id.info), "5/5", textsIds.get(4))
            )
        }

        /**
         * Used by activities 2 and 25. first and second are revealed one at a time, after steps 2
         * and 3, just before they are highlighted.
         */
        private fun getIntervalComparisonActivitySequence(activity: Activity, textsIds: ArrayList<Int>): List<TapTarget> {
            activity.findViewById<View>(R.id.next).visibility = View.VISIBLE
            
            
            return listOf(
                    getTapTarget(1, activity.findViewById<View>(R.id.next), "1/5", textsIds.get(0)),
                    getTapTarget(2, activity.findViewById<View>(R.id.repeat), "2/5", textsIds.get(1)),
                    getTapTarget(3, activity.findViewById<View>(R.id.first), "3/5", textsIds.get(2)),
                    getTapTarget(4, activity.findViewById<View>(R.id.second), "4/5", textsIds.get(3)),
                    getTapTarget(5, activity.findViewById<View>(R.id.info), "5/5", textsIds.get(4))
            )
        }

        /**
         * Used by activities 8 and 15. sb is target 3, and backup, made visible by
         * onSequenceStep's default branch after step 3, is target 4.
         */
        private fun getPianoActivitySequence(activity: Activity, textsIds: ArrayList<Int>): List<TapTarget> {
            activity.findViewById<View>(R.id.next).visibility = View.VISIBLE
            
            
            return listOf(
                    getTapTarget(1, activity.findViewById<View>(R.id.next), "1/5", textsIds.get(0)),
                    getTapTarget(2, activity.findViewById<View>(R.id.repeat), "2/5", textsIds.get(1)),
                    getTapTarget(3, activity.findViewById<View>(R.id.sb), "3/5", textsIds.get(2)),
                    getTapTarget(4, activity.findViewById<View>(R.id.backup), "4/5", textsIds.get(3)),
                    getTapTarget(5, activity.findViewById<View>(R.id.info), "5/5", textsIds.get(4))
            )
        }

        /**
         * Four targets, used by activity 45. After step 3, info gets a green correct message, so
         * the last target highlights it.
         */
        private fun getSingleNotePianoActivitySequence(activity: Activity, textsIds: ArrayList<Int>): List<TapTarget> {
            activity.findViewById<View>(R.id.next).visibility = View.VISIBLE


            return listOf(
                    getTapTarget(1, activity.findViewById<View>(R.id.next), "1/4", textsIds.get(0)),
                    getTapTarget(2, activity.findViewById<View>(R.id.repeat), "2/4", textsIds.get(1)),
                    getTapTarget(3, activity.findViewById<View>(R.id.sb), "3/4", textsIds.get(2)),
                    getTapTarget(4, activity.findViewById<View>(R.id.info), "4/4", textsIds.get(3))
            )
        }

        /**
         * Used by activities 3, 11, 21, 42, 43 and 44. Step 2 fills info with a green correct
         * result before it is highlighted as target 3.
         */
        private fun getReadingActivitySequence(activity: Activity, textsIds: ArrayList<Int>): List<TapTarget> {
            activity.findViewById<View>(R.id.next).visibility = View.VISIBLE

            return listOf(
                    getTapTarget(1, activity.findViewById<View>(R.id.next), "1/3", textsIds.get(0)),
                    getTapTarget(2, activity.findViewById<View>(R.id.tutorialView), "2/3", textsIds.get(1)),
                    getTapTarget(3, activity.findViewById<View>(R.id.info), "3/3", textsIds.get(2))
            )
        }

        /**
         * backup is hidden and is not a target in this sequence. submit takes the fourth slot
         * instead.
         */
        private fun getRhythmActivitySequence(activity: Activity, textsIds: ArrayList<Int>): List<TapTarget> {
            activity.findViewById<View>(R.id.next).visibility = View.VISIBLE
            activity.findViewById<View>(R.id.backup).visibility = View.INVISIBLE


            return listOf(
            getTapTarget(1, activity.findViewById<View>(R.id.next), "1/5", textsIds.get(0)),
                    getTapTarget(2, activity.findViewById<View>(R.id.repeat), "2/5", textsIds.get(1)),
                    getTapTarget(3, activity.findViewById<View>(R.id.tutorialView), "3/5", textsIds.get(2)),
                    getTapTarget(4, activity.findViewById<View>(R.id.submit), "4/5", textsIds.get(3)),
                    getTapTarget(5, activity.findViewById<View>(R.id.info), "5/5", textsIds.get(4))
            )
        }

        /**
         * backup is hidden here yet is target 4. For activities 5, 13 and 23, onSequenceStep's
         * default branch for target 3 makes it visible again before it is highlighted.
         */
        private fun getSingingActivitySequence(activity: Activity, textsIds: ArrayList<Int>): List<TapTarget> {
            activity.findViewById<View>(R.id.next).visibility = View.VISIBLE
            activity.findViewById<View>(R.id.backup).visibility = View.INVISIBLE


            return listOf(
                    getTapTarget(1, activity.findViewById<View>(R.id.next), "1/5", textsIds.get(0)),
                    getTapTarget(2, activity.findViewById<View>(R.id.repeat), "2/5", textsIds.get(1)),
                    getTapTarget(3, activity.findViewById<View>(R.id.timeBar), "3/5", textsIds.get(2)),
                    getTapTarget(4, activity.findViewById<View>(R.id.backup), "4/5", textsIds.get(3)),
                    getTapTarget(5, activity.findViewById<View>(R.id.info), "5/5", textsIds.get(4))
            )
        }

        /**
         * Builds a target from a screen rectangle instead of the view itself. For example, a 100
         * by 50 view at (20, 300) gives Rect(20, 300, 120, 350). A GridView instead gets a fixed
         * 250 by 150 box from its top-left corner and a target radius of 80 dp instead of 44. The
         * title is tutorial_counter formatted with the counter, such as "3/5". The id is what
         * onSequenceStep compares against.
         */
        private fun getTapTarget(id: Int, view: View, counter: String, textId: Int): TapTarget {


            var locations = intArrayOf(0, 0)
            // Fills locations in place with the view's x and y on screen. A view that has not been
            // laid out reports width and height 0, which gives an empty rectangle.
            view.getLocationOnScreen(locations)

            val rect = if(view is GridView) Rect(locations[0], locations[1], locations[0] + 250, locations[1] + 150) else Rect(locations[0], locations[1], locations[0] + view.width, locations[1] + view.height)

            return TapTarget.forBounds(
                    rect,
                    Global.resources.getString(R.string.tutorial_counter, counter),
                    Global.resources.getString(textId)
            )
                    .outerCircleColor(R.color.blue)      // Specify a color for the outer circle
                    .targetRadius(if(view is GridView) 80 else 44)                  // Specify the target radius (in dp)
                    .targetCircleColor(R.color.white)
                    .outerCircleAlpha(1f)
                    .tintTarget(true)
                    .titleTextSize(if(Utilities.isTablet()) 25 else 23)  // Specify the size of the title text (in sp)
                    .id(id)
                    .descriptionTextSize(if(Utilities.isTablet()) 18 else 15)
                    .cancelable(false)
                    .textTypeface(Global.font)



        }

        /**
         * Maps an activity ID to a layout-specific builder plus its text IDs. Each list's length
         * must match the number of entries that builder reads: three for reading and analysis,
         * four for single-note piano, six for harmony, five otherwise. Several IDs share a builder
         * and differ only in texts.
         */
        private fun getTapTargetSequence(activityID: Int, activity: Activity): List<TapTarget>{

            return when (activityID) {

                1 ->
                    getDefaultActivitySequence(activity, arrayListOf(R.string.interval_tutorial1, R.string.interval_tutorial2, R.string.interval_tutorial3, R.string.tutorial_17, R.string.tutorial_35))

                2 ->
                    getIntervalComparisonActivitySequence(activity, arrayListOf(R.string.interval_tutorial1, R.string.interval_tutorial2, R.string.tutorial_18, R.string.tutorial_19, R.string.tutorial_35))


                3 ->
                    getReadingActivitySequence(activity, arrayListOf(R.string.interval_tutorial1, R.string.interval_tutorial3, R.string.tutorial_35))


                4 ->
                    getConstructionActivitySequence(activity, arrayListOf(R.string.interval_tutorial1, R.string.tutorial_23, R.string.tutorial_24 , R.string.interval_tutorial7, R.string.tutorial_16))


                5 ->
                    getSingingActivitySequence(activity, arrayListOf(R.string.interval_tutorial1, R.string.interval_tutorial5, R.string.interval_tutorial9, R.string.interval_tutorial6, R.string.tutorial_35))


                8 ->
                    getPianoActivitySequence(activity, arrayListOf(R.string.interval_tutorial1, R.string.interval_tutorial6, R.string.intervals_playing_tutorial_piano, R.string.tutorial_17, R.string.tutorial_35))

                15 ->
                    getPianoActivitySequence(activity, arrayListOf(R.string.scale_tutorial1, R.string.scale_tutorial6, R.string.scales_playing_tutorial_piano, R.string.tutorial_17, R.string.tutorial_35))



                60 ->
                    getRhythmActivitySequence(activity, arrayListOf(R.string.rhythm_tutorial1, R.string.rhythm_tutorial2, R.string.rhythm_tutorial3, R.string.rhythm_tutorial4, R.string.tutorial_35))


                10 ->
                    getDefaultActivitySequence(activity, arrayListOf(R.string.scale_tutorial1, R.string.scale_tutorial2, R.string.scale_tutorial3, R.string.tutorial_17, R.string.tutorial_35))

                11 ->
                    getReadingActivitySequence(activity, arrayListOf(R.string.scale_tutorial1, R.string.scale_tutorial3, R.string.tutorial_35))


                12 ->
                    getConstructionActivitySequence(activity, arrayListOf(R.string.scale_tutorial1, R.string.tutorial_23, R.string.tutorial_24 , R.string.scale_tutorial7, R.string.tutorial_35))


                13 ->
                    getSingingActivitySequence(activity, arrayListOf(R.string.scale_tutorial1, R.string.scale_tutorial5, R.string.scale_tutorial8, R.string.scale_tutorial6, R.string.tutorial_35))


                20 ->
                    getDefaultActivitySequence(activity, arrayListOf(R.string.chord_tutorial1, R.string.chord_tutorial2, R.string.chord_tutorial3, R.string.tutorial_17, R.string.tutorial_35))

                21 ->
                    getReadingActivitySequence(activity, arrayListOf(R.string.chord_tutorial1, R.string.chord_tutorial3, R.string.tutorial_35))


                22 ->
                    getConstructionActivitySequence(activity, arrayListOf(R.string.chord_tutorial1, R.string.tutorial_23, R.string.tutorial_24 , R.string.chord_tutorial7, R.string.tutorial_16))


                23 ->
                    getSingingActivitySequence(activity, arrayListOf(R.string.chord_tutorial1, R.string.chord_tutorial7, R.string.chord_tutorial8, R.string.chord_tutorial9, R.string.tutorial_35))

                24 ->
                    getDefaultActivitySequence(activity, arrayListOf(R.string.chord_tutorial1, R.string.chord_tutorial2, R.string.chord_tutorial3, R.string.tutorial_17, R.string.tutorial_35))


                25 ->
                    getIntervalComparisonActivitySequence(activity, arrayListOf(R.string.chord_tutorial1, R.string.chord_tutorial2, R.string.tutorial_10, R.string.tutorial_8, R.string.tutorial_35))


                31 ->
                    getAnalysisReadingActivitySequence(activity, arrayListOf(R.string.chord_tutorial1, R.string.chord_tutorial3, R.string.tutorial_35))


                32 ->
                    getDefaultHarmonyActivitySequence(activity, arrayListOf(R.string.chord_tutorial1, R.string.chord_tutorial2, R.string.tutorial_30, R.string.chord_tutorial3, R.string.tutorial_17, R.string.tutorial_35))


                33 ->
                    getChordProgressionActivitySequence(activity, arrayListOf(R.string.prog_tutorial1, R.string.prog_tutorial2, R.string.prog_tutorial3, R.string.tutorial_17, R.string.tutorial_35))

                34 ->
                    getDefaultActivitySequence(activity, arrayListOf(R.string.cadences_tutorial1, R.string.cadences_tutorial2, R.string.cadences_tutorial3, R.string.tutorial_17, R.string.tutorial_35))

                41 ->
                    getDefaultActivitySequence(activity, arrayListOf(R.string.perfect_pitch_tutorial1, R.string.perfect_pitch_tutorial2, R.string.perfect_pitch_tutorial3, R.string.tutorial_17, R.string.tutorial_35))

                42 ->
                    getReadingActivitySequence(activity, arrayListOf(R.string.keys_tutorial1, R.string.keys_tutorial2, R.string.tutorial_35))


                43 ->
                    getReadingActivitySequence(activity, arrayListOf(R.string.perfect_pitch_tutorial1, R.string.perfect_pitch_tutorial3, R.string.tutorial_35))

                44 ->
                    getReadingActivitySequence(activity, arrayListOf(R.string.perfect_pitch_tutorial1, R.string.transposing_intruments_tutorial_text, R.string.tutorial_35))

                45 ->
                    getSingleNotePianoActivitySequence(activity, arrayListOf(R.string.perfect_pitch_tutorial1, R.string.play_note_tutorial_1, R.string.notes_playing_tutorial_piano, R.string.tutorial_35))



                else -> {
                    // Any other ID yields no targets at all.
                    listOf()
                }

            }


        }

        /**
         * The returned sequence is not started here; the caller must start it. The snapshot below
         * is taken before any step changes the screen, so this must be called before the tutorial
         * runs.
         */
        fun getTutorialSequence(activityID: Int, activity: Activity): TapTargetSequence {

            val info = activity.findViewById<View>(R.id.info)

            // A missing info view is logged with the activity ID as an analytics event, and
            // execution then continues.
            if(info == null){
                val bundle = Bundle()
                bundle.putString("activityID", activityID.toString())
                Global.firebaseAnalytics?.logEvent("TutorialException", bundle)
            }

            val textView = info as TextView
            val savedText = textView.text

            val savedColor = textView.textColors;
            // Saved so the listener can return backup to its pre-tutorial state, since several
            // builders and steps change it.
            val savedVisibleBackupIcon = activity.findViewById<View>(R.id.backup).visibility

            // Targets are computed now, so their rectangles reflect the layout at this moment, not
            // when each step shows.
            return TapTargetSequence(activity).targets(getTapTargetSequence(activityID, activity))
                    .listener(TutorialSequenceListener(activity, activityID, savedColor, savedText, savedVisibleBackupIcon))
        }

        /**
         * Undoes demo changes after the last target, with cases checked in order. For activities 2
         * and 25 it hides the two buttons revealed during steps 2 and 3.
         */
        private fun onSequenceFinished(activityID: Int, activity: Activity){

            when (activityID) {

                2, 25 ->
                {
                    changeViewsVisibility(activity, arrayListOf(R.id.first), arrayListOf(View.INVISIBLE))
                    changeViewsVisibility(activity, arrayListOf(R.id.second), arrayListOf(View.INVISIBLE))
                }
            }

            // When the catalog reports no sound, repeat and backup are hidden. The listener
            // restores backup's saved visibility right after this returns, so only the repeat
            // change lasts.
            if(!ActivityCatalog.hasSound(activityID)){
                changeViewsVisibility(activity, arrayListOf(R.id.repeat), arrayListOf(View.INVISIBLE))
                changeViewsVisibility(activity, arrayListOf(R.id.backup), arrayListOf(View.INVISIBLE))
            }

            // Runs after the sound check, so an ID that is both soundless and a construction
            // activity ends with repeat visible.
            if(ActivityCatalog.isConstructionActivity(activityID)){
                changeViewsVisibility(activity, arrayListOf(R.id.repeat), arrayListOf(View.VISIBLE))
            }


        }

        /**
         * Receives the target just dismissed and prepares the screen for the next one. The id
         * checks are independent, but an id holds one value, so at most one block runs. Id 6 has
         * no branch. For example, for activity 2, dismissing target 2 shows container and first,
         * so target 3 points at a visible button.
         */
        private fun onSequenceStep(activityID: Int, activity: Activity, target: TapTarget){

            // Target 1 is next in every sequence.
            if(target.id() == 1){
                when (activityID) {
                    // Reading-style activities show the question container first.
                    3, 11, 21, 31, 42, 43, 44 ->
                    {
                        changeViewsVisibility(activity, arrayListOf(R.id.container), arrayListOf(View.VISIBLE))


                    }
                    // Construction activities show the results area and write blue tutorial_22
                    // text into info, which is the second target of their sequence.
                    4, 12, 22 ->{
                        changeViewsVisibility(activity, arrayListOf(R.id.results_container), arrayListOf(View.VISIBLE))
                        activity.findViewById<TextView>(R.id.info).setTextColor(AppConstants.ATTR_COLOR_BLUE)
                        activity.findViewById<TextView>(R.id.info).setText(activity.getString(R.string.tutorial_22))

                    }
                    else -> {
                        // For all other IDs, repeat is shown, and it is target 2 in most
                        // sequences.
                        changeViewsVisibility(activity, arrayListOf(R.id.repeat), arrayListOf(View.VISIBLE))

                    }


                }

            }

            // Activity 32 is excluded because its container is revealed one step later, before the
            // recycler view target.
            if(target.id() == 2){
                if(activityID != 32)
                    changeViewsVisibility(activity, arrayListOf(R.id.container), arrayListOf(View.VISIBLE))

                when (activityID) {

                    // Fakes a correct answer, green text in the results area, so the info target
                    // that follows has content.
                    3, 11, 21, 31, 42, 43, 44 ->
                    {
                        changeViewsVisibility(activity, arrayListOf(R.id.results_container), arrayListOf(View.VISIBLE))

                        activity.findViewById<TextView>(R.id.info).setTextColor(AppConstants.ATTR_COLOR_GREEN)
                        activity.findViewById<TextView>(R.id.info).setText(activity.getString(R.string.correct))
                    }

                    // Reveals first just before target 3 highlights it.
                    2, 25 -> {
                        changeViewsVisibility(activity, arrayListOf(R.id.first), arrayListOf(View.VISIBLE))

                    }

                    // Clears info and shows play_first_note, the third target of the harmony
                    // sequence.
                    32 ->{

                        activity.findViewById<TextView>(R.id.info).setText("")
                        changeViewsVisibility(activity, arrayListOf(R.id.results_container), arrayListOf(View.VISIBLE))
                        changeViewsVisibility(activity, arrayListOf(R.id.play_first_note), arrayListOf(View.VISIBLE))
                    }



                }

            }

            // IDs without a case here, such as 1, 5, 8 and 60, make backup visible before target
            // 4.
            if(target.id() == 3){
                when (activityID) {

                    2, 25 ->{
                        changeViewsVisibility(activity, arrayListOf(R.id.second), arrayListOf(View.VISIBLE))
                    }
                    // Construction activities reveal repeat, which is their fourth target.
                    4, 12, 22 ->
                    {
                        changeViewsVisibility(activity, arrayListOf(R.id.repeat), arrayListOf(View.VISIBLE))

                    }

                    // Shows the container holding the recycler view, which is target 4 for
                    // activity 32.
                    32 ->
                        changeViewsVisibility(activity, arrayListOf(R.id.container), arrayListOf(View.VISIBLE))

                    // Activity 45 has only four targets, so the simulated correct answer is placed
                    // before its last target, info.
                    45 -> {
                        changeViewsVisibility(activity, arrayListOf(R.id.results_container), arrayListOf(View.VISIBLE))
                        activity.findViewById<TextView>(R.id.info).setTextColor(AppConstants.ATTR_COLOR_GREEN)
                        activity.findViewById<TextView>(R.id.info).setText(activity.getString(R.string.correct))
                    }


                    else -> changeViewsVisibility(activity, arrayListOf(R.id.backup), arrayListOf(View.VISIBLE))


                }

            }

            // Activity 32 reveals backup for its fifth target. Every other ID shows the green
            // correct result ahead of the info target.
            if(target.id() == 4){

                if(activityID == 32)
                    changeViewsVisibility(activity, arrayListOf(R.id.backup), arrayListOf(View.VISIBLE))
                else {
                    changeViewsVisibility(activity, arrayListOf(R.id.results_container), arrayListOf(View.VISIBLE))
                    activity.findViewById<TextView>(R.id.info).setTextColor(AppConstants.ATTR_COLOR_GREEN)
                    activity.findViewById<TextView>(R.id.info).setText(activity.getString(R.string.correct))
                }

            }

            // Sets the green correct text again; for activity 32 this comes just before its sixth
            // target, info.
            if(target.id() == 5) {
               activity.findViewById<TextView>(R.id.info).setTextColor(AppConstants.ATTR_COLOR_GREEN)
               activity.findViewById<TextView>(R.id.info).setText(activity.getString(R.string.correct))
            }
        }

    }
}
