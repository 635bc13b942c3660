/*
 * Suspend helper that marks an order as notified by forwarding all the shared state and the order
 * to changeStatus, with a fixed new status string and a message built from the order.
 */
package com.eltaza.kitchen

import android.content.Context
import androidx.compose.runtime.MutableState

private suspend fun kitchenAppOrderNotify(
    context: Context,
    serverUrl: MutableState<String>,
    busyOrder: MutableState<String>,
    restartScheduled: MutableState<Boolean>,
    uiLanguage: MutableState<String>,
    status: MutableState<String>,
    waiting: MutableState<List<KitchenOrder>>,
    ready: MutableState<List<KitchenOrder>>,
    online: MutableState<Boolean>,
    lastError: MutableState<String>,
    order: KitchenOrder,
) {
    // The message prefix is pickupNo, or orderNo when pickupNo is empty or whitespace. For
    // example, pickupNo "" with orderNo "A12" gives "A12" followed by a space and the fixed text.
    changeStatus(
        context = context,
        serverUrl = serverUrl,
        busyOrder = busyOrder,
        restartScheduled = restartScheduled,
        uiLanguage = uiLanguage,
        status = status,
        waiting = waiting,
        ready = ready,
        online = online,
        lastError = lastError,
        order = order,
        newStatus = "请取餐",
        message = "${order.pickupNo.ifBlank { order.orderNo }} 已通知取餐",
    )
}
