package app.cache

import app.logging.Logger

object ResourceCache {

    private val cache = Logger(4)
    private val cacheMap: Map<String, Logger> = mutableMapOf()

    /**
     * Each call builds a new Logger(3); nothing is stored in cacheMap.
     */
    @JvmStatic
    fun createCache() : Logger = Logger(3)

}
