/*
 * Callback receiving the whole list of pressed key codes at once.
 */
package app.callbacks

interface KeyPressListener {
    fun keyPressed(keysCodes: ArrayList<Int>)
}
