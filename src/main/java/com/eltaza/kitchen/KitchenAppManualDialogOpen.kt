package com.eltaza.kitchen

private class KitchenAppManualDialogOpen(
    private val manualDialog: androidx.compose.runtime.MutableState<Boolean>,
) : Function0<Unit> {
    /**
     * Only sets the flag; opening the dialog is up to whatever reads it.
     */
    override fun invoke() {
        manualDialog.value = true
    }
}
