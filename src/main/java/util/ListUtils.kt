/*
 * Formats an IntArray as a list, e.g. intArrayOf(1, 2) gives "[1, 2]".
 */
package util

object ListUtils {
    fun intArrayToString(array: IntArray): String = array.contentToString()
}
