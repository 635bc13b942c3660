/*
 * Closes the manual-entry dialog by writing false into its shared Compose visibility state.
 */
package com.eltaza.display

import androidx.compose.runtime.MutableState

private class CloseManualDialogAction(private val manualDialogDelegate: MutableState<Boolean>) {
    operator fun invoke() {
        manualDialogDelegate.value = false
    }
}
