package app.dateformat

/**
 * Scope used by group; like ListBuilder, it has its own elements list.
 */
class GroupBuilder : DateFormatBuilder()
