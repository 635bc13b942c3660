/*
 * Turns a per-order key function into the index-based key lookup a lazy grid uses.
 */
package com.eltaza.display

private class WaitingItemKey(
    private val key: (DisplayOrder) -> Any,
    private val items: List<DisplayOrder>
) {
    operator fun invoke(index: Int): Any = key(items[index])
}
