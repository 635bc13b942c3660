/*
 * Keeps a timestamped reconnect log in the app's files directory, trimmed to the newest 300 lines
 * after each append. append and read synchronize on the object, so a trim never interleaves with a
 * read in this process, and both swallow I/O errors.
 */
package com.eltaza.display

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DisplayLog {
    private const val MAX_LINES = 300

    private fun file(context: Context): File = File(context.filesDir, "display-reconnect.log")

    @Synchronized
    fun append(context: Context, message: String) {
        try {
            val target = file(context)
            val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
            target.appendText("$stamp  $message\n")
            val lines = target.readLines()
            if (lines.size > MAX_LINES) {
                target.writeText(lines.takeLast(MAX_LINES).joinToString("\n") + "\n")
            }
        } catch (_: Exception) {
        }
    }

    @Synchronized
    fun read(context: Context): String = try {
        val target = file(context)
        // A missing file returns a placeholder message instead of an empty string.
        if (target.exists()) target.readText() else "暂无连接日志"
    } catch (_: Exception) {
        "读取日志失败"
    }
}
