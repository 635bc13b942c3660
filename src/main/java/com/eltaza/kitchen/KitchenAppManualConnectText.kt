/*
 * Composable label for the manual-connect button. It reads uiLanguage.value during composition, so
 * a change to that state recomposes the label. Compact selects 12 sp rather than 14 sp.
 */
package com.eltaza.kitchen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

private class KitchenAppManualConnectText(
    private val compact: Boolean,
    private val uiLanguage: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        buttonScope: RowScope,
    ) {
        Text(lx(uiLanguage.value == "en", "\u624b\u52a8\u8fde\u63a5", "Manual Connect"), fontSize = (if (compact) 12 else 14).sp)
    }
}
