/*
 * Builds a lazy-grid content block that shows each waiting order as a card.
 */
package com.eltaza.display

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items

internal fun waitingPanelGrid(
    list: List<DisplayOrder>
): LazyGridScope.() -> Unit = {
    items(
        items = list,
        key = { order -> WaitingOrderKey(order) },
        itemContent = { order -> WaitingCard(order = order) }
    )
}
