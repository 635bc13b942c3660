// Stand-in for androidx.activity.compose (setContent, BackHandler), which Maven Central lacks. It
// hands the content on to a Compose Multiplatform scene drawn into a Skia raster surface; frames are
// posted on the main Handler a vsync apart and timed by SystemClock, so the Android looper drives the UI.
package androidx.activity.compose

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.graphics.asComposeCanvas
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.PlatformContext
import androidx.compose.ui.platform.PlatformRootForTest
import androidx.compose.ui.platform.WindowInfo
import androidx.compose.ui.scene.CanvasLayersComposeScene
import androidx.compose.ui.scene.ComposeSceneContext
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.Dispatchers
import org.jetbrains.skia.Surface

private const val FRAME_MILLIS = 16L

/**
 * Unlike the androidx setContent, which takes an optional parent CompositionContext and sets a
 * ComposeView as the activity's content view, this one has no parent argument and draws
 * off-window, with the scene size fixed once from the display metrics.
 */
@OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val metrics = resources.displayMetrics
    val handler = Handler(Looper.getMainLooper())
    val surface = Surface.makeRasterN32Premul(metrics.widthPixels, metrics.heightPixels)
    val size = IntSize(metrics.widthPixels, metrics.heightPixels)
    var framePosted = false
    lateinit var frame: Runnable
    val platformContext = object : PlatformContext by PlatformContext.Empty {
        // The window's own info: Compose places dialogs and popups within its container size.
        override val windowInfo = object : WindowInfo {
            override val isWindowFocused = true
            override val containerSize = size
        }
        override val rootForTestListener = object : PlatformContext.RootForTestListener {
            override fun onRootForTestCreated(root: PlatformRootForTest) { roots += root }
            override fun onRootForTestDisposed(root: PlatformRootForTest) { roots -= root }
        }
    }
    val scene = CanvasLayersComposeScene(
        density = Density(metrics.density, resources.configuration.fontScale),
        size = size,
        coroutineContext = Dispatchers.Main,
        composeSceneContext = object : ComposeSceneContext {
            override val platformContext = platformContext
        },
        invalidate = {
            if (!framePosted) {
                framePosted = true
                handler.postDelayed(frame, FRAME_MILLIS)
            }
        }
    )
    frame = Runnable {
        framePosted = false
        if (this.scene === scene) {
            surface.canvas.clear(0)
            scene.render(surface.canvas.asComposeCanvas(), SystemClock.uptimeMillis() * 1_000_000L)
        }
    }
    this.scene = scene
    this.surface = surface
    scene.setContent {
        CompositionLocalProvider(LocalContext provides this, LocalConfiguration provides resources.configuration, content = content)
    }
    handler.post(frame)
}

@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    // The androidx BackHandler registers with the OnBackPressedDispatcher from
    // LocalOnBackPressedDispatcherOwner; this one needs LocalContext to be the ComponentActivity
    // itself and adds its callback to that activity.
    val activity = LocalContext.current as ComponentActivity
    val callback = remember { ComponentActivity.BackCallback(enabled, onBack) }
    SideEffect {
        callback.enabled = enabled
        callback.onBack = onBack
    }
    DisposableEffect(activity) {
        activity.backCallbacks += callback
        onDispose { activity.backCallbacks -= callback }
    }
}
