/*
 * A FormatElement with no fields or methods of its own.
 */
package app.dateformat

class MillisElement : FormatElement
