// Stand-in for androidx.activity.ComponentActivity, which Maven Central lacks: an Activity that
// holds the Compose scene made by setContent (Compose Multiplatform), its semantics roots and the
// BackHandler callbacks. Only what the apps, the device stand-in and the tests use.
@file:OptIn(InternalComposeUiApi::class)

package androidx.activity

import android.app.Activity
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.PlatformRootForTest
import androidx.compose.ui.scene.ComposeScene
import org.jetbrains.skia.Surface

open class ComponentActivity : Activity() {
    /**
     * The library's ComponentActivity has no scene, surface, roots or backCallbacks members; they
     * exist only in this stub.
     */
    var scene: ComposeScene? = null
    var surface: Surface? = null
    /** The scene's semantics roots: the content first, then one for each open dialog. */
    val roots = mutableListOf<PlatformRootForTest>()
    val backCallbacks = mutableListOf<BackCallback>()

    class BackCallback(var enabled: Boolean, var onBack: () -> Unit)

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val callback = backCallbacks.lastOrNull { it.enabled }
        if (callback != null) callback.onBack() else @Suppress("DEPRECATION") super.onBackPressed()
    }

    override fun onDestroy() {
        scene?.close()
        scene = null
        super.onDestroy()
    }
}
