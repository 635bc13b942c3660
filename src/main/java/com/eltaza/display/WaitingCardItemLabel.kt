/*
 * Formats an order item as its name, a multiplication sign, then its quantity.
 */
package com.eltaza.display

object WaitingCardItemLabel {
    operator fun invoke(item: DisplayOrderItem): String =
        "${item.name}×${item.qty}"
}
