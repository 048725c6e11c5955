// A small stand-in for JFugue's Pattern (the library is not served): a music string of
// space-separated tokens.
package org.jfugue.pattern

class Pattern(private val musicString: String) {

    fun repeat(times: Int) = Pattern(List(times) { musicString }.joinToString(" "))

    /** A copy that starts with the tempo in beats per minute. */
    fun setTempo(tempo: Int) = Pattern("T$tempo $musicString")

    override fun toString() = musicString
}
