/*
 * Relaunches the main activity once the device finishes booting, and records success or failure in
 * the kitchen log.
 */
package com.eltaza.kitchen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other broadcast action is ignored.
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        try {
            val launch = Intent(context, MainActivity::class.java).apply {
                // NEW_TASK is needed because a receiver's context has no activity task to start
                // into.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivity(launch)
            KitchenLog.append(context, "开机自启动已触发")
        } catch (e: Exception) {
            // A null exception message is logged with fallback text instead.
            KitchenLog.append(context, "开机自启动失败：${e.message ?: "未知错误"}")
        }
    }
}
