/*
 * Handles the connect button in the manual server dialog. First, on the calling thread, it
 * normalizes the typed address, saves it, closes the dialog and marks the display offline. Then a
 * coroutine registers with the server and loads the queue once. All screen state arrives as shared
 * MutableState fields, so whoever holds them sees every change.
 */
package com.eltaza.kitchen

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ConnectButtonClick(
    private val context: Context,
    private val scope: CoroutineScope,
    private val manualValue: MutableState<String>,
    private val serverUrl: MutableState<String>,
    private val manualDialog: MutableState<Boolean>,
    private val online: MutableState<Boolean>,
    private val uiLanguage: MutableState<String>,
    private val status: MutableState<String>,
    private val restartScheduled: MutableState<Boolean>,
    private val waiting: MutableState<List<KitchenOrder>>,
    private val ready: MutableState<List<KitchenOrder>>,
    private val lastError: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val url = KitchenClient.normalizeUrl(manualValue.value)
        // If the address normalizes to blank, nothing happens and the dialog stays open.
        if (url.isNotBlank()) {
            serverUrl.value = url
            KitchenClient.saveServer(context, url)
            manualDialog.value = false
            online.value = false
            status.value = lx(uiLanguage.value == "en", "正在登记后厨看板...", "Registering kitchen display...")
            scope.launch {
                try {
                    KitchenClient.heartbeat(context, url)
                    // This runs only if the heartbeat did not throw. It reads serverUrl, which was
                    // already set to url above.
                    refreshQueueOnce(context, serverUrl, restartScheduled, uiLanguage, status, waiting, ready, online, lastError)
                } catch (e: Exception) {
                    // A null exception message falls back to fixed text, and the same status text
                    // is appended to the log.
                    status.value = "连接失败：${e.message ?: "网络错误"}"
                    KitchenLog.append(context, status.value)
                }
            }
        }
    }
}
