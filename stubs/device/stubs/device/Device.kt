// Stand-in for the Android device that runs the apps, over Robolectric (the Android host here). It
// does the host's part and no more: launches an app's MainActivity as the launcher does, runs the
// main looper in step with real time, shows the screen as text (the semantics texts of every root)
// and as a PNG, plays the text-to-speech engine, and taps, types and presses back for a person.
@file:OptIn(InternalComposeUiApi::class)

package stubs.device

import android.content.Intent
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.activity.ComponentActivity
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.io.File
import java.io.InputStream
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import org.jetbrains.skia.EncodedImageFormat
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowTextToSpeech

class Device(intent: Intent, private val echo: Boolean = false) {
    @Suppress("UNCHECKED_CAST")
    private val controller: ActivityController<ComponentActivity> =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<ComponentActivity>, intent).setup()
    private var tts: TextToSpeech? = null
    private var spokenCount = 0
    private var shown = ""

    /** The activity on screen; a recreated activity replaces the one before it. */
    val activity: ComponentActivity get() = controller.get()

    /** Everything heard so far from the newest TextToSpeech. */
    val spoken = mutableListOf<String>()

    /** Runs the main looper for [millis] of real time, advancing the device clock with it. */
    fun step(millis: Long) {
        val end = System.nanoTime() + millis * 1_000_000
        var last = System.nanoTime()
        do {
            Thread.sleep(5)
            val now = System.nanoTime()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last))
            last = now
            playSpeech()
            if (echo) print()
        } while (now < end)
    }

    /** Moves the device clock [millis] ahead at once, running what falls due (for tests). */
    fun skip(millis: Long) {
        // Unlike a real device, the clock jumps ahead without waiting, so all work that falls due
        // in that span runs at once before the screen is stepped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        step(20)
    }

    /** Steps until [condition] holds, failing with the screen after [timeoutMillis]. */
    fun waitUntil(timeoutMillis: Long = 8000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out; screen:\n" + texts().joinToString("\n"))
            step(20)
        }
    }

    fun texts(): List<String> = nodes(merged = false).mapNotNull(::text)

    /** The texts beside [text]: those of the semantics node that holds it, such as its card or panel. */
    fun textsBeside(text: String): List<String> {
        val node = nodes(merged = false).first { text(it) == text }
        return generateSequence(listOf(node.parent ?: node)) { level -> level.flatMap { it.children }.ifEmpty { null } }
            .flatten().mapNotNull(::text).toList()
    }

    fun bounds(text: String): Rect = nodes(merged = false).first { text(it) == text }.boundsInRoot

    fun isEnabled(text: String): Boolean = SemanticsProperties.Disabled !in clickable(text).config

    /** Clicks the clickable node whose text holds [text], preferring an exact match. */
    fun tap(text: String) {
        val node = clickable(text)
        // Runs the node's click action directly instead of sending a touch at its bounds, so
        // anything drawn over the node doesn't catch the tap as it would on a device.
        if (SemanticsProperties.Disabled !in node.config) node.config[SemanticsActions.OnClick].action?.invoke()
        step(50)
    }

    fun type(text: String) {
        val field = nodes(merged = true).firstOrNull { SemanticsActions.SetText in it.config } ?: error("no text field on screen")
        // Replaces the whole text of the first text field found at once, whereas a device sends
        // keys one by one to the focused field.
        field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        step(50)
    }

    @Suppress("DEPRECATION")
    fun back() {
        activity.onBackPressed()
        step(50)
    }

    fun shot(file: File) {
        val image = activity.surface!!.makeImageSnapshot()
        file.writeBytes(image.encodeToData(EncodedImageFormat.PNG)!!.bytes)
    }

    /** Reads a person's lines: tap TEXT, type TEXT, back, wait SECONDS, shot FILE, quit. */
    fun run(input: InputStream) {
        val lines = LinkedBlockingQueue<String>()
        Thread { input.bufferedReader().forEachLine { lines.put(it) }; lines.put("quit") }.apply { isDaemon = true }.start()
        while (true) {
            val line = lines.poll()?.trim()
            if (line == null) { step(20); continue }
            val argument = line.substringAfter(' ', "").trim()
            println("> $line")
            try {
                when (line.substringBefore(' ')) {
                    "tap" -> tap(argument)
                    "type" -> type(argument)
                    "back" -> back()
                    "wait" -> step((argument.toDouble() * 1000).toLong())
                    "shot" -> shot(File(argument)).also { println("saved $argument") }
                    "quit" -> return
                    "" -> {}
                    else -> println("commands: tap TEXT, type TEXT, back, wait SECONDS, shot FILE, quit")
                }
            } catch (e: Exception) {
                println("! ${e.message}")
            }
        }
    }

    private fun nodes(merged: Boolean): List<SemanticsNode> =
        activity.roots.toList().flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = merged) }

    private fun text(node: SemanticsNode): String? =
        node.config.getOrNull(SemanticsProperties.EditableText)?.text
            ?: node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }

    private fun clickable(text: String): SemanticsNode {
        val candidates = nodes(merged = true).filter { SemanticsActions.OnClick in it.config }
        return candidates.firstOrNull { text(it) == text } ?: candidates.firstOrNull { text(it)?.contains(text) == true }
            ?: error("nothing to tap with '$text' on screen")
    }

    // Reports the engine ready to each new TextToSpeech, and plays and prints what it speaks. Text
    // asked for within one step is still waiting when the next comes, so with QUEUE_FLUSH (the mode
    // last asked for) only the last of it is heard.
    private fun playSpeech() {
        val latest = ShadowTextToSpeech.getLastTextToSpeechInstance() ?: return
        if (latest !== tts) {
            tts = latest
            spokenCount = 0
            spoken.clear()
            // A real engine binds to a service and may be late or fail. Here every new engine is
            // ready with success within a few milliseconds of the step that first sees it.
            shadowOf(latest).onInitListener.onInit(TextToSpeech.SUCCESS)
        }
        val asked = shadowOf(latest).spokenTextList
        val fresh = asked.drop(spokenCount)
        spokenCount = asked.size
        val heard = if (shadowOf(latest).queueMode == TextToSpeech.QUEUE_FLUSH) fresh.takeLast(1) else fresh
        heard.forEach { spoken += it; if (echo) println("(speaks) $it") }
    }

    private fun print() {
        val screen = texts().joinToString("\n")
        if (screen != shown) println("--- screen ---\n$screen")
        shown = screen
    }

    companion object {
        fun launcherIntent(activityClass: Class<*>): Intent =
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), activityClass)
    }
}
