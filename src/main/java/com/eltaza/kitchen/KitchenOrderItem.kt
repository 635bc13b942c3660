/*
 * One line of an order: dish name, quantity, taste note and price text.
 */
package com.eltaza.kitchen

data class KitchenOrderItem(
    val name: String,
    val qty: Int,
    val taste: String,
    val price: String
)
