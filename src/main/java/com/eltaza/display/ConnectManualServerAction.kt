/*
 * Applies a server address typed by hand. It normalizes the address and, if the result is not
 * blank, puts it in the shared server-URL state and saves it with DisplayClient. It then closes
 * the manual dialog and sets a status message that includes the URL. The private helpers below
 * only read or write one MutableState value.
 */
package com.eltaza.display

import android.content.Context
import androidx.compose.runtime.MutableState

private class ConnectManualServerAction(
    private val context: Context,
    private val manualValueDelegate: MutableState<String>,
    private val serverUrlDelegate: MutableState<String>,
    private val manualDialogDelegate: MutableState<Boolean>,
    private val statusDelegate: MutableState<String>
) {
    operator fun invoke() {
        val url = DisplayClient.normalizeUrl(readManualValue(manualValueDelegate))
        // If normalizing gives a blank string, nothing is written, saved or closed, and the dialog
        // stays open.
        if (url.isBlank()) return
        writeServerUrl(serverUrlDelegate, url)
        DisplayClient.saveServer(context, url)
        writeManualDialog(manualDialogDelegate, false)
        writeStatus(statusDelegate, "正在连接 $url")
    }
}

private fun readManualValue(delegate: MutableState<String>): String =
    delegate.value

private fun writeServerUrl(delegate: MutableState<String>, value: String) {
    delegate.value = value
}

private fun writeManualDialog(delegate: MutableState<Boolean>, value: Boolean) {
    delegate.value = value
}

private fun writeStatus(delegate: MutableState<String>, value: String) {
    delegate.value = value
}
