/*
 * Draws a rhythm exercise staff as rows of measures and keeps the list of rhythm entries entered
 * so far, each shown as a text glyph from the music font. insertRhythm checks a symbol and
 * snapshots the list, then appends a note, dots the last note or adds a slur. addNote and addDot
 * merge neighbouring eighths and sixteenths, or roll the list back when a measure would overflow.
 * Every onDraw recomputes the scale factor relation and the right edge; redrawAllNotes then draws
 * the measures, which set notesStartX and the text paint, and replays each entry through addNote
 * to lay it out and draw it. setTimeSignature must be called before any note is inserted, since
 * isMaxReached and addNote read the lateinit time signature.
 */
package com.fenreria.francisco.eargym.customViews

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import app.exercise.MusicTheoryData
import app.exercise.MusicTheoryData.RhythmNote
import app.exercise.MusicTheoryData.TimeSignature
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.utils.AppLog
import kotlin.math.sqrt

class RhythmStaffView : View {

    /**
     * Entries in insertion order, one per glyph; combined symbols such as n or m stand for several
     * notes, and slurs are stored as U entries with value and beats of 0.
     */
    private val currentNotes: ArrayList<RhythmNote> = arrayListOf()
    /**
     * Copy of currentNotes taken by insertRhythm before each change; addNote and addDot restore
     * from it when the new entry would overflow a measure.
     */
    private var currentBackup: ArrayList<RhythmNote> = arrayListOf()
    /**
     * X of the last note placed after the first one of its row, set by addNote.
     */
    private var lastX = 0f
    /**
     * Left edge that addSlurToLastNote measures the slur offset from; set to notesStartX for a
     * row's first note, and to lastX only when a note follows a slur.
     */
    private var lastXBeforeRedraw = 0f
    /**
     * Unscaled row Y (230 per measure row) of the last placed note; the slur glyph is drawn 20
     * below it.
     */
    private var lastY = 0f
    /**
     * Left x where notes begin, rewritten by drawTimeSignature each time a measure is drawn.
     */
    private var notesStartX = 0f
    /**
     * Right x of the measure lines, recomputed in onDraw from the view width.
     */
    private var notesEndX = 0f
    /**
     * Scale factor computed in onDraw; most y values, bar offsets and text sizes are multiplied by
     * it.
     */
    private var relation = 1f
    /**
     * Copy of the list as rebuilt by the last redrawAllNotes.
     */
    private var lastDrawNotes = arrayListOf<RhythmNote>()
    /**
     * Number of measure rows; sets how many rows are drawn, the limit in isMaxReached and the
     * height in onMeasure.
     */
    private var currentMeasureCount = 2

    /**
     * Set only by setTimeSignature; reading it earlier throws
     * UninitializedPropertyAccessException, which drawMeasures checks for.
     */
    private lateinit var currentTimeSignature: TimeSignature
    var paint = Paint()
    /**
     * Drawing target: the bitmap canvas between passes, swapped for the pass's canvas inside
     * onDraw. Every method using canvas!! throws while it is null.
     */
    var canvas: Canvas? = null
    /**
     * Created once by the first insertRhythm at the view's size at that moment, and never resized
     * afterwards.
     */
    private var bitmap: Bitmap? = null

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
    }

    private fun init() {
        // Renders the view through a software layer instead of hardware acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        AppLog.debug("Initializing rhythm staff")
        // Base stroke paint; drawMeasure and drawTimeSignature later change its style, width, text
        // size and typeface in place.
        paint = Paint().apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = 2f
            isAntiAlias = true
        }
    }

    fun getScreenHeight(): Int {
        // Reads the whole display height from the system resources, not this view's height; onDraw
        // uses half of it for the scale.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    fun setMeasureCount(currentMeasureCount: Int) {
        // Only stores the count; it takes effect at the next measure and draw passes, as nothing
        // here requests a layout.
        this.currentMeasureCount = currentMeasureCount
    }

    // Method to insert a given rhythm into the measures
    // Returns true if the notes changed with the insertion, false otherwise (i.e., last measure is filled)
    fun insertRhythm(rhythm: String): Boolean {

        // Bitmap.createBitmap rejects a zero width or height, so the view must be laid out before
        // the first insertRhythm.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            canvas = Canvas(bitmap!!)
        }

        // If the max is reached, return false
        if (isMaxReached()) {
            return false
        }

        // Max is not reached, add the rhythm

        // Check first if the rhythm is a rest or note or other control char
        if (rhythm == "." || rhythm == "U" || MusicTheoryData.rhythmNotesMap.containsKey(rhythm)) {
            // The list is copied into currentBackup before any change, so addNote and addDot can
            // roll back to it and the return value can compare against it.
            AppLog.info("Inserting $rhythm")
            // Check if the rhythm is a dot
            currentBackup = ArrayList(currentNotes)
            if (rhythm == ".") {
                // A dot needs a previous entry to modify.
                if (currentNotes.isEmpty()) {
                    return false
                }
                // False when the last entry has no dotted form, or when the dotted form overflows
                // a measure, in which case addDot has already restored the backup.
                var result = addDot()
                AppLog.info("Dot added ${currentNotes[currentNotes.size - 1]}")
                if (!result) {
                    return false
                }

            } else if (rhythm == "U") {
                // If the rhythm is a slur
                addSlurToLastNote(true)

            } else {
                // If the rhythm is a note or rest
                val note = getNote(rhythm)
                // With isDraw and scaleForM false, an entry in the first row is only added to the
                // list and drawn by the next onDraw; the measure-change recursion may draw on the
                // bitmap canvas.
                addNote(currentNotes, note, 230f, canvas!!, true, false, false)
            }

            // Schedules onDraw, which rebuilds and draws the whole staff.
            invalidate()

            // Compares membership both ways, so the result is true only when either list holds an
            // entry missing from the other; an unchanged list, including one that was rolled back,
            // gives false.
            return !(currentBackup.containsAll(currentNotes) && currentNotes.containsAll(
                currentBackup
            ))
        }

        // Unknown symbols are ignored.
        return false

    }

    /**
     * Builds a new RhythmNote from the map entry; the !! throws for a symbol missing from
     * rhythmNotesMap, including the combined symbols requested by addNote, addDot and
     * removeLastRhythm.
     */
    private fun getNote(note: String): RhythmNote {
        return RhythmNote(
            MusicTheoryData.rhythmNotesMap[note]!!.value,
            MusicTheoryData.rhythmNotesMap[note]!!.beats,
            MusicTheoryData.rhythmNotesMap[note]!!.textSymbol
        )
    }

    /**
     * Places one entry after those in currentNotes. It handles a row's first entry at once, then
     * walks the earlier entries to find x and detect a full measure, recursing into the next row
     * with the remaining entries. It rejects overflow, merges with the previous entry where
     * allowed, and otherwise records the entry and may draw it. New entries always go to
     * this.currentNotes, while the parameter may be a copy holding only the current row. Y is the
     * unscaled row position, drawn at (Y + 8) * relation.
     */
    private fun addNote(
        currentNotes: ArrayList<RhythmNote>,
        note: RhythmNote,
        Y: Float,
        canvas: Canvas,
        redraw: Boolean,
        isDraw: Boolean,
        scaleForM: Boolean
    ) {

        AppLog.debug("CurrentNotes: $currentNotes Note: $note")

        // Calculate the current beats value from addition of the note values
        var currentBeatsValue = 0f

        // If it is the first note in the measure, place it at the beginning of the measure
        if (currentNotes.isEmpty()) {
            // isDraw false is the insert path: the entry is recorded only, and onDraw draws it.
            if (!isDraw) {
                this.lastXBeforeRedraw = this.notesStartX
                this.lastY = Y
                this.currentNotes.add(note)

                invalidate()
            } else {

                // The first entry of a row sits at the row's left edge.
                val notePosition = notesStartX

                AppLog.debug("Drawing text: ${note.textSymbol} notePosition: $notePosition y: ${(Y + 8) * relation} paint: $paint")

                canvas.drawText(
                    note.textSymbol,
                    notePosition,
                    (Y + 8) * relation,
                    paint
                )
                // A slur added after this note is measured from the row start.
                this.lastXBeforeRedraw = this.notesStartX
                this.lastY = Y

                this.currentNotes.add(note)
            }
            return
        }

        var notePosition = notesStartX

        // Accumulate the note values until the current note is reached, advancing the x position
        // by the rest of the measure width divided by the beats of each note
        for (item in currentNotes) {
            // Slur entries have beats 0, so skipping them avoids dividing by zero, and they add no
            // width or value.
            if (item.textSymbol == "U") {
                continue
            }

            // Calculate the space for each note according to the time signature
            val currentMeasureEndX = this.notesEndX

            // E.g. with notesStartX 130 and notesEndX 1030 the usable width is 870; an item with
            // beats 4 gives space 217.5, and a quarterNoteBeatsCount of 4 makes the factor 1,
            // moving x 217.5 right.
            var space = (currentMeasureEndX - 30f - this.notesStartX) / item.beats

            notePosition += space * (4f / currentTimeSignature.quarterNoteBeatsCount)

            // Check if it is a rest
            if (isRest(note)) {
                // When the entry being placed is a rest, each earlier entry shifts it 2 px
                // further.
                notePosition += 2f
            }

            currentBeatsValue += item.value

            // Check if it needs to change measure
            if (currentBeatsValue == currentTimeSignature.quarterNoteBeatsCount) {
                // Exact float equality with the count. Once a measure is full, the entries after
                // this item belong to later rows, so layout restarts from those alone, 230 lower.
                AppLog.debug("Changing measure")
                // Create a sublist of currentNotes with the rest of the notes to pass as param

                val list = currentNotes.subList(
                    currentNotes.indexOf(item) + 1,
                    currentNotes.size
                )

                // A copy detaches the remaining entries: a subList view would fail with
                // ConcurrentModificationException once the recursive call appends to
                // this.currentNotes, and a rollback there clears only this copy.
                val currentNotesList = list.toList()

                // Passes isDraw true, so a note that begins a new row is drawn at once on whatever
                // canvas is current.
                addNote(
                    ArrayList(currentNotesList),
                    note,
                    Y + 230f,
                    canvas,
                    true,
                    true,
                    scaleForM
                )
                return
            }

            // Check, taking into account the quarter beats, if the note beat value  plus the
            // current beats value is more than the current time signature
            if (item == currentNotes.last() && currentBeatsValue + note.value > currentTimeSignature.quarterNoteBeatsCount) {
                // If it is, do not add the note
                AppLog.debug("Adding the note would overload the measure. Note beat value: ${note.value} CurrentBeatsValue: $currentBeatsValue currentTimeSignature.beats: ${currentTimeSignature.quarterNoteBeatsCount} ${currentNotes.indexOf(item)}")
                // When the list passed in is this.currentNotes (top-level calls from insertRhythm
                // and redrawAllNotes), the field is reset to currentBackup; in a measure-change
                // call only the copy is cleared. Either way the new note is not added.
                currentNotes.clear()
                currentNotes.addAll(currentBackup)
                invalidate()
                return
            }
        }

        // If the previous note is a 16th and the current note is not a 16th note, add
        // 14 pxs more to the note position
        if (currentNotes.size > 0 && isSixteenthNote(currentNotes.last()) && !isSixteenthNote(note)) {
            notePosition += 14f
        }

        // If previous note was 8th triole, add 14 pxs more to the note position
        if (currentNotes.size > 0 && isEighthTrioleNote(currentNotes.last())) {
            notePosition += 14f
        }

        // If previous note was a 16th rest, add 14 pxs more to the note position
        if (currentNotes.size > 0 && isSixteenthNoteRest(currentNotes.last())) {
            notePosition += 14f
        }

        // Merging is skipped for the 2/8, 3/8, 6/8 and 9/8 signatures. Each merge replaces the
        // previous entry with a combined glyph and returns before the new note is drawn or
        // recorded alone, so the next onDraw shows the combined form.
        if (currentNotes.size > 0 && !(this.isCompoundTimeSignature())) {
            if (isEightNote(note) && isEightNote(
                    currentNotes[currentNotes.size - 1]
                )
            ) {
                // e followed by e becomes n.
                this.currentNotes.remove(currentNotes[currentNotes.size - 1])
                val mergedNote = getNote("n")
                this.currentNotes.add(mergedNote)
                invalidate()
                return
            }


            // s after s becomes N, except when the entry before them is e: then e, s, s collapse
            // into the single entry m.
            if (isSixteenthNote(note) && isSixteenthNote(currentNotes[currentNotes.size - 1])) {
                if ((currentNotes.size >= 2) && isEightNote(currentNotes[currentNotes.size - 2])) {
                    // After this removal the list is one shorter, so size - 1 then points at the
                    // trailing s.
                    this.currentNotes.remove(currentNotes[currentNotes.size - 2])
                    this.currentNotes.remove(currentNotes[currentNotes.size - 1])

                    val mergedNote = getNote("m")
                    this.currentNotes.add(mergedNote)
                    invalidate()
                    return
                }

                this.currentNotes.remove(currentNotes[currentNotes.size - 1])
                val mergedNote = getNote("N")
                this.currentNotes.add(mergedNote)
                invalidate()
                return
            }


            // i followed by s becomes o.
            if (isDottedEightNote(currentNotes[currentNotes.size - 1]) && isSixteenthNote(note)) {
                this.currentNotes.remove(currentNotes[currentNotes.size - 1])
                val mergedNote = getNote("o")
                this.currentNotes.add(mergedNote)
                invalidate()
                return
            }


            // s followed by i becomes O.
            if (isSixteenthNote(currentNotes[currentNotes.size - 1]) && isDottedEightNote(note)) {
                this.currentNotes.remove(currentNotes[currentNotes.size - 1])
                val mergedNote = getNote("O")
                this.currentNotes.add(mergedNote)
                invalidate()
                return
            }

            // N followed by e becomes M; removeLastRhythm splits M back into s, s.
            if (isDoubleSixteenthNote(currentNotes[currentNotes.size - 1]) && isEightNote(note)) {
                this.currentNotes.remove(currentNotes[currentNotes.size - 1])
                val mergedNote = getNote("M")
                this.currentNotes.add(mergedNote)
                invalidate()
                return
            }
        }

        // Only redrawAllNotes passes scaleForM true, so entries after a row's first are drawn only
        // during onDraw.
        if (scaleForM) {
            // Draw the note
            canvas.drawText(note.textSymbol, notePosition, (Y + 8) * relation, paint)
        }

        // lastX feeds slur placement below and getScaleForSlur.
        this.lastX = notePosition
        this.lastY = Y

        // Recorded on the field even when the currentNotes parameter is a row copy.
        this.currentNotes.add(note)

        AppLog.debug("Drawing text: ${note.textSymbol} notePosition: $notePosition y: ${(Y + 8) * relation} paint: $paint lastY: ${this.lastY}")
        AppLog.debug("Redraw?: $redraw currentNotes: $currentNotes")
        // If the previous note was a slur, remember the note position and redraw
        if (redraw
            && (currentNotes.size > 1 && isSlur(currentNotes[currentNotes.size - 2]))
        ) {
            // Makes the next slur start from this note's x.
            this.lastXBeforeRedraw = this.lastX
            invalidate()
        }
    }


    /**
     * Draws a slur glyph after the last entry and, when redraw is true, records it as a U entry
     * with value and beats 0. Nothing happens for an empty list or a trailing rest. The offset
     * from lastXBeforeRedraw follows the width of the last glyph: e.g. 65 for n, so with relation
     * 0.865 and an anchor of 130 the slur lands near 186.2.
     */
    private fun addSlurToLastNote(redraw: Boolean) {
        if (currentNotes.isEmpty() || isRest(currentNotes.last())) {
            return
        }
        var slurSpacing = 0
        if (isDoubleEightNote(currentNotes.last())) {
            slurSpacing = 65
        } else if (isDoubleSixteenthNote(currentNotes.last())) {
            slurSpacing = 55
        } else if (isQuadrupleSixteenthNote(currentNotes.last())) {
            slurSpacing = 105
        } else if (isQuadrupleEighthNote(currentNotes.last())) {
            slurSpacing = 165
        } else if (isDoubleSixteenthEighthNote(currentNotes.last()) ||
            isDoubleEighthSixteenthNote(currentNotes.last()) ||
            isEighthTrioleNote(currentNotes.last()) ||
            isQuarterTrioleNote(currentNotes.last())
        ) {
            slurSpacing = 105
        } else {
            slurSpacing = 15
        }

        val x = lastXBeforeRedraw + slurSpacing * relation

        AppLog.info("Adding slur. lastY: ${this.lastY} x: $x")

        // Draws on this.canvas, which outside onDraw is the bitmap canvas from insertRhythm.
        canvas!!.drawText("U", x, (lastY + 20f) * relation, paint)

        if (redraw) {
            this.currentNotes.add(RhythmNote(0f, 0f, "U"))
        }

    }


    /**
     * Picks a spacing factor from the previous entry's glyph; for half notes it also depends on
     * whether the next entry is a quarter. For the two triplet glyphs it returns lastX + 105 *
     * relation, a position rather than a small factor.
     */
    private fun getScaleForSlur(
        previousNote: RhythmNote,
        nextNote: RhythmNote?,
    ): Float {
        var scale = 1.4f
        if (isEightNote(previousNote)) {
            scale = 1.1f
        } else if (isSixteenthNote(previousNote)) {
            scale = 0.5f
        } else if (isDoubleEightNote(previousNote)) {
            scale = 1.9f
        } else if (isDoubleSixteenthNote(previousNote)) {
            scale = 0.7f
        } else if (isQuadrupleSixteenthNote(previousNote)) {
            scale = 1.3f
        } else if (isQuadrupleEighthNote(previousNote)) {
            scale = 3f
        } else if (isDoubleSixteenthEighthNote(previousNote) ||
            isDoubleEighthSixteenthNote(previousNote)
        ) {
            scale = 1.4f
        } else if (isDottedEightNote(previousNote)) {
            scale = 1.8f
        } else if (isDottedQuarterNote(previousNote)) {
            scale = 3.5f
        } else if (isHalfNote(previousNote)) {
            scale = if (nextNote == null) {
                4.5f
            } else {
                if (isQuarterNote(nextNote)) {
                    4f
                } else {
                    4.5f
                }
            }
        } else if (isEighthTrioleNote(previousNote) || isQuarterTrioleNote(previousNote)) {
            scale = lastX + (105f * relation)
        } else {
            scale = 2.4f
        }

        return scale
    }

    /**
     * True once the summed values reach quarterNoteBeatsCount times the measure count; e.g. a
     * count of 4 and 2 measures stop input at a total of 8. Slurs add 0.
     */
    private fun isMaxReached(): Boolean {

        // Calculate total value of the notes
        var totalValues = 0f
        for (note in currentNotes) {
            totalValues += note.value
            if (totalValues >= currentTimeSignature.quarterNoteBeatsCount * currentMeasureCount) {
                AppLog.info("Max reached")
                return true
            }
        }

        return false
    }

    /**
     * Swaps the last entry for its dotted symbol (e to i, q to j, h to d, and rests E, Q, H to I,
     * J, D), then checks every measure. At most one swap runs, since each check tests the
     * unchanged lastNote. Returns false when no dotted form exists, or when the dotted entry
     * overflows and the snapshot from insertRhythm has been restored.
     */
    private fun addDot(): Boolean {
        // Check there is at least one note
        if (currentNotes.isEmpty()) {
            return false
        }
        val lastNote = currentNotes[currentNotes.size - 1]
        AppLog.info("Will try adding dot to $lastNote")

        var isDotted = false
        // Replace the last note or rest with its dotted version
        if (isEightNote(lastNote)) {
            currentNotes.removeAt(currentNotes.size - 1)
            currentNotes.add(getNote("i"))
            isDotted = true
        }
        if (isQuarterNote(lastNote)) {
            currentNotes.removeAt(currentNotes.size - 1)
            currentNotes.add(getNote("j"))
            isDotted = true
        }
        if (isHalfNote(lastNote)) {
            currentNotes.removeAt(currentNotes.size - 1)
            currentNotes.add(getNote("d"))
            isDotted = true
        }
        if (isEighthRest(lastNote)) {
            currentNotes.removeAt(currentNotes.size - 1)
            currentNotes.add(getNote("I"))
            isDotted = true
        }
        if (isQuarterRest(lastNote)) {
            currentNotes.removeAt(currentNotes.size - 1)
            currentNotes.add(getNote("J"))
            isDotted = true
        }
        if (isHalfRest(lastNote)) {
            currentNotes.removeAt(currentNotes.size - 1)
            currentNotes.add(getNote("D"))
            isDotted = true
        }

        // Calculate total value of the notes
        var totalValues = 0f
        // The running total resets at each exactly full measure, so passing the count means the
        // dot pushed a measure over; e.g. with a count of 4, a total of 3 plus a dotted entry
        // worth 1.5 reaches 4.5 and rolls back.
        for (note in currentNotes) {
            if (note.textSymbol == "U") {
                continue
            }
            totalValues += note.value
            if (totalValues == currentTimeSignature.quarterNoteBeatsCount) {
                totalValues = 0f
            }

            if (totalValues > currentTimeSignature.quarterNoteBeatsCount) {
                // The dotted note overloads the measure, restore the previous notes
                currentNotes.clear()
                currentNotes.addAll(currentBackup)
                return false
            }
        }

        return isDotted
    }

    /**
     * Each predicate identifies a glyph by its text symbol alone.
     */
    private fun isEightNote(note: RhythmNote): Boolean {
        return note.textSymbol == "e"
    }

    private fun isSixteenthNote(note: RhythmNote): Boolean {
        return note.textSymbol == "s"
    }

    private fun isDottedEightNote(note: RhythmNote): Boolean {
        return note.textSymbol == "i"
    }

    private fun isDoubleEightNote(note: RhythmNote): Boolean {
        return note.textSymbol == "n"

    }

    private fun isDoubleSixteenthNote(note: RhythmNote): Boolean {
        return note.textSymbol == "N"
    }

    private fun isQuadrupleSixteenthNote(note: RhythmNote): Boolean {
        return note.textSymbol == "y"
    }

    private fun isQuadrupleEighthNote(note: RhythmNote): Boolean {
        return note.textSymbol == "Y"
    }

    private fun isDoubleEighthSixteenthNote(note: RhythmNote): Boolean {
        return note.textSymbol == "m"
    }

    private fun isDoubleSixteenthEighthNote(note: RhythmNote): Boolean {
        return note.textSymbol == "M"
    }

    private fun isDottedQuarterNote(note: RhythmNote): Boolean {
        return note.textSymbol == "j"
    }

    private fun isQuarterTrioleNote(note: RhythmNote): Boolean {
        return note.textSymbol == "t"
    }

    private fun isEighthTrioleNote(note: RhythmNote): Boolean {
        return note.textSymbol == "T"
    }

    private fun isQuarterNote(note: RhythmNote): Boolean {
        return note.textSymbol == "q"
    }

    private fun isHalfNote(note: RhythmNote): Boolean {
        return note.textSymbol == "h"
    }

    private fun isEighthRest(note: RhythmNote): Boolean {
        return note.textSymbol == "E"
    }

    private fun isQuarterRest(note: RhythmNote): Boolean {
        return note.textSymbol == "Q"
    }

    private fun isHalfRest(note: RhythmNote): Boolean {
        return note.textSymbol == "H"
    }

    private fun isSixteenthNoteRest(note: RhythmNote): Boolean {
        return note.textSymbol == "S"
    }

    private fun isSixteenthDottedEightNote(note: RhythmNote): Boolean {
        return note.textSymbol == "O"
    }

    private fun isDottedEightSixteenthNote(note: RhythmNote): Boolean {
        return note.textSymbol == "o"
    }

    private fun isSlur(note: RhythmNote): Boolean {
        return note.textSymbol == "U"

    }

    /**
     * Rests are the upper-case E, I, Q, J, H, D and S; they block slurs and shift placement in
     * addNote.
     */
    private fun isRest(note: RhythmNote): Boolean {
        return note.textSymbol == "E" ||
                note.textSymbol == "I" ||
                note.textSymbol == "Q" ||
                note.textSymbol == "J" ||
                note.textSymbol == "H" ||
                note.textSymbol == "D" ||
                note.textSymbol == "S"
    }

    /**
     * Compares against the map's entries for the 2/8, 3/8, 6/8 and 9/8 keys; addNote skips all
     * merging when one matches.
     */
    private fun isCompoundTimeSignature(): Boolean {
        val timeSignature = MusicTheoryData.timeSignatureMap
        return currentTimeSignature == timeSignature["2/8"] ||
                currentTimeSignature == timeSignature["3/8"] ||
                currentTimeSignature == timeSignature["6/8"] ||
                currentTimeSignature == timeSignature["9/8"]


    }

    fun clearCanvas() {
        // SRC replaces every pixel, alpha included, with white on the bitmap canvas.
        canvas!!.drawColor(Color.WHITE, PorterDuff.Mode.SRC)
    }

    /**
     * Rebuilds currentNotes from a copy by replaying each entry through addNote, which draws it.
     * drawMeasures must run first: it sets notesStartX and leaves the paint with the music font,
     * fill style and a text size of 160 * relation for the note glyphs.
     */
    private fun redrawAllNotes() {

        // Before redrawing, draw the measures
        drawMeasures(canvas!!)

        // draw all notes adding them sequentally
        val notes = ArrayList(currentNotes)
        currentNotes.clear()

        AppLog.debug("Redraw all notes: $notes")

        // Only logged; addNote works out which row each entry falls in.
        var currentBeatsValue = 0f

        for (note in notes) {
            AppLog.debug("Current beats value: $currentBeatsValue note: $note")
            currentBeatsValue += note.value
            if (currentBeatsValue >= currentTimeSignature.quarterNoteBeatsCount) {
                currentBeatsValue = 0f
            }
            // isDraw and scaleForM true draw every entry, while redraw false leaves the slur
            // anchor alone during replay. Slur entries are replayed too and drawn as a U glyph at
            // the computed position.
            addNote(
                currentNotes,
                note,
                230f,
                canvas!!,
                false,
                true,
                true
            )
        }

        lastDrawNotes = ArrayList(currentNotes)
    }

    fun setTimeSignature(timeSignature: String) {
        AppLog.info("Setting time signature <$timeSignature>")
        // The !! throws for a key missing from timeSignatureMap.
        this.currentTimeSignature = MusicTheoryData.timeSignatureMap[timeSignature]!!
    }

    fun clearAllNotes() {
        // Does not invalidate, so the old notes stay on screen until the next draw.
        this.currentNotes.clear()
    }


    fun drawMeasures() {
        // Throws while canvas is null.
        drawMeasures(canvas!!)
    }


    /**
     * Draws the signature glyph beside the opening bars and sets notesStartX to (x + 130) *
     * relation; e.g. x = 5 + 45 × 0.865 ≈ 43.9 gives about 150.4. Every measure passes the same x,
     * so all rows share that start.
     */
    private fun drawTimeSignature(x: Float, y: Float, canvas: Canvas) {
        this.paint.color = Color.BLACK
        this.paint.style = Paint.Style.FILL
        this.paint.strokeWidth = 8f
        this.paint.textSize = 200f
        this.paint.textSize = this.paint.textSize * relation
        this.paint.typeface = Global.musicFont

        canvas.drawText(
            this.currentTimeSignature.textSymbol,
            x + 20f * relation,
            y + (this.paint.textSize / 2) - 20f * relation,
            paint
        )

        this.notesStartX = (x + 130f) * relation

        AppLog.debug("notesStartX: <${this.notesStartX}>")


    }

    /**
     * Only the y values are scaled by relation; callers scale x themselves where needed.
     */
    private fun drawLine(startX: Float, startY: Float, endX: Float, endY: Float, paint: Paint) {
        canvas!!.drawLine(startX, startY * relation, endX, endY * relation, paint)
    }

    private fun drawText(text: String, x: Float, y: Float, paint: Paint) {
        canvas!!.drawText(text, x * relation, y * relation, paint)
    }

    /**
     * Draws one row: a staff line at Y from x 5 to notesEndX, a pair of thick bars near the left,
     * a thin bar at the right end, and the time signature. Y is unscaled, and the bars span Y ± 45
     * before scaling.
     */
    private fun drawMeasure(Y: Float, canvas: Canvas) {

        // Draw the line on the top
        this.paint.color = Color.BLACK
        this.paint.style = Paint.Style.STROKE
        this.paint.strokeWidth = 1.5f * relation
        this.paint.isAntiAlias = true

        val startX = 5f

        val endX = this.notesEndX


        drawLine(startX,
            Y,
            endX,
            Y,
            this.paint
            )

        this.paint.strokeWidth = 10f * relation
        drawLine(startX + 25f * relation, Y + 45f, startX + 25f * relation, Y - 45f, this.paint)
        drawLine(
            startX + 45f * relation,
            Y + 45f,
            startX + 45f * relation,
            Y - 45f,
            this.paint
        )
        this.paint.strokeWidth = 2f*relation

        drawLine(endX - 5f, Y + 45f, endX - 5f, Y - 45f, this.paint)

        drawTimeSignature(startX + 45f * relation, (Y - 10f) * relation, canvas)

        // Leaves the paint set for note glyphs, which redrawAllNotes draws straight after the
        // measures.
        this.paint.textSize = 160f * relation
        this.paint.strokeWidth = 2f
    }

    private fun drawMeasures(canvas: Canvas) {
        // Nothing is drawn before setTimeSignature.
        if (!::currentTimeSignature.isInitialized) {
            return
        }

        var measuresCount = 0

        // Rows sit at 230, 460, 690 and so on, matching the Y + 230 step addNote takes per full
        // measure.
        while (measuresCount < currentMeasureCount) {
            drawMeasure((measuresCount + 1) * 230f,
                canvas)
            measuresCount++
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Recalculate the height of the view according to the number of measures of the rhythm
        var height = View.MeasureSpec.getSize(heightMeasureSpec)

        // More than 4 measures triple the height; 3 or 4 double it in landscape and multiply it by
        // 1.5 in portrait; e.g. a 600 px spec with 3 measures in portrait gives 900.
        if (currentMeasureCount > 4) {
            height = height * 3
        } else if (currentMeasureCount > 2) {
            if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                height = height * 2
            } else {
                height = (height * 1.5).toInt()
            }
        }
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), height)
    }

    override fun onDraw(canvas: Canvas) {

        // E.g. a width of 1080 and a 2340 px display give sqrt(1080 × 1170) ≈ 1124.1, so relation
        // ≈ 0.865; the halving is integer division.
        this.relation =
            (sqrt(
                this.width.toDouble() * (getScreenHeight() / 2)
            )).toFloat() / 1300


        AppLog.debug("Relation: <$relation>")
        // Drawing in this pass goes to its canvas; drawing between passes (slurs added from
        // insertRhythm) goes back to the view's own bitmap canvas, as the pass's canvas is done.
        val ownCanvas = this.canvas
        this.canvas = canvas

        // With that example, notesEndX ≈ 1080 − 5 − 13.0 = 1062.0.
        this.notesEndX =
            (this.width.toFloat() - 5f - (this.relation*15f))


        // We should also redraw all the notes to the scale we want
        redrawAllNotes()
        this.canvas = ownCanvas
    }

    /**
     * Removes the last entry and redraws; an empty list is left as it is. E.g. m, built from e, s,
     * s, leaves e and s, and o leaves i; a dotted i, j or d is removed whole, not undotted, and
     * slur entries are simply dropped.
     */
    fun removeLastRhythm() {
        if (currentNotes.isEmpty()) {
            return
        }

        val lastNote = this.currentNotes.removeAt(currentNotes.size - 1)

        // Split a combined note back into its parts, leaving out the last one
        if (isDoubleSixteenthNote(lastNote)) {
            this.currentNotes.add(getNote("s"))
        } else if (isDoubleEightNote(lastNote)) {
            this.currentNotes.add(getNote("e"))
        } else if (isQuadrupleSixteenthNote(lastNote)) {
            this.currentNotes.add(getNote("s"))
            this.currentNotes.add(getNote("s"))
            this.currentNotes.add(getNote("s"))
        } else if (isQuadrupleEighthNote(lastNote)) {
            this.currentNotes.add(getNote("e"))
            this.currentNotes.add(getNote("e"))
            this.currentNotes.add(getNote("e"))
        } else if (isDoubleSixteenthEighthNote(lastNote)) {
            this.currentNotes.add(getNote("s"))
            this.currentNotes.add(getNote("s"))
        } else if (isDoubleEighthSixteenthNote(lastNote)) {
            this.currentNotes.add(getNote("e"))
            this.currentNotes.add(getNote("s"))
        } else if (isDottedEightSixteenthNote(lastNote)) {
            this.currentNotes.add(getNote("i"))
        } else if (isSixteenthDottedEightNote(lastNote)) {
            this.currentNotes.add(getNote("s"))
        }

        invalidate()
    }
}
