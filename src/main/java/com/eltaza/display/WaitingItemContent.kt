/*
 * Supplies index-based grid item content by drawing a WaitingCard for the order at position i of
 * the captured list.
 */
package com.eltaza.display

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

private class WaitingItemContent(private val items: List<DisplayOrder>) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        WaitingCard(items[i])
    }
}
