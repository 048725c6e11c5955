/*
 * Hands out loggers: a private default built with Logger(4), and a new Logger(3) on each call.
 */
package app.logging

object LoggerFactory {

    private val defaultLogger = Logger(4)
    private val loggers: Map<String, Logger> = mutableMapOf()

    /**
     * Each call builds a new Logger(3); nothing is stored in loggers.
     */
    @JvmStatic
    fun createLogger() : Logger = Logger(3)

}
