/*
 * Maps a pitch in hertz to the name and octave of the nearest equal-tempered note, and picks the
 * most frequent note among a batch of pitches. The frequency table holds keys 0 to 47 in semitone
 * steps and is filled once. getNote walks adjacent pairs of that table, and getNotes calls getNote
 * for each pitch and counts the results.
 */
package app.exercise

import android.util.SparseArray

import kotlin.math.abs

object NoteFinder {
    /**
     * SparseArray keeps its keys sorted, so keyAt(i) rises with i and adjacent indices are
     * adjacent semitones.
     */
    val frequencies: SparseArray<Double> = SparseArray()

    init {
        frequencies.put(0, 65.41)
        frequencies.put(1, 69.3)
        frequencies.put(2, 73.42)
        frequencies.put(3, 77.78)
        frequencies.put(4, 82.41)
        frequencies.put(5, 87.31)
        frequencies.put(6, 92.5)
        frequencies.put(7, 98.0)
        frequencies.put(8, 103.83)
        frequencies.put(9, 110.0)
        frequencies.put(10, 116.54)
        frequencies.put(11, 123.47)
        frequencies.put(12, 130.81)
        frequencies.put(13, 138.59)
        frequencies.put(14, 146.83)
        frequencies.put(15, 155.56)
        frequencies.put(16, 164.81)
        frequencies.put(17, 174.61)
        frequencies.put(18, 185.0)
        frequencies.put(19, 196.0)
        frequencies.put(20, 207.65)
        frequencies.put(21, 220.0)
        frequencies.put(22, 233.08)
        frequencies.put(23, 246.94)
        frequencies.put(24, 261.63)
        frequencies.put(25, 277.18)
        frequencies.put(26, 293.66)
        frequencies.put(27, 311.13)
        frequencies.put(28, 329.63)
        frequencies.put(29, 349.23)
        frequencies.put(30, 369.99)
        frequencies.put(31, 392.0)
        frequencies.put(32, 415.3)
        frequencies.put(33, 440.0)
        frequencies.put(34, 466.16)
        frequencies.put(35, 493.88)
        frequencies.put(36, 523.25)
        frequencies.put(37, 554.37)
        frequencies.put(38, 587.33)
        frequencies.put(39, 622.25)
        frequencies.put(40, 659.25)
        frequencies.put(41, 698.46)
        frequencies.put(42, 739.99)
        frequencies.put(43, 783.99)
        frequencies.put(44, 830.61)
        frequencies.put(45, 880.0)
        frequencies.put(46, 932.33)
        frequencies.put(47, 987.77)
    }

    // The octave of the matched key: keys 0..11 are octave 2, 12..23 octave 3, and so on.
    private fun getOctave(key: Int): String = (key / 12 + 2).toString()

    fun getNote(frequency: Float): String {
        // Only frequencies above 65.41 Hz and below 1000 Hz are matched
        if (frequency > 65.41 && frequency < 1000) {
            // loop through our map of notes and frequencies
            for (i in 0 until frequencies.size()) {
                val key = frequencies.keyAt(i)
                val keyFrequency = frequencies.get(key)
                // Reached only when the pitch lies above the top entry (987.77) and below 1000,
                // because every lower pitch matches an earlier pair; such a pitch maps to key 47.
                if (i == frequencies.size() - 1) {
                    return MusicTheoryData.notes[key]?.name + getOctave(key)
                }
                // find what range our frequency fits in and assign to that closest frequency/note
                val neighborKey = frequencies.keyAt(i + 1)
                val neighborFrequency = frequencies.get(neighborKey)
                if (keyFrequency <= frequency && frequency <= neighborFrequency) {
                    // Ties go to the upper note. Example: 445 Hz lies between 440 (key 33) and
                    // 466.16 (key 34), and 21.16 exceeds 5, so key 33 wins with octave 33 / 12 + 2
                    // = 4.
                    if (abs(neighborFrequency - frequency) <= abs(keyFrequency - frequency)) {
                        return MusicTheoryData.notes[neighborKey]?.name + getOctave(neighborKey)
                    }
                    return MusicTheoryData.notes[key]?.name + getOctave(key)
                }
            }
        }
        // Pitches outside the range yield an empty string, which getNotes counts like any other
        // note.
        return ""
    }

    fun getNotes(pitches: ArrayList<Float>): String? {
        val noteCount = HashMap<String, Int>()
        for (pitch in pitches) {
            val key = getNote(pitch)
            var counts = 1
            if (noteCount.containsKey(key)) {
                counts = noteCount[key]!! + 1
            }
            noteCount[key] = counts
        }

        var maxCount = 0
        var maxNote: String? = null
        // The strict comparison keeps the first entry seen at the top count, but HashMap iteration
        // order is unspecified, so ties have no fixed winner. An empty list returns null.
        for ((key, value) in noteCount) {
            if (value > maxCount) {
                maxCount = value
                maxNote = key
            }
        }

        return maxNote
    }
}
