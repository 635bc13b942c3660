// Stand-in for androidx.core.view.WindowInsetsControllerCompat, which Maven Central lacks; hands on
// to the platform WindowInsetsController of the window.
package androidx.core.view

import android.view.View
import android.view.Window
import android.view.WindowInsetsController

class WindowInsetsControllerCompat(window: Window, @Suppress("UNUSED_PARAMETER") view: View) {
    /**
     * The view is ignored and only the API 30 platform controller is used; the library also serves
     * older devices.
     */
    private val controller: WindowInsetsController? = window.insetsController

    fun hide(types: Int) {
        controller?.hide(types)
    }

    var systemBarsBehavior: Int
        get() = controller?.systemBarsBehavior ?: BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        set(value) { controller?.systemBarsBehavior = value }

    companion object {
        const val BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
