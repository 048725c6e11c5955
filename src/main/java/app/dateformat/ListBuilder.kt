/*
 * Plain DateFormatBuilder subclass that addList creates as a child scope.
 */
package app.dateformat

class ListBuilder : DateFormatBuilder()
