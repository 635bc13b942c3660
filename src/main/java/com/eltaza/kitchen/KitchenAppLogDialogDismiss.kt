/*
 * Callback that hides the log dialog by setting its shared flag to false.
 */
package com.eltaza.kitchen

import androidx.compose.runtime.MutableState

private class KitchenAppLogDialogDismiss(
    private val logDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        logDialog.value = false
    }
}
