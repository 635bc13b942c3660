package com.eltaza.kitchen

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the shared UI states so the connect flow can update status, orders and errors from its
 * coroutine.
 */
class KitchenAppConnectLauncher(
    private val scope: CoroutineScope,
    private val context: Context,
    private val status: androidx.compose.runtime.MutableState<String>,
    private val online: androidx.compose.runtime.MutableState<Boolean>,
    private val manualDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val serverUrl: androidx.compose.runtime.MutableState<String>,
    private val restartScheduled: androidx.compose.runtime.MutableState<Boolean>,
    private val uiLanguage: androidx.compose.runtime.MutableState<String>,
    private val waiting: androidx.compose.runtime.MutableState<List<KitchenOrder>>,
    private val ready: androidx.compose.runtime.MutableState<List<KitchenOrder>>,
    private val lastError: androidx.compose.runtime.MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        // Each call launches its own coroutine in scope and returns at once, so connecting
        // finishes later and is cancelled along with scope.
        scope.launch { kitchenAppConnectFlow(
            context = context,
            status = status,
            online = online,
            manualDialog = manualDialog,
            serverUrl = serverUrl,
            restartScheduled = restartScheduled,
            uiLanguage = uiLanguage,
            waiting = waiting,
            ready = ready,
            lastError = lastError,
        ) }
    }
}
