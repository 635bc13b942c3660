package com.eltaza.kitchen

import android.content.Context

/**
 * Moves the order to the pickup status through changeStatus, passing along every shared state it
 * updates.
 */
private suspend fun kitchenAppOrderNotify(
    context: Context,
    serverUrl: androidx.compose.runtime.MutableState<String>,
    busyOrder: androidx.compose.runtime.MutableState<String>,
    restartScheduled: androidx.compose.runtime.MutableState<Boolean>,
    uiLanguage: androidx.compose.runtime.MutableState<String>,
    status: androidx.compose.runtime.MutableState<String>,
    waiting: androidx.compose.runtime.MutableState<List<KitchenOrder>>,
    ready: androidx.compose.runtime.MutableState<List<KitchenOrder>>,
    online: androidx.compose.runtime.MutableState<Boolean>,
    lastError: androidx.compose.runtime.MutableState<String>,
    order: KitchenOrder,
) {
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
        message = "${(order.pickupNo.ifBlank { order.orderNo })} 已通知取餐",
    )
}
