/*
 * Adapts a per-order span function to the grid's index-based span callback. It looks up the order
 * at the given index and passes the span scope through unchanged.
 */
package com.eltaza.display

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class WaitingItemSpan(
    private val span: (LazyGridItemSpanScope, DisplayOrder) -> GridItemSpan,
    private val items: List<DisplayOrder>
) {
    operator fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
