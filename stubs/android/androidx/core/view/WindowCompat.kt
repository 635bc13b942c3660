// Stand-in for androidx.core.view.WindowCompat, which Maven Central lacks; hands on to the platform Window.
package androidx.core.view

import android.view.Window

object WindowCompat {
    @JvmStatic
    fun setDecorFitsSystemWindows(window: Window, decorFitsSystemWindows: Boolean) {
        // Calls the platform method, which exists from API 30, on every level; the library falls
        // back to older system UI flags below API 30.
        @Suppress("DEPRECATION")
        window.setDecorFitsSystemWindows(decorFitsSystemWindows)
    }
}
