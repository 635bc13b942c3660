/*
 * Composable label for the log button that passes lx a flag for whether uiLanguage is "en" plus
 * two labels. Compact mode uses 12 sp instead of 14 sp.
 */
package com.eltaza.kitchen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

private class KitchenAppLogText(
    private val compact: Boolean,
    private val uiLanguage: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        buttonScope: RowScope,
    ) {
        Text(lx(uiLanguage.value == "en", "\u65e5\u5fd7", "Log"), fontSize = (if (compact) 12 else 14).sp)
    }
}
