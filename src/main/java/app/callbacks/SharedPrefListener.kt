/*
 * Callbacks for loaded shared preferences, with or without a path, or for none being available.
 */
package app.callbacks

interface SharedPrefListener {
    fun onSharedPrefLoaded(prefs: Any)
    fun onSharedPrefLoaded(path: String, prefs: Any)
    fun onDataNotAvailable()
}
