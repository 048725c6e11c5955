/*
 * Callback pair reporting whether a configuration turned out valid or invalid.
 */
package app.callbacks

interface ConfigurationListener {
    fun configurationValid()
    fun configurationInvalid()
}
