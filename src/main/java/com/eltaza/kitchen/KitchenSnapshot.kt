/*
 * Waiting and ready kitchen orders, plus language and restart values, in one snapshot.
 */
package com.eltaza.kitchen

data class KitchenSnapshot(
    val waiting: List<KitchenOrder>,
    val ready: List<KitchenOrder>,
    val language: String,
    val restartToken: String,
    val restartAt: Long
)
