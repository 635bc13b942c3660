// Stand-in for the Android-only composition locals of androidx.compose.ui.platform, which Compose
// Multiplatform's desktop artifacts lack; setContent provides both.
package androidx.compose.ui.platform

import android.content.Context
import android.content.res.Configuration
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }

/**
 * Static here, whereas Compose on Android makes LocalConfiguration a dynamic composition local
 * that never counts two configurations as equal.
 */
val LocalConfiguration = staticCompositionLocalOf<Configuration> { error("CompositionLocal LocalConfiguration not present") }
