/*
 * A List with a movable cursor over the current, next and previous elements.
 */
package privilin.com.peipei.ui.matching

interface SimpleQueue<Element> : List<Element> {
    fun current(): Element?
    fun next(): Element?
    fun prev(): Element?
    fun moveToPrev()
    fun moveToNext()
}
