/*
 * Draws the cancel button's text inside a row, using the shared UI language state.
 */
package com.eltaza.kitchen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.CancelButtonLabel(
    uiLanguage: MutableState<String>,
) {
    // Only a value of exactly "en" makes the flag true, so any other value, including an empty
    // one, gives false.
    Text(text = lx(uiLanguage.value == "en", "取消", "Cancel"))
}
