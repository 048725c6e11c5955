/*
 * Turns the user's button presses into a list of notes for a note-entry answer, seeded from the
 * expected answer that onCreate receives. Each note is a one-element list whose string holds a
 * letter, an optional accidental, a "/" and an octave, such as "c#/4"; only the last note is ever
 * moved, respelled, added or removed. Every edit is gated by isEnabled and sends the whole list
 * back through service.setUserConstructedData. The user-answer stream clears isEnabled once the
 * answer is correct or no tries remain, and submit hands the list to service.verifyUserAnswer.
 */
package com.fenreria.francisco.eargym.viewmodels.answersFragmentsViewModels

import androidx.lifecycle.ViewModel
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import app.exercise.ActivityCatalog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import answers.Answer
import app.callbacks.AnswerService
/**
 * onCreate must run before editing: until the expected answer arrives, notes is empty and maxSize
 * is 0, so every edit is ignored.
 */
class NoteInputViewModel(var service: AnswerService) : ViewModel() {

    var notes = ArrayList<ArrayList<String>>()
    private val disposables = ArrayList<Disposable>()
    private var maxSize: Int = 0
    private var activityId: Int = -1
    private var isEnabled = true

    /**
     * Keeps the letter and everything from "/" on, replacing any old accidental:
     * addAccidental("c#/4", "b") gives "cb/4". The note must contain "/", or substring(-1) throws.
     */
    private fun addAccidental(note: String, accidental: String): String =
        note[0] + accidental + note.substring(note.indexOf("/"))

    // Marks the last note natural when it shares the first note's letter and the first note has an accidental
    private fun adjustAccidental(notes: ArrayList<ArrayList<String>>): ArrayList<ArrayList<String>> {
        // Example: first "f#/4", last "f/5" gives "fn/5"; with last "g#/4" the accidental is
        // cleared, giving "g/4".
        if (Utilities.extractAccidental(notes[0][0]) != ""
            && notes[notes.size-1][0][0] == notes[0][0][0]) {
            notes[notes.size-1][0] = addAccidental(notes[notes.size-1][0], "n")
        } else {
            notes[notes.size-1][0] = addAccidental(notes[notes.size-1][0], "")
        }
        return notes
    }

    // Moves the note letter one step up or down, changing octave between b and c
    private fun getNext(note: String, up: Boolean): String {
        // Range is c in octave 2 up to b in octave 5; at either end the note comes back unchanged.
        if (!up && note[0] == 'c' && note[note.length-1] == '2') return note
        if (up && note[0] == 'b' && note[note.length-1] == '5') return note

        val newNote: String
        // Away from c and b the accidental and octave stay as they are: "e#/4" up gives "f#/4",
        // and "g/3" up gives "a/3".
        when(note[0]) {
            'c' -> {
                // Only c going down and b going up cross an octave, so only they go through
                // Utilities.dropOctave or Utilities.raiseOctave.
                if (!up) {
                    newNote = ('b'.toString() + Utilities.dropOctave(note).substring(1))
                } else {
                    newNote = (('c' + 1).toString() + note.substring(1))
                }
            }
            'd' ->
                if (!up) {
                    newNote = ('c'.toString() + note.substring(1))
                } else {
                    newNote = (('d' + 1).toString() + note.substring(1))
                }
            'e' ->
                if (!up) {
                    newNote = (('e' - 1).toString() + note.substring(1))
                } else {
                    newNote = (('e' + 1).toString() + note.substring(1))
                }
            'f' ->
                if (up) {
                    newNote = (('f' + 1).toString() + note.substring(1))
                } else {
                    newNote = (('f' - 1).toString() + note.substring(1))
                }
            'g' ->
                if (up) {
                    newNote = (('a').toString() + note.substring(1))
                } else {
                    newNote = (('g' - 1).toString() + note.substring(1))
                }
            'a' ->
                if (up) {
                    newNote = (('b').toString() + note.substring(1))
                } else {
                    newNote = (('g').toString() + note.substring(1))
                }
            'b' ->
                if (up) {
                    newNote = (('c').toString() + Utilities.raiseOctave(note).substring(1))
                } else {
                    newNote = (('a').toString() + note.substring(1))
                }
            else -> throw IllegalArgumentException()
        }
        return newNote
    }

    /**
     * Each accidental button toggles: pressing the accidental the last note already has removes
     * it, and any other accidental replaces it.
     */
    fun doubleFlatSelected() {
        if (isEnabled && notes.isNotEmpty()) {
            val lastNote = notes[notes.size-1][0]
            // Example: "e##/4" becomes "e/4", while "e#/4" becomes "ebb/4".
            val accidental = if (Utilities.extractAccidental(lastNote) == "bb") "" else "bb"
            notes[notes.size-1][0] = addAccidental(notes[notes.size-1][0], accidental)
            service.setUserConstructedData(notes)
        }
    }

    fun doubleSharpSelected() {
        if (isEnabled && notes.isNotEmpty()) {
            val lastNote = notes[notes.size-1][0]
            val accidental = if (Utilities.extractAccidental(lastNote) == "##") "" else "##"
            notes[notes.size-1][0] = addAccidental(notes[notes.size-1][0], accidental)
            service.setUserConstructedData(notes)
        }
    }

    fun flatSelected() {
        if (isEnabled && notes.isNotEmpty()) {
            val lastNote = notes[notes.size-1][0]
            val accidental = if (Utilities.extractAccidental(lastNote) == "b") "" else "b"
            notes[notes.size-1][0] = addAccidental(notes[notes.size-1][0], accidental)
            service.setUserConstructedData(notes)
        }
    }

    /**
     * A chords activity adds the letter above the last note, so "c/4" is followed by "d/4";
     * otherwise the last note is copied. The list never grows past maxSize.
     */
    fun noteAdd() {
        if (isEnabled && notes.isNotEmpty() && notes.size < maxSize) {
            val note = notes.last()[0]
            val newNote =
                if (ActivityCatalog.isChordsActivity(activityId)) arrayListOf(getNext(note, true))
                else arrayListOf(note)
            notes.add(newNote)
            service.setUserConstructedData(notes)
        }
    }

    fun noteDown() {
        if (isEnabled && notes.isNotEmpty()) {
            if (ActivityCatalog.isChordsActivity(activityId)) {
                // In chords activities the first note stays fixed, and the last note can go down
                // only while its Utilities.getID value is above that of the note before it.
                if (notes.size <= 1) return

                val newId = Utilities.getID(notes[notes.size - 1][0], true)
                val previousId = Utilities.getID(notes[notes.size - 2][0], true)

                if (newId <= previousId) return
            }

            notes[notes.size - 1][0] = getNext(notes[notes.size - 1][0], false)
            // Every move also rewrites the last note's accidental through adjustAccidental.
            notes = adjustAccidental(notes)
            service.setUserConstructedData(notes)
        }
    }

    fun noteRemove() {
        // At least one note always remains.
        if (isEnabled && notes.size > 1) {
            notes.removeAt(notes.size - 1)
            service.setUserConstructedData(notes)
        }
    }

    fun noteUp() {
        if (isEnabled && notes.isNotEmpty()) {
            // Chords activities never move the first note.
            if (ActivityCatalog.isChordsActivity(activityId) && notes.size <= 1) return

            notes[notes.size - 1][0] = getNext(notes[notes.size - 1][0], true)
            notes = adjustAccidental(notes)
            service.setUserConstructedData(notes)
        }
    }

    /**
     * Each expected answer restarts the input: the list is cleared and edits are enabled again.
     */
    fun onCreate(activityId: Int) {
        this.activityId = activityId

        disposables.add(service.getExpectedAnswerData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { d ->
                notes.clear()
                isEnabled = true
                if (d.firstVexFlowArrayNotes != null) {
                    // A chords activity takes its size limit from the first inner array, while any
                    // other activity takes it from the outer array.
                    val tmp = if (ActivityCatalog.isChordsActivity(activityId)) d.firstVexFlowArrayNotes!![0]
                    else d.firstVexFlowArrayNotes!!
                    maxSize = tmp.size
                    notes.add(arrayListOf(d.firstVexFlowArrayNotes!![0][0]))
                    // Activity 4 starts with two copies of the first expected note and then
                    // respells the second through adjustAccidental.
                    if (activityId == 4) {
                        notes.add(arrayListOf(d.firstVexFlowArrayNotes!![0][0]))
                        notes = adjustAccidental(notes)
                    }

                    service.setUserConstructedData(notes)
                }
            })

        disposables.add(service.getUserAnswerData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // After this, every edit and submit is ignored until the next expected answer
                // arrives.
                if (it.isUserAnswerCorrect
                    || it.triesRemaining == 0
                ) isEnabled = false

            })
    }

    /**
     * Disposes both subscriptions made in onCreate.
     */
    fun onDestroy() {
        AppLog.info("Disposing listeners")
        disposables.forEach { it.dispose() }
    }

    fun sharpSelected() {
        if (isEnabled && notes.isNotEmpty()) {
            val lastNote = notes[notes.size-1][0]
            val accidental = if (Utilities.extractAccidental(lastNote) == "#") "" else "#"
            notes[notes.size-1][0] = addAccidental(notes[notes.size-1][0], accidental)
            service.setUserConstructedData(notes)
        }
    }

    fun submit() {
        if (isEnabled && notes.isNotEmpty()) {
            AppLog.debug("Submitting array <$notes>")
            // No listener is passed, so the result of the check reaches this class only through
            // getUserAnswerData.
            service.verifyUserAnswer(Answer(notes), null)
        }
    }

    fun tripleFlatSelected() {
        if (isEnabled && notes.isNotEmpty()) {
            val lastNote = notes[notes.size-1][0]
            val accidental = if (Utilities.extractAccidental(lastNote) == "bbb") "" else "bbb"
            notes[notes.size-1][0] = addAccidental(notes[notes.size-1][0], accidental)
            service.setUserConstructedData(notes)
        }
    }

    fun tripleSharpSelected() {
        if (isEnabled && notes.isNotEmpty()) {
            val lastNote = notes[notes.size-1][0]
            val accidental = if (Utilities.extractAccidental(lastNote) == "###") "" else "###"
            notes[notes.size-1][0] = addAccidental(notes[notes.size-1][0], accidental)
            service.setUserConstructedData(notes)
        }
    }
}
