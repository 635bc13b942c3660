/*
 * Click handler that closes the manual server dialog by clearing its shared visibility flag.
 */
package com.eltaza.kitchen

import androidx.compose.runtime.MutableState

private class CancelManualDialogClick(
    private val manualDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        manualDialog.value = false
    }
}
