/*
 * Single callback signalling that a connection has been established.
 */
package app.callbacks

interface ConnectionListener {
    fun connectionEstablished()
}
