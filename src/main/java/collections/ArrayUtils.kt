/*
 * Small list helpers: copy an array into an ArrayList, or reverse a list in place.
 */
package collections

object ArrayUtils {
    fun <T> toArrayList(array: Array<T>): ArrayList<T> = arrayListOf(*array)

    fun <T> reverse(list: MutableList<T>) = list.reverse()
}
