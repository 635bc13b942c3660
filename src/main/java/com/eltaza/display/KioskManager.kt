/*
 * Puts the device into kiosk lock when this app is the device owner; otherwise it only logs that
 * fullscreen, keep-awake and back blocking are all it gets. Each policy call runs in its own
 * runCatching, so one refused setting is logged and the rest still apply. Those settings are
 * whitelisting this package for lock task, disabling the keyguard, removing the lock timeout and
 * hiding the status bar. Lock task starts last. The outer catch logs any other failure instead of
 * crashing the caller. MainActivity calls this on both create and resume.
 */
package com.eltaza.display

import android.app.Activity
import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context

object KioskManager {
    fun tryEnable(activity: Activity) {
        try {
            val dpm = activity.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            val admin = ComponentName(activity, KioskDeviceAdminReceiver::class.java)
            if (!dpm.isDeviceOwnerApp(activity.packageName)) {
                DisplayLog.append(activity, "未配置 Device Owner；当前仅启用全屏、常亮和返回键屏蔽")
                return
            }
            runCatching { dpm.setLockTaskPackages(admin, arrayOf(activity.packageName)) }
                .onFailure { DisplayLog.append(activity, "LockTask 白名单设置失败：${it.message ?: "未知错误"}") }
            runCatching { dpm.setKeyguardDisabled(admin, true) }
                .onFailure { DisplayLog.append(activity, "禁用锁屏失败：${it.message ?: "未知错误"}") }
            runCatching { dpm.setMaximumTimeToLock(admin, 0) }
                .onFailure { DisplayLog.append(activity, "禁用休眠失败：${it.message ?: "未知错误"}") }
            runCatching { dpm.setStatusBarDisabled(admin, true) }
                .onFailure { DisplayLog.append(activity, "隐藏状态栏失败：${it.message ?: "未知错误"}") }
            val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Only starts lock task when none is active, since this runs again on every resume.
            if (am.lockTaskModeState == ActivityManager.LOCK_TASK_MODE_NONE) {
                activity.startLockTask()
                DisplayLog.append(activity, "Kiosk 锁定已启用（Device Owner）")
            }
        } catch (e: Exception) { DisplayLog.append(activity, "Kiosk 启用失败：${e.message ?: "未知错误"}") }
    }
}
