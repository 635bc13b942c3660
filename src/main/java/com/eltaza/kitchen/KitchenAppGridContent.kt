/*
 * Supplies the kitchen grid's item content as a callable object that a lazy grid can take as its
 * content lambda. invoke adds one item per order, keyed by order number. Each item reads the
 * shared busy-order and language states to build an OrderCard. Both card callbacks launch a
 * coroutine in the given scope and pass every shared state, the order and a status and message
 * string pair to changeStatus.
 */
package com.eltaza.kitchen

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Fills the kitchen order grid with one card per order.
private class KitchenAppGridContent(
    private val orders: List<KitchenOrder>,
    private val busyOrderState: MutableState<String>,
    private val uiLanguageState: MutableState<String>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val serverUrlState: MutableState<String>,
    private val restartScheduledState: MutableState<Boolean>,
    private val statusState: MutableState<String>,
    private val waitingState: MutableState<List<KitchenOrder>>,
    private val readyState: MutableState<List<KitchenOrder>>,
    private val onlineState: MutableState<Boolean>,
    private val lastErrorState: MutableState<String>,
) : (LazyGridScope) -> Unit {
    override fun invoke(gridScope: LazyGridScope) {
        // Items are keyed by orderNo, so two orders with the same number give duplicate keys,
        // which the lazy grid rejects; the null span and content type leave the default layout.
        gridScope.items(orders.size, { index -> orders[index].orderNo }, null, { null }, { index ->
            val order = orders[index]
            // When this is blank, no card is busy; otherwise only the card whose number matches is
            // busy.
            val busyOrderNo = busyOrderState.value
            val busy = busyOrderNo == order.orderNo
            // Only the exact value "en" selects English; any other value, blank included, gives
            // false.
            val english = uiLanguageState.value == "en"
            OrderCard(
                order = order,
                busy = busy,
                english = english,
                onComplete = { scope.launch {
                    changeStatus(context, serverUrlState, busyOrderState, restartScheduledState, uiLanguageState, statusState, waitingState, readyState, onlineState, lastErrorState, order, "制作中", "订单已开始制作")
                } },
                onPicked = { scope.launch {
                    changeStatus(context, serverUrlState, busyOrderState, restartScheduledState, uiLanguageState, statusState, waitingState, readyState, onlineState, lastErrorState, order, "\u5df2\u53d6\u9910", "\u8ba2\u5355\u5df2\u5b8c\u6210")
                } }
            )
        })
    }
}
