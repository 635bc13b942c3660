/*
 * Adapts a per-order content-type function to the grid's index-based content-type callback.
 */
package com.eltaza.display

private class WaitingItemContentType(
    private val contentType: (DisplayOrder) -> Any?,
    private val items: List<DisplayOrder>
) {
    operator fun invoke(index: Int): Any? = contentType(items[index])
}
