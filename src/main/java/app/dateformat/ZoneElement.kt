/*
 * A FormatElement that declares no state or behaviour itself.
 */
package app.dateformat

class ZoneElement : FormatElement
