/*
 * Exercises the kitchen board app end to end under Robolectric, with every test in a landscape
 * 1280×800 dp configuration. Terminals from terminal() answer discovery on 19091 by default, and
 * all of them are stopped after each test. Device taps by text, reads texts and advances the
 * looper clock, while KitchenLog holds the board's log. Queue polls are two seconds apart, so
 * tests usually skip 2000 ms before waiting. The cases cover boot start, discovery and the saved
 * server, the manual dialog, cards and polling, order buttons, language from the queue, restarting
 * on a new language and the language packs.
 */
package com.eltaza.kitchen

import android.content.Context
import android.content.Intent
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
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
@Config(qualifiers = "w1280dp-h800dp-land")
class KitchenAppTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val terminals = mutableListOf<TerminalServer>()

    /**
     * Unlike the display tests, discovery is on by default; a test passes 0 to make a terminal
     * reachable only by its address.
     */
    private fun terminal(orders: String = ORDERS, discoveryPort: Int = 19091, httpPort: Int = 0, token: String = "start") =
        TerminalServer(JSONArray(orders), httpPort, discoveryPort, token).start().also { terminals += it }

    private fun launch() = Device(Device.launcherIntent(MainActivity::class.java))

    private fun online(device: Device) = device.waitUntil { "终端服务器：在线" in device.texts() }

    private fun log() = KitchenLog.read(context)

    private fun TerminalServer.count(prefix: String) = served.count { it.startsWith(prefix) }

    /** Runs the board's next poll now, so that the one after it is two seconds away. */
    private fun Device.poll(terminal: TerminalServer) {
        // Counting polls before the skip and waiting for one more makes sure the skipped time
        // really triggered a poll. The 100 ms step then lets the board redraw with the result.
        val polls = terminal.count("GET /api/kitchen/queue")
        skip(2000)
        waitUntil { terminal.count("GET /api/kitchen/queue") > polls }
        step(100)
    }

    @After
    fun stopTerminals() = terminals.forEach { it.stop() }

    @Test
    fun launchShowsTheBoardTitle() {
        val device = launch()
        device.step(100)
        assertTrue("后厨看板" in device.texts())
    }

    @Test
    fun bootCompletedStartsMainActivityInANewTaskAndOthersDoNothing() {
        val application = RuntimeEnvironment.getApplication()
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        ShadowLooper.idleMainLooper()
        val started = shadowOf(application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue("开机自启动已触发" in log())
        // Only ACTION_BOOT_COMPLETED starts this board. The locked-boot action starts nothing and
        // writes no second log line.
        BootReceiver().onReceive(context, Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED))
        assertNull(shadowOf(application).nextStartedActivity)
        assertEquals(1, Regex("开机自启动已触发").findAll(log()).count())
    }

    @Test
    fun discoveryRegistersTheBoardAndLoadsTheQueueElseTheSavedServer() {
        val found = terminal()
        val device = launch()
        online(device)
        // The discovered address is saved, which the second half of this test relies on.
        assertEquals(found.url, KitchenClient.savedServer(context))
        val client = found.clients.values.single()
        assertTrue(client.getString("id").startsWith("kitchen-"))
        assertEquals("kitchen-display", client.getString("type"))
        assertEquals("1.0.7", client.getString("version"))
        found.stop()

        val saved = terminal(discoveryPort = 0)
        KitchenClient.saveServer(context, "127.0.0.1:${saved.port}")
        val second = launch()
        online(second)
        assertTrue(saved.url in second.texts())
    }

    @Test
    fun nothingFoundOpensTheManualDialogAndConnectSearchesAgain() {
        val device = launch()
        device.waitUntil { "未找到终端服务器，请手动连接" in device.texts() }
        assertTrue("连接终端服务器" in device.texts())
        device.tap("取消")
        assertFalse("连接终端服务器" in device.texts())
        val terminal = terminal()
        // Here 连接 starts a new search instead of opening a dialog, and that search finds the
        // terminal started after the cancel.
        device.tap("连接")
        online(device)
        assertTrue(terminal.url in device.texts())
    }

    @Test
    fun boardListsCardsPollsWithTheDeviceIdAndFollowsTheTerminal() {
        val terminal = terminal()
        val device = launch()
        online(device)
        assertTrue("等候 2  制作 1  待叫号 1" in device.texts())
        val texts = device.texts()
        // Cards run 102, 103, 101: the ready order 101 comes last even though its number is the
        // lowest.
        assertTrue(texts.indexOf("102") < texts.indexOf("103") && texts.indexOf("103") < texts.indexOf("101"))
        val card = device.textsBeside("102")
        // For 102, 250 wait seconds read as 4分钟. Its seven items make 8 pieces (2 plus six 1s),
        // the taste follows the name, and the seventh item, 面7, is hidden behind the "还有 1 项"
        // line.
        assertTrue(card.containsAll(listOf("制作中", "桌号 -", "12:03 · 4分钟 · 7项 8份", "饺子 · 素", "×2", "还有 1 项，展开可查看", "完成制作")))
        assertFalse("面7" in card)
        assertTrue(device.textsBeside("101").containsAll(listOf("请取餐", "桌号 5", "完成", "已取餐")))

        device.waitUntil { terminal.count("GET /api/kitchen/queue") >= 2 }
        // Every queue request carries the board's kitchen- id.
        assertTrue(terminal.served.filter { it.startsWith("GET /api/kitchen/queue") }.all { it.contains(" kitchen-") })
        val polls = terminal.count("GET /api/kitchen/queue")
        val beats = terminal.count("POST /api/client/heartbeat")
        // Five 2 s skips must give five polls but only one heartbeat, so heartbeats run far less
        // often than polls.
        for (poll in 1..5) {
            device.skip(2000)
            device.waitUntil { terminal.count("GET /api/kitchen/queue") == polls + poll }
        }
        assertEquals(beats + 1, terminal.count("POST /api/client/heartbeat"))

        // Marking all three orders picked up empties the board on the next poll.
        listOf("101", "102", "103").forEach { terminal.setStatus(it, "已取餐") }
        device.skip(2000)
        device.waitUntil { "暂无待制作订单" in device.texts() }

        terminal.stop()
        device.skip(2000)
        device.waitUntil { "终端服务器离线，正在重试..." in device.texts() }
        // Two more failed polls must still leave a single "Connection refused" line. The new
        // terminal on the same port, with discovery off, is then reached at the saved address, and
        // the recovery is logged.
        repeat(2) { device.skip(2000) }
        assertEquals(1, Regex("连接失败：Connection refused").findAll(log()).count())
        terminal(discoveryPort = 0, httpPort = terminal.port)
        device.skip(2000)
        online(device)
        device.waitUntil { "连接已恢复" in log() }
    }

    @Test
    fun orderButtonsSetTheStatusOnTheTerminalAndReportErrors() {
        val terminal = terminal()
        val device = launch()
        online(device)
        device.poll(terminal)
        // The button is checked while the test holds the terminal's monitor, so it is checked
        // during the status request. It must be disabled until the answer arrives.
        synchronized(terminal) {
            device.tap("完成制作")
            device.step(200)
            assertFalse(device.isEnabled("完成制作"))
        }
        // Once answered, the terminal holds 请取餐, the notice and the log line appear, and the
        // button is enabled again.
        device.waitUntil { terminal.status("102") == "请取餐" }
        device.waitUntil { "已把 102 标记为请取餐" in device.texts() }
        assertTrue(device.isEnabled("完成制作"))
        assertTrue("102 状态更新为 请取餐" in log())

        device.poll(terminal)
        // Each tap follows a poll so that the card buttons match the latest status. 完成 on the
        // now-ready 102 sets it back to 等候中.
        device.tap("已取餐")
        device.waitUntil { terminal.status("101") == "已取餐" && "订单 101 已取餐" in device.texts() }
        device.poll(terminal)
        device.tap("完成")
        device.waitUntil { terminal.status("102") == "等候中" }

        device.poll(terminal)
        terminal.stop()
        // The replacement terminal on the same port has no orders, so the request fails and the
        // terminal's error text is shown after 操作失败：.
        terminal(orders = "[]", discoveryPort = 0, httpPort = terminal.port)
        device.tap("完成制作")
        device.waitUntil { "操作失败：订单不存在：102" in device.texts() }
    }

    @Test
    fun queueLanguageSetsTheInterfaceLanguage() {
        val terminal = terminal()
        // The language is set on the terminal before launch, and the board takes it from there for
        // the header, buttons, statuses and table label.
        terminal.changeLanguage("es")
        val device = launch()
        device.waitUntil { "Servidor del terminal: en línea" in device.texts() }
        assertTrue(device.texts().containsAll(listOf("Pantalla de cocina", "Conexión manual", "Preparación lista", "En preparación", "Listo", "Mesa 5")))
    }

    @Test
    fun aNewRestartTokenRecreatesTheBoardInTheNewLanguage() {
        val terminal = terminal()
        val device = launch()
        online(device)
        val before = device.activity
        // Switching to Arabic first shows the restart notice. After 4 s a new activity instance is
        // online in Arabic, and the title lying right of the screen's middle shows the
        // right-to-left layout.
        terminal.changeLanguage("ar")
        device.skip(2000)
        device.waitUntil { "تم تحديث اللغة. يُعاد تشغيل شاشة المطبخ…" in device.texts() }
        device.skip(4000)
        device.waitUntil { "خادم الطرفية: متصل" in device.texts() }
        assertNotSame(before, device.activity)
        assertTrue(device.bounds("شاشة المطبخ").left > device.activity.resources.displayMetrics.widthPixels / 2)
    }

    @Test
    fun manualConnectNormalizesSavesAndRegisters() {
        val terminal = terminal(discoveryPort = 0)
        // The saved server points at port 1, so the board starts offline. Empty input keeps the
        // dialog open, then a bare host:port is saved as the full URL and registers the board.
        KitchenClient.saveServer(context, "127.0.0.1:1")
        val device = launch()
        device.waitUntil { "终端服务器离线，正在重试..." in device.texts() }
        device.tap("手动连接")
        device.type("")
        device.tap("确定")
        assertTrue("连接终端服务器" in device.texts())
        device.type("127.0.0.1:${terminal.port}")
        device.tap("确定")
        online(device)
        assertFalse("连接终端服务器" in device.texts())
        assertEquals(terminal.url, KitchenClient.savedServer(context))
        assertTrue(terminal.clients.isNotEmpty())
    }

    @Test
    fun logDialogShowsTheLogAndCloses() {
        val device = launch()
        device.step(100)
        // KitchenLog writes to this file, so deleting it makes the dialog show the empty-log text.
        File(context.filesDir, "kitchen-board.log").delete()
        device.tap("日志")
        assertTrue("暂无后厨看板日志" in device.texts())
        device.tap("关闭")
        assertFalse("后厨看板连接日志" in device.texts())
        KitchenLog.append(context, "line one")
        device.tap("日志")
        assertTrue(device.texts().any { it.endsWith("line one\n") })
    }

    @Test
    fun everyLanguagePackTranslatesTheSameTextsAndCodesNormalize() {
        // All six non-Chinese packs must share jaPack's keys. A ja lookup of a text that jaPack
        // lacks returns the English argument.
        val keys = I18n.jaPack().keys
        listOf(I18n.koPack(), I18n.arPack(), I18n.esPack(), I18n.frPack(), I18n.dePack()).forEach { assertEquals(keys, it.keys) }
        assertEquals("en", I18n.normalize("EN-us"))
        assertEquals("fr", I18n.normalize("fr_CA"))
        assertEquals("zh", I18n.normalize("pt"))
        assertEquals("Kitchen Display", I18n.t("en", "后厨看板", "Kitchen Display"))
        assertEquals("已把 1 标记为请取餐", I18n.t("zh", "已把 1 标记为请取餐", "Marked 1 as Ready"))
        assertEquals("Marked 1 as Ready", I18n.t("ja", "已把 1 标记为请取餐", "Marked 1 as Ready"))
        assertTrue(I18n.isRtl("ar-EG") && !I18n.isRtl("de"))
    }

    companion object {
        /**
         * 102 has seven items, so its card overflows by one. Its waitSeconds of 250 gives the 4分钟
         * on the card.
         */
        const val ORDERS = """[
            {"orderNo": "101", "pickupNo": "101", "table": "5", "status": "请取餐", "time": "12:01",
             "items": [{"name": "牛肉面", "qty": 1, "taste": "", "price": "28"}]},
            {"orderNo": "102", "pickupNo": "102", "table": "", "status": "制作中", "time": "12:03", "waitSeconds": 250,
             "items": [{"name": "饺子", "qty": 2, "taste": "素"}, {"name": "面2", "qty": 1}, {"name": "面3", "qty": 1},
                       {"name": "面4", "qty": 1}, {"name": "面5", "qty": 1}, {"name": "面6", "qty": 1}, {"name": "面7", "qty": 1}]},
            {"orderNo": "103", "pickupNo": "103", "table": "8", "status": "等候中", "time": "12:05", "items": []}
        ]"""
    }
}
