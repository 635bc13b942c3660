/*
 * Composable label for a close button that passes lx a flag for whether uiLanguage currently holds
 * "en", along with two fixed labels.
 */
package com.eltaza.kitchen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class KitchenAppCloseButton(
    private val uiLanguage: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        buttonScope: RowScope,
    ) {
        Text(lx(uiLanguage.value == "en", "\u5173\u95ed", "Close"))
    }
}
