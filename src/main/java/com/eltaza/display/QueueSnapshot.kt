/*
 * Holds the ready and waiting display orders as two separate lists.
 */
package com.eltaza.display

data class QueueSnapshot(
    val ready: List<DisplayOrder>,
    val waiting: List<DisplayOrder>
)
