package app.dateformat

/**
 * Marks every part a DateFormatBuilder can hold: elements, formatters and nested builders.
 */
interface FormatElement
