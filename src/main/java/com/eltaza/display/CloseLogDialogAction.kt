/*
 * Closes the log dialog by setting its shared Compose visibility state to false.
 */
package com.eltaza.display

import androidx.compose.runtime.MutableState

private class CloseLogDialogAction(
    private val logDialogDelegate: MutableState<Boolean>
) {
    operator fun invoke() {
        logDialogDelegate.value = false
    }
}
