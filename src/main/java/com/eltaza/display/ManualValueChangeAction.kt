/*
 * Copies each edit of the manual address field into the shared state.
 */
package com.eltaza.display

import androidx.compose.runtime.MutableState

private class ManualValueChangeAction(private val manualValueDelegate: MutableState<String>) {
    operator fun invoke(it: String) {
        manualValueDelegate.value = it
    }
}
