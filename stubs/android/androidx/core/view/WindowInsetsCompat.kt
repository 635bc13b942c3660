// Stand-in for androidx.core.view.WindowInsetsCompat, which Maven Central lacks; hands on to the platform WindowInsets.
package androidx.core.view

import android.view.WindowInsets

class WindowInsetsCompat private constructor() {
    object Type {
        /**
         * Reads the platform's API 30 value, where the library's own constants serve older levels
         * too.
         */
        @JvmStatic
        fun systemBars(): Int = WindowInsets.Type.systemBars()
    }
}
