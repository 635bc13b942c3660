package com.eltaza.display

/**
 * One line of a display order; only the name and quantity are shown.
 */
data class DisplayOrderItem(val name: String, val qty: Int, val taste: String)
