/*
 * Adds one ReadyCard per order to a lazy column, keyed by orderNo, so each order number must be
 * unique.
 */
package com.eltaza.display

import androidx.compose.foundation.lazy.LazyListScope

class ReadyOrdersList(private val list: List<DisplayOrder>) {
    operator fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(list.size, { list[it].orderNo }) { ReadyCard(list[it]) }
    }
}
