/*
 * Keeps a timestamped text log in app storage, trimmed to the newest lines, and reads it back
 * whole; both methods lock on the object, so an append and a read never interleave.
 */
package com.eltaza.kitchen

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object KitchenLog {
    private const val MAX_LINES = 300

    private fun file(context: Context): File = File(context.filesDir, "kitchen-board.log")

    @Synchronized
    fun append(context: Context, message: String) {
        try {
            val f = file(context)
            val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
            f.appendText("$timestamp  $message\n")
            // The whole file is reread after each append; at 301 lines, only the last 300 are
            // written back.
            val lines = f.readLines()
            if (lines.size > MAX_LINES) {
                f.writeText(lines.takeLast(MAX_LINES).joinToString("\n") + "\n")
            }
        } catch (_: Exception) {
            // 写日志失败时静默忽略
        }
    }

    @Synchronized
    fun read(context: Context): String = try {
        val f = file(context)
        // A missing file yields a placeholder message rather than an empty string.
        if (f.exists()) f.readText() else "暂无后厨看板日志"
    } catch (_: Exception) {
        "读取日志失败"
    }
}
