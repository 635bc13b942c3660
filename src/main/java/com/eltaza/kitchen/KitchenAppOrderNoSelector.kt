/*
 * Function object that maps each KitchenOrder to its orderNo.
 */
package com.eltaza.kitchen

private object KitchenAppOrderNoSelector : (KitchenOrder) -> Any? {
    override fun invoke(order: KitchenOrder): Any = order.orderNo
}
