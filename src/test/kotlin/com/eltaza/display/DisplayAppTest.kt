/*
 * Drives the customer display app end to end under Robolectric. Each test starts TerminalServer
 * instances, launches MainActivity through Device, and then advances the looper clock with step,
 * skip and waitUntil while reading the shown texts, the spoken announcements and the connection
 * log. Every terminal made by terminal() is recorded so that the @After hook stops all of them.
 * The cases cover boot start, the server extra, discovery and the saved server, manual entry, the
 * two-panel queue in portrait and landscape, pickup announcements, heartbeats, the log dialog and
 * kiosk locking.
 */
package com.eltaza.display

import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.InsetsController
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubs.device.Device
import stubs.terminal.TerminalServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DisplayAppTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Kept so that stopTerminals can stop every terminal even when an assertion fails midway
     * through a test.
     */
    private val terminals = mutableListOf<TerminalServer>()

    /**
     * Port 0 is passed unless a test fixes a port. Discovery tests use 19091, and reconnect tests
     * reuse an old terminal's port so the display reaches the same address again.
     */
    private fun terminal(discoveryPort: Int = 0, httpPort: Int = 0) = TerminalServer(JSONArray(ORDERS), httpPort, discoveryPort).start().also { terminals += it }

    /**
     * With no server extra, the app has to find a terminal by itself, which the discovery tests
     * rely on.
     */
    private fun launch(server: String? = null) = Device(Device.launcherIntent(MainActivity::class.java).apply { if (server != null) putExtra("server", server) })

    private fun online(device: Device) = device.waitUntil { "终端服务器：在线" in device.texts() }

    private fun log() = DisplayLog.read(context)

    @After
    fun stopTerminals() = terminals.forEach { it.stop() }

    @Test
    fun launchShowsTheHeaderOfflineBeforeAnyServerAnswers() {
        // No terminal is started for port 1, so after 100 ms the header must already read offline.
        val device = launch("127.0.0.1:1")
        device.step(100)
        assertTrue("终端服务器：离线" in device.texts())
    }

    @Test
    fun bootBroadcastsStartMainActivityInANewTaskAndOthersDoNothing() {
        // Both boot actions must start the activity in a new task. The count of 2 checked after
        // the loop shows that each action was logged once.
        for (action in listOf(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_LOCKED_BOOT_COMPLETED)) {
            context.sendBroadcast(Intent(action))
            ShadowLooper.idleMainLooper()
            val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(MainActivity::class.java.name, started.component?.className)
            assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        }
        assertEquals(2, Regex("开机自启动已触发").findAll(log()).count())
        // The receiver is called directly with an unrelated action. No started activity and a
        // count still at 2 show that it neither starts anything nor logs.
        BootReceiver().onReceive(context, Intent(Intent.ACTION_SCREEN_ON))
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertEquals(2, Regex("开机自启动已触发").findAll(log()).count())
    }

    @Test
    fun serverExtraIsNormalizedSavedAndPolled() {
        val terminal = terminal()
        val device = launch("127.0.0.1:${terminal.port}")
        online(device)
        assertTrue(terminal.url in device.texts())
        assertEquals(terminal.url, DisplayClient.savedServer(context))
        assertTrue("已连接终端服务器：${terminal.url}" in log())
        // An explicit server extra must skip UDP discovery entirely.
        assertTrue(terminal.served.none { it.startsWith("UDP") })

        // A terminal that answers with an error is not online, and its message is logged.
        val failing = launch("${terminal.url}/x")
        // The path is kept, so the display asks for /x/api/queue. The terminal rejects that
        // request, and its error text has to reach the log.
        failing.waitUntil { "终端服务器已断开，正在重试" in failing.texts() }
        assertTrue("连接失败：未知接口：GET /x/api/queue" in log())
    }

    @Test
    fun discoveryFindsTheTerminalElseTheSavedServerIsUsed() {
        // This terminal answers discovery on 19091. The second terminal has discovery port 0, so
        // it can only be reached through the saved server.
        val found = terminal(discoveryPort = 19091)
        val device = launch()
        device.waitUntil { "已连接 ${found.url}" in device.texts() || "终端服务器：在线" in device.texts() }
        assertTrue(found.url in device.texts())
        // Stopping the first terminal leaves nothing to discover, so only the saved address can
        // bring the second launch online.
        found.stop()

        val saved = terminal()
        DisplayClient.saveServer(context, saved.url)
        val second = launch()
        online(second)
        assertTrue(saved.url in second.texts())
    }

    @Test
    fun withNoAnswerAndNothingSavedTheManualDialogOpens() {
        // No extra, nothing saved and no terminal answering discovery: this is the case that opens
        // the manual dialog.
        val device = launch()
        device.waitUntil { "未找到终端服务器，请手动连接" in device.texts() }
        assertTrue("手动填写终端服务器" in device.texts())
    }

    @Test
    fun manualEntryNormalizesSavesAndConnects() {
        val terminal = terminal()
        val device = launch("127.0.0.1:1")
        device.tap("手动输入")
        device.type("   ")
        device.tap("连接")
        assertTrue("手动填写终端服务器" in device.texts())
        assertEquals("http://127.0.0.1:1", DisplayClient.savedServer(context))
        device.type("127.0.0.1:${terminal.port}")
        // Cancel closes the dialog but keeps the typed text, which reappears when the dialog is
        // reopened.
        device.tap("取消")
        assertFalse("手动填写终端服务器" in device.texts())
        device.tap("手动输入")
        assertTrue("127.0.0.1:${terminal.port}" in device.texts())
        device.tap("连接")
        online(device)
        assertFalse("手动填写终端服务器" in device.texts())
        assertEquals(terminal.url, DisplayClient.savedServer(context))
        assertTrue("用户手动连接：${terminal.url}" in log())
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    fun queueScreenShowsBothPanelsAndFollowsTheTerminal() {
        val terminal = terminal()
        val device = launch(terminal.url)
        device.waitUntil { "A1" in device.texts() }
        val ready = device.textsBeside("请取餐 / READY")
        // A1 has no pickup number and no table, so its order number is shown and the table reads
        // "-".
        assertTrue(ready.containsAll(listOf("A1", "桌号 -", "12:01")))
        val waiting = device.textsBeside("等候中 / PREPARING")
        // A1002 shows its table and status on one line and only its first three items, joined by
        // two spaces. A1003 has no items.
        assertTrue(waiting.containsAll(listOf("102", "桌号 8 · 制作中", "饺子×2  可乐×1  汤×1", "103", "桌号 - · 等候中")))
        // The qualifiers are portrait, so the READY panel must sit entirely above the PREPARING
        // panel.
        assertTrue(device.bounds("请取餐 / READY").bottom < device.bounds("等候中 / PREPARING").top)

        // Status changes move orders between panels: 请取餐 moves 103 to READY, and 已取餐 or 已取消
        // removes an order from both panels. The 4000 ms waits leave room for the next poll.
        terminal.setStatus("A1003", "请取餐")
        device.waitUntil(4000) { "103" in device.textsBeside("请取餐 / READY") }
        terminal.setStatus("A1", "已取餐")
        terminal.setStatus("A1002", "已取消")
        terminal.setStatus("A1003", "已取餐")
        device.waitUntil(4000) { "暂无取餐订单" in device.texts() && "暂无等候订单" in device.texts() }

        terminal.stop()
        device.waitUntil { "终端服务器：离线" in device.texts() }
        assertTrue("终端服务器已断开，正在重试" in device.texts())
        // Three more 2 s retries after the stop must still leave a single "Connection refused"
        // line, so repeated failures are logged once.
        repeat(3) { device.skip(2000) }
        assertEquals(1, Regex("连接失败：Connection refused").findAll(log()).count())
        // A new terminal on the old port lets the display recover without a new address, and the
        // recovery must appear in the log.
        terminal(httpPort = terminal.port)
        online(device)
        assertTrue("连接已恢复" in log())
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    fun landscapePutsThePanelsSideBySide() {
        val device = launch("127.0.0.1:1")
        device.step(100)
        val ready = device.bounds("请取餐 / READY")
        val waiting = device.bounds("等候中 / PREPARING")
        // The tops must match within 1 px, and READY must lie entirely to the left of PREPARING.
        assertEquals(ready.top, waiting.top, 1f)
        assertTrue(ready.right < waiting.left)
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    fun eachPickupNumberTurningReadyIsCalledOnceEachTime() {
        val terminal = terminal()
        val device = launch(terminal.url)
        device.waitUntil { "A1" in device.texts() }
        terminal.setStatus("A1002", "请取餐")
        terminal.setStatus("A1003", "请取餐")
        // Two numbers turning ready produce two announcements, in order. The later skip and step
        // check that further polls, which still see them ready, announce nothing more.
        device.waitUntil(4000) { device.spoken.size == 2 }
        device.skip(2000)
        device.step(200)
        assertEquals(listOf("请 102 号顾客取餐", "请 103 号顾客取餐"), device.spoken)

        // Going back to 制作中 and then to ready again counts as a new transition, so 103 is
        // announced a third time.
        terminal.setStatus("A1003", "制作中")
        device.waitUntil(4000) { "103" in device.textsBeside("等候中 / PREPARING") }
        terminal.setStatus("A1003", "请取餐")
        device.waitUntil(4000) { device.spoken.size == 3 }
        assertEquals("请 103 号顾客取餐", device.spoken.last())
    }

    @Test
    fun heartbeatRegistersTheDisplayOnConnectingAndEveryTenSeconds() {
        val terminal = terminal()
        val device = launch(terminal.url)
        device.waitUntil { terminal.clients.isNotEmpty() }
        val client = terminal.clients.values.single()
        assertTrue(client.getString("id").startsWith("display-"))
        assertEquals("customer-display", client.getString("type"))
        assertEquals("1.0.1", client.getString("version"))
        assertTrue(client.getString("name").isNotEmpty())
        // The count is taken after 500 ms so that the registering beat is already included. A 10 s
        // skip must then bring exactly one more.
        device.step(500)
        val beats = terminal.served.count { it.startsWith("POST /api/client/heartbeat") }
        device.skip(10_000)
        device.waitUntil { terminal.served.count { it.startsWith("POST /api/client/heartbeat") } == beats + 1 }
    }

    @Test
    fun researchLogsAndSearchesAgain() {
        val device = launch()
        device.waitUntil { "未找到终端服务器，请手动连接" in device.texts() }
        // The user cancels the manual dialog, and a discoverable terminal starts only afterwards.
        // 重新搜索 must therefore run discovery again and log the request.
        device.tap("取消")
        val terminal = terminal(discoveryPort = 19091)
        device.tap("重新搜索")
        online(device)
        assertTrue(terminal.url in device.texts())
        assertTrue("用户触发重新搜索" in log())
    }

    @Test
    fun connectionLogShowsTheNewestLinesAndCloses() {
        val device = launch("127.0.0.1:1")
        // DisplayLog keeps its lines in this file, so deleting it makes the dialog show the
        // empty-log text.
        File(context.filesDir, "display-reconnect.log").delete()
        device.tap("连接日志")
        assertTrue("暂无连接日志" in device.texts())
        device.tap("关闭")
        repeat(305) { DisplayLog.append(context, "line $it") }
        val lines = log().trimEnd().lines()
        assertEquals(300, lines.size)
        assertTrue(lines.first().endsWith("line 5") && lines.last().endsWith("line 304"))
        device.tap("连接日志")
        // The dialog text ends with a newline after the last log line.
        assertTrue(device.texts().any { it.endsWith("line 304\n") })
        device.tap("关闭")
        assertFalse(device.texts().any { it.endsWith("line 304\n") })
    }

    @Test
    fun kioskKeepsTheScreenOnIgnoresBackAndLocksOnlyForTheDeviceOwner() {
        val device = launch("127.0.0.1:1")
        device.step(100)
        // Kiosk window setup: the screen is kept on, and the system bars are hidden and come back
        // only as transient bars on a swipe.
        assertTrue(device.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        val bars = device.activity.window.insetsController as InsetsController
        assertEquals(0, bars.requestedVisibleTypes and WindowInsets.Type.systemBars())
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, bars.systemBarsBehavior)
        // Back must not finish the activity. Without a device owner only a log line is written,
        // and lock task mode stays off.
        device.back()
        assertFalse(device.activity.isFinishing)
        assertTrue("未配置 Device Owner" in log())
        val activityManager = context.getSystemService(ActivityManager::class.java)!!
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, activityManager.lockTaskModeState)

        val admin = ComponentName(context, KioskDeviceAdminReceiver::class.java)
        val policy = context.getSystemService(DevicePolicyManager::class.java)!!
        // Once the admin receiver is the device owner, a new launch must permit lock task for the
        // package, enter locked mode and log that exactly once.
        shadowOf(policy).setDeviceOwner(admin)
        val owned = launch("127.0.0.1:1")
        owned.step(100)
        assertTrue(policy.isLockTaskPermitted(context.packageName))
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, activityManager.lockTaskModeState)
        assertEquals(1, Regex("Kiosk 锁定已启用（Device Owner）").findAll(log()).count())
    }

    companion object {
        /**
         * Each order covers a different display case: A1 is ready with no pickup number or table,
         * A1002 has four items at table 8, and A1003 has no items.
         */
        const val ORDERS = """[
            {"orderNo": "A1", "pickupNo": "", "table": "", "status": "请取餐", "time": "12:01",
             "items": [{"name": "牛肉面", "qty": 1, "taste": "", "price": "28"}]},
            {"orderNo": "A1002", "pickupNo": "102", "table": "8", "status": "制作中", "time": "12:03",
             "items": [{"name": "饺子", "qty": 2}, {"name": "可乐", "qty": 1}, {"name": "汤", "qty": 1}, {"name": "饭", "qty": 1}]},
            {"orderNo": "A1003", "pickupNo": "103", "table": "", "status": "等候中", "time": "12:05", "items": []}
        ]"""
    }
}
