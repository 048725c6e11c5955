/*
 * A stateless FormatElement that declares no members of its own.
 */
package app.dateformat

class HourElement : FormatElement
