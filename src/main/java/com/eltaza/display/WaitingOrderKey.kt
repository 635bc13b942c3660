/*
 * Uses an order's orderNo as the stable list key for a waiting order.
 */
package com.eltaza.display

object WaitingOrderKey {
    operator fun invoke(o: DisplayOrder): Any = o.orderNo
}
