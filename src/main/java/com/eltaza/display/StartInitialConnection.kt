/*
 * Starts discovery and connection for the initial server. It passes discoverAndConnect four
 * callbacks that write the status text, the online flag, the manual-dialog visibility and the
 * server URL into Compose state. Because it is a suspend function, it must run in a coroutine.
 */
package com.eltaza.display

import android.content.Context
import androidx.compose.runtime.MutableState

private suspend fun startInitialConnection(
    context: Context,
    initialServer: String,
    statusDelegate: MutableState<String>,
    onlineDelegate: MutableState<Boolean>,
    manualDialogDelegate: MutableState<Boolean>,
    serverUrlDelegate: MutableState<String>
) {
    discoverAndConnect(context, initialServer, { statusDelegate.value = it }, { onlineDelegate.value = it }, { manualDialogDelegate.value = it }, { serverUrlDelegate.value = it })
}
