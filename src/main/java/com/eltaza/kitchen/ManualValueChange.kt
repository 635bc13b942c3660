/*
 * Text-change handler that copies each edit of the manual server field into shared state.
 */
package com.eltaza.kitchen

import androidx.compose.runtime.MutableState

private class ManualValueChange(
    private val manualValue: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        manualValue.value = it
    }
}
