/*
 * An empty FormatElement with no state or behaviour of its own.
 */
package app.dateformat

class DayElement : FormatElement
