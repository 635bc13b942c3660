/*
 * Callback that reads the log through KitchenLog.read into logText first, then sets the dialog
 * flag, so the dialog opens with freshly read contents.
 */
package com.eltaza.kitchen

import android.content.Context
import androidx.compose.runtime.MutableState

private class KitchenAppLogOpen(
    private val context: Context,
    private val logText: MutableState<String>,
    private val logDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        logText.value = KitchenLog.read(context)
        logDialog.value = true
    }
}
