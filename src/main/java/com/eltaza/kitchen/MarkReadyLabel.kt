/*
 * Draws the bold 13 sp label for marking an order ready, passing the english flag and both
 * wordings to lx.
 */
package com.eltaza.kitchen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
private fun RowScope.MarkReadyLabel(english: Boolean) {
    Text(lx(english, "制作完成", "Mark Ready"), fontSize = 13.sp, fontWeight = FontWeight.Bold)
}
