/*
 * Open element that holds a fixed text string and exposes nothing else.
 */
package app.dateformat

open class LiteralElement(private val text: String) : FormatElement {
}
