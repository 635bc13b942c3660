/*
 * Callback that raises the shared manualDialog flag; calling it while the flag is already true
 * changes nothing.
 */
package com.eltaza.kitchen

import androidx.compose.runtime.MutableState

private class KitchenAppManualDialogOpen(
    private val manualDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        manualDialog.value = true
    }
}
