/*
 * An empty FormatElement carrying no state or behaviour here.
 */
package app.dateformat

class MonthElement : FormatElement
