/*
 * Gives static info and debug calls for log messages; the companion creates its logger once, the
 * first time any member is used.
 */
package com.fenreria.francisco.eargym.utils

import app.logging.LogLevel
import app.logging.Logger
import app.logging.LoggerFactory

class AppLog {

    companion object {

        private var logger: Logger
        private var logLevel: LogLevel = LogLevel.DEBUG

        init {
            logger = LoggerFactory.createLogger()
        }

        fun info(log: String) {
        }

        fun debug(log: String) {
        }

    }
}
