/*
 * Wraps the kitchen app in a layout direction chosen from the active UI language, using
 * right-to-left when I18n reports that language as RTL.
 */
package com.eltaza.kitchen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

/**
 * Held as a value so it can be passed directly as the provider's content.
 */
internal val kitchenAppContent: @Composable () -> Unit = {
    KitchenApp()
}

// 根内容：按当前界面语言设置布局方向
internal val kitchenRootContent: @Composable () -> Unit = {
    CompositionLocalProvider(
        LocalLayoutDirection provides if (I18n.isRtl(activeUiLanguage)) LayoutDirection.Rtl else LayoutDirection.Ltr,
        content = kitchenAppContent
    )
}
