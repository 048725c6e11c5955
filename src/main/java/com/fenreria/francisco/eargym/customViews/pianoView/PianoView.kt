/*
 * A horizontally scrollable piano view that draws keys from a Piano model, plays a sound for each
 * key pressed and grades presses against an ordered list of expected notes. Touch events go from
 * onTouchEvent to handleDown, handleMove, handlePointerUp and handleUp, which track held keys per
 * pointer id in pressedKeys. Key-down handlers play audio, pass a tentative answer to
 * pianoListener, then update the correct and wrong note lists, which onDraw shows as green and red
 * squares. onMeasure rebuilds the keys for the current height, and scroll maps a 0–100 progress
 * value to a horizontal scroll offset.
 */
package com.fenreria.francisco.eargym.customViews.pianoView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.audio.DefaultAudioPlayer
import com.fenreria.francisco.eargym.utils.AppLog
import app.callbacks.KeyPressListener
import app.exercise.MusicTheoryData
import java.util.concurrent.CopyOnWriteArrayList

class PianoView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * The prefix of expectedAnswerNotes the user has matched in order. It is a var because
     * showCorrectAnswer replaces it with the expectedAnswerNotes list object itself, after which
     * both names refer to one list.
     */
    private var correctUserAnswerNotes = CopyOnWriteArrayList<Int>()
    /**
     * Holds at most one note, the latest wrong press, because updateUserAnswer empties it before
     * adding anything.
     */
    private val wrongUserAnswerNotes = CopyOnWriteArrayList<Int>()
    var expectedAnswerNotes = CopyOnWriteArrayList<Int>()
    /**
     * Keys currently held, each tagged with its pointer's fingerId. Iterators over a
     * CopyOnWriteArrayList walk a snapshot, so handleMove and handlePointerUp can remove entries
     * while looping.
     */
    private val pressedKeys = CopyOnWriteArrayList<PianoKey>()


    /**
     * When false, onTouchEvent ignores every action but still returns true, so the gesture is
     * consumed without pressing keys.
     */
    var canPress = true
    /**
     * The last percentage passed to scroll. onMeasure and onRestoreInstanceState apply it again.
     */
    var progress: Int = 0
    var measureWidth = 0
    lateinit var pianoListener: KeyPressListener

    val pianoWidth: Int
        get() = mPiano.pianoWidth

    /**
     * The visible width. scroll and firstNoteProgress subtract it from pianoWidth to get the
     * largest scroll offset.
     */
    private val layoutWidth: Int
        get() = measureWidth

    private var maxRange: Int = 0
    private var minRange: Int = 0

    private lateinit var mPiano: Piano
    private lateinit var audioPlayer: DefaultAudioPlayer
    private val paint: Paint = Paint()
    private lateinit var square: RectF
    var drawOctaveText: Boolean = false
    /**
     * One color per white-key group, indexed by the group's position in mPiano.whitePianoKeys when
     * onDraw draws octave labels.
     */
    private val pianoColors = arrayOf("#C0C0C0", "#FF8C00", "#FFFF00", "#00CED1", "#4169E1", "#FFB6C1",
        "#FFEBCD", "#A52A2A", "#00FA9A")

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        square = RectF()
        mPiano = Piano( getContext(), R.drawable.black_piano_key, R.drawable.white_piano_key)
        // The scroll is deferred by 200 ms and reads progress when it runs, not when it is posted.
        postDelayed({ this@PianoView.scroll(progress) }, 200)
        audioPlayer = DefaultAudioPlayer(context!!)
    }

    /**
     * Draws a rounded square half the key's width wide, centred horizontally near the key bottom.
     * Division is integer. For a 60 px key: square_width 30, padding 15, padding3 10, giving a
     * square from left+15 to right−15 and from bottom−40 to bottom−10.
     */
    private fun drawSquareOnKey(key: PianoKey, canvas: Canvas, color: Int) {
        paint.color = color
        val area = key.keyDrawable.bounds
        val area_width = area.right - area.left
        val square_width = area_width / 2
        val square_padding = square_width / 2
        val square_padding3 = square_width / 3
        // Kotlin's indexed-set syntax here calls RectF.set(left, top, right, bottom); the assigned
        // value is the bottom.
        square[(area.left + square_padding).toFloat(), (area.bottom - square_width - square_padding3).toFloat(), (area.right - square_padding).toFloat()] =
            (area.bottom - square_padding3).toFloat()
        canvas.drawRoundRect(square, 6f, 6f, paint)
        paint.color = Color.GREEN
        paint.textSize = square_width / 1.8f
        paint.textAlign = Paint.Align.CENTER
    }

    /**
     * Touch x is shifted by scrollX into keyboard coordinates. White keys are tested before black
     * keys, and the first unpressed key containing the point wins. Keys already held are skipped,
     * so a held key is not retriggered.
     */
    private fun handleDown(pointerIndex: Int, event: MotionEvent) {
        val x = event.getX(pointerIndex).toInt() + this.scrollX
        val y = event.getY(pointerIndex).toInt()
        for (whiteKeys in mPiano.whitePianoKeys) {
            for (whiteKey in whiteKeys) {
                if (whiteKey!!.isPressed) {
                    continue
                }

                if (whiteKey.contain(x, y)) {
                    handleWhiteKeyDown(pointerIndex, event, whiteKey)
                    return
                }
            }
        }
        for (blackKeys in mPiano.blackPianoKeys) {
            for (blackKey in blackKeys) {
                if (blackKey!!.isPressed) {
                    continue
                }

                if (blackKey.contain(x, y)) {
                    handleBlackKeyDown(pointerIndex, event, blackKey)
                    return
                }
            }
        }

    }

    /**
     * Releases every key held by this pointer that the pointer has slid off. The new key under the
     * finger is pressed afterwards by the handleDown loop in onTouchEvent.
     */
    private fun handleMove(pointerIndex: Int, event: MotionEvent) {
        val moveX = event.getX(pointerIndex).toInt() + scrollX
        val moveY = event.getY(pointerIndex).toInt()
        for (pressedKey in pressedKeys) {
            if (pressedKey.fingerId == event.getPointerId(pointerIndex) && !pressedKey.contain(
                    moveX,
                    moveY
                )
            ) {
                // A negated state_pressed attribute switches the drawable back to its unpressed
                // look.
                pressedKey.keyDrawable.state = intArrayOf(-android.R.attr.state_pressed)
                invalidate(pressedKey.keyDrawable.bounds)
                pressedKey.isPressed = false
                pressedKey.resetFingerId()
                pressedKeys.remove(pressedKey)
            }
        }
    }

    /**
     * Releases only the first held key whose fingerId matches this pointer, then stops.
     */
    private fun handlePointerUp(pointerId: Int) {
        for (pressedKey in pressedKeys) {
            if (pressedKey.fingerId != pointerId) {
                continue
            }

            pressedKey.isPressed = false
            pressedKey.resetFingerId()
            pressedKey.keyDrawable.state = intArrayOf(-android.R.attr.state_pressed)
            invalidate(pressedKey.keyDrawable.bounds)
            pressedKeys.remove(pressedKey)
            break
        }
    }

    /**
     * Called for the last pointer lifting or a cancel, so it releases every held key whatever its
     * pointer.
     */
    private fun handleUp() {
        if (pressedKeys.size > 0) {
            for (pressedKey in pressedKeys) {
                pressedKey.keyDrawable.state = intArrayOf(-android.R.attr.state_pressed)
                pressedKey.isPressed = false
                invalidate(pressedKey.keyDrawable.bounds)
            }
            pressedKeys.clear()
        }
    }



    private fun shouldIgnorePress( note: Int ): Boolean {
        // Example: expected [60, 64, 67], correct [60]. Pressing 60 again returns true, so the
        // listener is not notified. Pressing 62 or 64 returns false.
        if (expectedAnswerNotes.size != correctUserAnswerNotes.size &&
            correctUserAnswerNotes.contains(note)) {
            // The user answer is already correct
            return true
        }
        else if (expectedAnswerNotes.size == correctUserAnswerNotes.size &&
            expectedAnswerNotes.subList(0, expectedAnswerNotes.size - 1).contains(note)) {
            //  User has guessed all notes except last one and pressed one of the correct notes
            //  again before pressing the correct last note
            return true
        }
        else {
            return false
        }
    }

    /**
     * Works on the example expected [60, 64, 67], correct [60]. Pressing 62 fails the check
     * against expected[1] = 64, so wrong becomes [62]. Pressing 64 passes and is appended, giving
     * [60, 64]. Pressing 60 again clears wrong and adds nothing. While correct is empty nothing is
     * ever appended; updateFirstNote seeds the first note.
     */
    private fun updateUserAnswer( note: Int ) {

        // Clear wrongUserAnswer as it's recalculated each time
        wrongUserAnswerNotes.clear()

        AppLog.debug("Answer <$note> correctUserAnswerNotes: <$correctUserAnswerNotes> expectedAnswerNotes: <$expectedAnswerNotes>")

        if ( !correctUserAnswerNotes.contains(note) )
        {
            // The note is neither already correct nor the next expected one, so it's wrong
            if ( correctUserAnswerNotes.size < expectedAnswerNotes.size )
            {
                if ( expectedAnswerNotes[correctUserAnswerNotes.size] != note )
                {
                    wrongUserAnswerNotes.add(note)
                    return
                }
            }
        }

        //  This condition is true if all correct notes have been entered and user keeps pressing
        //  the correct answer
        if ( correctUserAnswerNotes.size >= expectedAnswerNotes.size )
        {
            return
        }

        //  Correct notes are only added after the first one has been set
        if ( correctUserAnswerNotes.size > 0 )
        {
            if ( correctUserAnswerNotes[correctUserAnswerNotes.size - 1] == note )
            {
                //  Don't add duplicate notes
                return
            }

            //  Update correct notes
            if ( expectedAnswerNotes[correctUserAnswerNotes.size] == note )
            {
                AppLog.debug("Adding note <$note>")
                correctUserAnswerNotes.add(note)
            }
        }
    }

    /**
     * Resets only the marks. expectedAnswerNotes and held keys stay as they are.
     */
    fun clear() {
        correctUserAnswerNotes.clear()
        wrongUserAnswerNotes.clear()
        invalidate()
    }

    /**
     * Linear search by note id, white keys first. Throws IllegalArgumentException carrying the id
     * when no key on the current keyboard has it.
     */
    fun getKey( id: Int   ) : PianoKey
    {
        for (whiteKeys in mPiano.whitePianoKeys) {
            for (whiteKey in whiteKeys) {
                if ( whiteKey!!.mNoteId == id )
                {
                    return whiteKey
                }
            }
        }
        for (blackKeys in mPiano.blackPianoKeys) {
            for (blackKey in blackKeys) {
                if ( blackKey!!.mNoteId == id )
                {
                    return blackKey
                }
            }
        }

        throw IllegalArgumentException("$id")
    }


    /**
     * Public so callers can press a key in code. With a null event, fingerId is left untouched.
     * Order: pressed look, sound, then grading.
     */
    fun handleBlackKeyDown(pointerIndex: Int, event: MotionEvent?, key: PianoKey) {
        key.keyDrawable.state = intArrayOf(android.R.attr.state_pressed)
        key.isPressed = true
        if (event != null) {
            key.fingerId = event.getPointerId(pointerIndex)
        }

        pressedKeys.add(key)
        invalidate()

        audioPlayer.playSingleNoteFromRawId(key.voiceId)

        // With no expected notes the key only sounds; pianoListener is not touched, so it need not
        // be set yet.
        if ( expectedAnswerNotes.size == 0 )
        {
            return
        }

        //  Make a local copy to make checks
        val currentUserAnswerNotes = ArrayList( correctUserAnswerNotes )

        // Once every expected note is matched, further presses only sound.
        if ( currentUserAnswerNotes.size == expectedAnswerNotes.size )
        {
            return
        }

        // The listener gets the matched prefix plus this note before updateUserAnswer changes any
        // state. For example, correct [60] and a press of 62 sends [60, 62]. mNoteId!! throws if
        // the key has no note id.
        currentUserAnswerNotes.add(key.mNoteId!!)

        //  Shouldn't ignore press?
        if ( !shouldIgnorePress( note = key.mNoteId!! ) )
        {
            //  If ignore the press then don't trigger this listener
            pianoListener.keyPressed(currentUserAnswerNotes)
        }

        updateUserAnswer(note = key.mNoteId!!)
    }

    /**
     * Same press, sound and grading sequence as handleBlackKeyDown, applied to a white key.
     */
    fun handleWhiteKeyDown(pointerIndex: Int, event: MotionEvent?, key: PianoKey) {
        key.keyDrawable.state = intArrayOf(android.R.attr.state_pressed)
        key.isPressed = true
        if (event != null) {
            key.fingerId = event.getPointerId(pointerIndex)
        }
        pressedKeys.add(key)
        invalidate()
        audioPlayer.playSingleNoteFromRawId(key.voiceId)

        if ( expectedAnswerNotes.size == 0 )
        {
            return
        }

        //  Make a copy to make checks
        val currentUserAnswerNotes = ArrayList(correctUserAnswerNotes)

        if ( currentUserAnswerNotes.size == expectedAnswerNotes.size )
        {
            return
        }

        currentUserAnswerNotes.add(key.mNoteId!!)

        if ( !shouldIgnorePress( note = key.mNoteId!! ) )
        {
            pianoListener.keyPressed(currentUserAnswerNotes)
        }

        updateUserAnswer(note = key.mNoteId!!)
    }

    fun initPiano( height: Int )
    {
        mPiano.initPiano(height)
    }

    /**
     * White keys are drawn first so black keys paint over them. Each key's green or red mark is
     * drawn right after that key.
     */
    override fun onDraw(canvas: Canvas) {
        AppLog.debug("correctUserAnswerNotes: <$correctUserAnswerNotes>")
        AppLog.debug("wrongUserAnswerNotes: <$wrongUserAnswerNotes>")
        AppLog.debug("expectedAnswerNotes: <$expectedAnswerNotes>")
        if ( mPiano.hasInit() ) {
            for ( (index, whiteKeys) in mPiano.whitePianoKeys.withIndex()) {
                for (whitePianoKey in whiteKeys) {
                    whitePianoKey!!.keyDrawable.draw(canvas)

                    if (correctUserAnswerNotes.contains(whitePianoKey.mNoteId!!)) {
                        //  Marking correct key with Green square
                        drawSquareOnKey(whitePianoKey, canvas, Color.GREEN)
                    }
                    if (wrongUserAnswerNotes.contains(whitePianoKey.mNoteId!!)) {
                        //  Marking wrong guessed key with Red square
                        drawSquareOnKey(whitePianoKey, canvas, Color.RED)
                    }
                    // The octave label square sits one square_width above where drawSquareOnKey
                    // puts its mark. For a 60 px key the label spans bottom−70 to bottom−40, and
                    // the mark spans bottom−40 to bottom−10. The octave comes from
                    // MusicTheoryData.notes, and !! throws if the note id has no entry.
                    if ( drawOctaveText )
                    {
                        paint.color = Color.parseColor( pianoColors[index] )
                        var area = whitePianoKey.mKeyDrawable!!.bounds
                        val area_width = area.right - area.left
                        val square_width = area_width / 2
                        val square_padding = square_width / 2
                        val square_padding3 = square_width / 3
                        square[
                                (area.left + square_padding).toFloat(),
                                (area.bottom - square_width - square_width - square_padding3).toFloat(),
                                (area.right - square_padding).toFloat()
                        ] =
                            (area.bottom - square_width - square_padding3).toFloat()
                        canvas.drawRoundRect(square, 6f, 6f, paint)
                        paint.color = Color.BLACK
                        paint.textSize = square_width / 1.8f
                        var fontMetrics: Paint.FontMetricsInt = paint.fontMetricsInt;
                        // Center the text vertically in the square
                        var joff: Int = ((square.bottom + square.top
                                - fontMetrics.bottom - fontMetrics.top) / 2f).toInt()
                        paint.textAlign = Paint.Align.CENTER
                        canvas.drawText(
                            "${MusicTheoryData.notes[whitePianoKey.mNoteId!!]!!.octave}",
                            square.centerX(),
                            joff.toFloat(),
                            paint
                        )
                    }
                }
            }
            for (blackKeys in mPiano.blackPianoKeys) {
                for (blackPianoKey in blackKeys) {
                    blackPianoKey!!.keyDrawable.draw(canvas)
                    if (correctUserAnswerNotes.contains(blackPianoKey.mNoteId!!)) {
                        //  Marking correct key with green square
                        drawSquareOnKey(blackPianoKey, canvas, Color.GREEN)

                    }
                    if (wrongUserAnswerNotes.contains(blackPianoKey.mNoteId!!)) {
                        //  Marking wrong guessed key with red square
                        drawSquareOnKey(blackPianoKey, canvas, Color.RED)

                    }
                }
            }
        }
    }

    /**
     * measureWidth keeps the visible width. The measured width is widened to the full piano so the
     * extra part can be scrolled. initPiano is rerun on every measure pass; a new height rebuilds
     * the keys at a new width, so a given first key is sought again and the progress is scrolled to
     * on the rebuilt keyboard.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var measuredWidth = measuredWidth
        val measuredHeight = measuredHeight
        measureWidth = measuredWidth
        // The width is captured before initPiano so a change caused by the rebuild can be
        // detected.
        val keysWidth = mPiano.pianoWidth
        initPiano(measuredHeight)
        if ( mPiano.pianoWidth > measuredWidth )
        {
            measuredWidth = mPiano.pianoWidth
        }
        setMeasuredDimension(measuredWidth, measuredHeight)
        if (mPiano.pianoWidth != keysWidth && correctUserAnswerNotes.isNotEmpty()) firstNoteProgress()
        scroll(progress)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        super.onRestoreInstanceState(state)
        postDelayed({ this@PianoView.scroll(progress) }, 200)
    }

    /**
     * Always returns true so this view keeps receiving the rest of the gesture, even when canPress
     * is false.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        AppLog.debug("Got touch event: actionIndex - <${event.actionIndex}> pointerId - <${event.getPointerId(event.actionIndex)}> eventAction <${event.action}>")
        if (canPress) {
            when (event.actionMasked) {

                MotionEvent.ACTION_DOWN  -> {
                    AppLog.debug("ACTION DOWN")
                    handleDown(event.actionIndex, event)
                }

                MotionEvent.ACTION_POINTER_DOWN -> {
                    AppLog.debug("ACTION POINTER DOWN")
                    handleDown(event.actionIndex, event)
                }

                MotionEvent.ACTION_MOVE -> {
                    AppLog.debug("ACTION MOVE")
                    // Keys a finger has left are released first. The second loop then presses
                    // whatever key each pointer is now over. Because handleDown skips held keys,
                    // only newly entered keys sound and are graded.
                    for (pointerIndex in 0 until event.pointerCount) {
                        handleMove(pointerIndex, event)
                    }

                    //  To support sliding across pressed keys
                    for (pointerIndex in 0 until event.pointerCount) {
                        handleDown(pointerIndex, event)
                    }
                }

                MotionEvent.ACTION_UP -> {
                    AppLog.debug("ACTION UP")
                    handleUp()
                    // performClick keeps click handling and accessibility services informed for
                    // the finished gesture.
                    performClick()
                }

                MotionEvent.ACTION_POINTER_UP -> {
                    AppLog.debug("ACTION POINTER UP")
                    // The pointer id is passed rather than the index, because handlePointerUp
                    // matches on fingerId.
                    handlePointerUp(event.getPointerId(event.actionIndex))
                }

                MotionEvent.ACTION_CANCEL -> handleUp()

                else -> {
                    AppLog.debug("OTHER ACTION")
                }

            }
        }
        return true
    }

    /**
     * Maps progress to an offset within the scrollable span. Example: pianoWidth 2000 and
     * layoutWidth 500 give a span of 1500, so progress 40 yields 600. The result is never left of
     * pianoStartX. Progress 0 always goes to pianoStartX.
     */
    fun scroll(progress: Int) {
        var newPosition: Int = when (progress) {
            0 -> {
                mPiano.pianoStartX
            }
            100 -> {
                pianoWidth - layoutWidth
            }
            else -> ((progress / 100.0f) * (pianoWidth - layoutWidth)).toInt()
        }
        if (newPosition < mPiano.pianoStartX) {
            newPosition = mPiano.pianoStartX
        }
        minRange = newPosition
        maxRange = pianoWidth
        scrollTo(minRange, 0)
        this.progress = progress
    }

    /**
     * Both lists become the same object. onDraw then marks every expected note green, and the
     * key-down handlers see a complete answer and return early.
     */
    fun showCorrectAnswer() {
        correctUserAnswerNotes = expectedAnswerNotes
        invalidate()
    }

    /**
     * Requires a non-empty expectedAnswerNotes, since index 0 is read. firstNoteProgress only sets
     * progress; the view moves when scroll is next called, for example from onMeasure.
     */
    fun updateFirstNote() {
        correctUserAnswerNotes.clear()
        correctUserAnswerNotes.add(expectedAnswerNotes[0])
        wrongUserAnswerNotes.clear()
        invalidate()
        firstNoteProgress()
    }

    /**
     * Example with pianoWidth 2000 and layoutWidth 500. A first key whose left edge is 600, with
     * ascending notes, gives 600·100/1500 = 40, and scroll(40) puts that key at the left edge. A
     * descending pair, with the key's right edge at 660, gives 660·100/2000 = 33, which scrolls to
     * 495. A key left of pianoStartX gives 0, and one past 1500 gives 100.
     */
    private fun firstNoteProgress() {
        var first_key = getKey( expectedAnswerNotes[0] )
        if( first_key.areaOfKey[0].left > pianoWidth - layoutWidth )
        {
            progress = 100
        }
        else
        {
            if(first_key.areaOfKey[0].left  < mPiano.pianoStartX )
            {
                progress = 0
            }
            else {
                progress =
                    if (expectedAnswerNotes.size > 1 && expectedAnswerNotes[1] < expectedAnswerNotes[0]) {
                        ((first_key.areaOfKey[0].right * 100f) / pianoWidth)
                    } else {
                        ((first_key.areaOfKey[0].left * 100f) / (pianoWidth - layoutWidth))
                    }.toInt()
                AppLog.debug("Current progress: <$progress>")
            }
        }
    }

    /**
     * Only stores the range and invalidates. No requestLayout is issued, so this call alone does
     * not trigger onMeasure's rebuild of the keys.
     */
    fun updatePianoOctaves( lowestOctave: Int, highestOctave: Int )
    {
        AppLog.debug("Updating piano octaves: lowest <$lowestOctave> highest <$highestOctave>")
        mPiano.lowestOctave = lowestOctave
        mPiano.highestOctave = highestOctave
        invalidate()
    }
}
