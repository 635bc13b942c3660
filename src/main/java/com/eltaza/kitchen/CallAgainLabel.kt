/*
 * Draws the bold 12 sp label for a call-again action inside a row, passing the english flag and
 * both wordings to lx.
 */
package com.eltaza.kitchen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
private fun RowScope.CallAgainLabel(english: Boolean) {
    Text(lx(english, "再次叫号", "Call Again"), fontSize = 12.sp, fontWeight = FontWeight.Bold)
}
