package com.eltaza.kitchen

import android.content.Context

private class KitchenAppLogOpen(
    private val context: Context,
    private val logText: androidx.compose.runtime.MutableState<String>,
    private val logDialog: androidx.compose.runtime.MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // The text is loaded before the flag flips, so it is already set when the dialog opens.
        logText.value = KitchenLog.read(context)
        logDialog.value = true
    }
}
