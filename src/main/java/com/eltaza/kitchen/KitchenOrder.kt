/*
 * One kitchen order: identifiers, table, status, wait in seconds, and its items.
 */
package com.eltaza.kitchen

data class KitchenOrder(
    val orderNo: String,
    val pickupNo: String,
    val table: String,
    val status: String,
    val time: String,
    val waitSeconds: Int,
    val items: List<KitchenOrderItem>
)
