/*
 * Holds a date format builder and a level that starts at DEBUG; the second constructor sets the
 * builder's indent width.
 */
package app.logging

import app.dateformat.DefaultDateFormatBuilder

class Logger {

    private val delegate: DefaultDateFormatBuilder = DefaultDateFormatBuilder()

    private var level: LogLevel = LogLevel.DEBUG

    constructor() {}

    constructor(indentWidth: Int) {
        delegate.setIndentWidth(indentWidth)
    }
}
