package com.eltaza.kitchen

/**
 * Dismiss callback that writes false to the shared log-dialog flag.
 */
private class KitchenAppLogDialogDismiss(
    private val logDialog: androidx.compose.runtime.MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        logDialog.value = false
    }
}
