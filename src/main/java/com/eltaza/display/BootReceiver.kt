/*
 * Starts MainActivity when boot completes (including the locked direct-boot phase) and writes
 * either success or the failure message to DisplayLog.
 */
package com.eltaza.display

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED && intent.action != Intent.ACTION_LOCKED_BOOT_COMPLETED) return
        try {
            val launcher = Intent(context, MainActivity::class.java).apply {
                // NEW_TASK is required when starting an activity from a receiver's context, which
                // has no activity task of its own.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivity(launcher)
            DisplayLog.append(context, "开机自启动已触发")
        } catch (exception: Exception) {
            DisplayLog.append(context, "开机自启动失败：${exception.message ?: "未知错误"}")
        }
    }
}
