/*
 * Draws the connect button's text inside a row. The English flag is true only when uiLanguage is
 * exactly "en".
 */
package com.eltaza.kitchen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.ConnectButtonLabel(
    uiLanguage: MutableState<String>,
) {
    Text(text = lx(uiLanguage.value == "en", "连接", "Connect"))
}
