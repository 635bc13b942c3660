/*
 * One order as the display shows it, with its items.
 */
package com.eltaza.display

data class DisplayOrder(val orderNo: String, val pickupNo: String, val table: String, val status: String, val time: String, val waitSeconds: Int, val items: List<DisplayOrderItem>)
