/*
 * Removes list elements matching a predicate in place. Random-access lists are compacted by index,
 * others go through their iterator's remove, and both paths report whether anything was removed.
 */
package app.ble.scan

import java.util.RandomAccess

private fun <T> MutableIterable<T>.filterInPlace(predicate: (T) -> Boolean, matchToRemove: Boolean): Boolean {
    val iterator = iterator()
    var removed = false
    while (iterator.hasNext()) {
        // An element goes when the predicate's result equals matchToRemove.
        if (predicate(iterator.next()) == matchToRemove) {
            iterator.remove()
            removed = true
        }
    }
    return removed
}

// Removes every element for which the predicate returns true; reports whether anything was removed.
fun <T> MutableList<T>.removeWhere(predicate: (T) -> Boolean): Boolean {
    return filterInPlace(predicate, true)
}

private fun <T> MutableList<T>.filterInPlace(predicate: (T) -> Boolean, matchToRemove: Boolean): Boolean {
    if (this !is RandomAccess) {
        return (this as MutableIterable<T>).filterInPlace(predicate, matchToRemove)
    }

    // compact the kept elements to the front, then trim the tail
    var writeIndex = 0
    // Example removing even numbers from [1, 2, 3, 4]: 1 stays at index 0, 3 is copied to index 1,
    // writeIndex ends at 2, and indices 3 then 2 are removed.
    for (readIndex in this.indices) {
        val element = this[readIndex]
        if (predicate(element) != matchToRemove) {
            if (writeIndex != readIndex) {
                this[writeIndex] = element
            }
            ++writeIndex
        }
    }

    return if (writeIndex < this.size) {
        // Removing from the end leaves no elements to shift.
        for (removeIndex in lastIndex downTo writeIndex) {
            removeAt(removeIndex)
        }
        true
    } else {
        false
    }
}
