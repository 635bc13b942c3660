/*
 * Click-style callback that starts the connection flow in the background. Because it implements ()
 * -> Unit, it can be passed wherever a plain lambda is expected. Each call launches
 * kitchenAppConnectFlow in the given scope with the same shared state holders it was built with.
 */
package com.eltaza.kitchen

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class KitchenAppConnectLauncher(
    private val scope: CoroutineScope,
    private val context: Context,
    private val status: MutableState<String>,
    private val online: MutableState<Boolean>,
    private val manualDialog: MutableState<Boolean>,
    private val serverUrl: MutableState<String>,
    private val restartScheduled: MutableState<Boolean>,
    private val uiLanguage: MutableState<String>,
    private val waiting: MutableState<List<KitchenOrder>>,
    private val ready: MutableState<List<KitchenOrder>>,
    private val lastError: MutableState<String>,
) : () -> Unit {
    /**
     * Each call launches a separate coroutine and returns at once, without waiting for the flow to
     * finish.
     */
    override fun invoke() {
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
