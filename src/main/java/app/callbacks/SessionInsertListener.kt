/*
 * Callbacks that receive the Long ID once a session, or its data, is inserted.
 */
package app.callbacks

interface SessionInsertListener {
    fun sessionInsertComplete(id: Long)
    fun sessionDataInsertComplete(id: Long)
}
