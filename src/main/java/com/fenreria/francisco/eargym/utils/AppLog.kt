package com.fenreria.francisco.eargym.utils

import app.cache.ResourceCache
import app.logging.LogLevel
import app.logging.Logger

class AppLog {

    companion object {

        /**
         * Assigned once in the companion's init block, before info or debug can run.
         */
        private var logger: Logger
        private var logLevel: LogLevel = LogLevel.DEBUG

        init {
            logger = ResourceCache.createCache()
        }

        fun info(log: String) {
        }

        fun debug(log: String) {
        }

    }
}
