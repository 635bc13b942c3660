/*
 * Runs a full-screen order pickup board: the activity keeps the screen on, hides the system bars
 * and asks for kiosk lock on each create and resume, then hosts the Compose UI. DisplayApp first
 * finds a server through discoverAndConnect. Each later change of serverUrl restarts two keyed
 * loops: one polls the queue every 2 s into the ready and waiting lists, and one sends a heartbeat
 * every 10 s. Each new ready list feeds a speech announcer. Both lists are drawn as a ready panel
 * and a waiting grid, side by side in landscape and stacked in portrait. Dialogs let staff enter a
 * server by hand and read the connection log.
 */
package com.eltaza.display

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import android.content.res.Configuration
import android.speech.tts.TextToSpeech
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full sensor rotation lets DisplayApp switch between its landscape row layout and its
        // portrait column layout.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        applyKioskWindow()
        // A missing extra becomes an empty string, which discoverAndConnect reads as "no preset
        // server, search instead".
        val server = intent.getStringExtra("server").orEmpty()
        setContent { DisplayApp(server) }
        KioskManager.tryEnable(this)
    }
    /**
     * Reapplied on each return to the foreground so the window flags and lock task are restored;
     * tryEnable skips startLockTask when lock task is already on.
     */
    override fun onResume() { super.onResume(); applyKioskWindow(); KioskManager.tryEnable(this) }

    private fun applyKioskWindow() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // setShowWhenLocked and setTurnScreenOn exist only from API 27 (O_MR1); older devices keep
        // only the keep-screen-on flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
        // Lets content draw under the system bar area, so hiding the bars leaves no empty strip.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        // A swipe shows the bars only briefly; they hide again without any code here having to
        // re-hide them.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}


@Composable
private fun DisplayApp(initialServer: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts blank, so the polling and heartbeat effects return at once until discovery or the
    // manual dialog sets a URL.
    var serverUrl by remember { mutableStateOf("") }
    var status by remember { mutableStateOf("正在搜索终端服务器...") }
    var online by remember { mutableStateOf(false) }
    var ready by remember { mutableStateOf(emptyList<DisplayOrder>()) }
    var waiting by remember { mutableStateOf(emptyList<DisplayOrder>()) }
    var manualDialog by remember { mutableStateOf(false) }
    // Initial text of the manual entry field; it is passed through normalizeUrl before use.
    var manualValue by remember { mutableStateOf("192.168.1.20:8080") }
    var ttsReady by remember { mutableStateOf(false) }
    var logDialog by remember { mutableStateOf(false) }
    var logText by remember { mutableStateOf("") }
    // Last failure message written to the log. Blank means no failure is outstanding, which gates
    // the "connection restored" entry.
    var lastLoggedError by remember { mutableStateOf("") }
    // A plain set, not Compose state, so adding or removing numbers never triggers recomposition;
    // remember keeps it across recompositions.
    val spoken = remember { mutableSetOf<String>() }
    val tts = remember {
        TextToSpeech(context) { code ->
            ttsReady = code == TextToSpeech.SUCCESS
        }
    }

    // Back presses are consumed and ignored
    BackHandler(enabled = true) {
    }

    // Runs once on first composition. A server passed in the launch intent skips network
    // discovery.
    LaunchedEffect(Unit) {
        discoverAndConnect(context, initialServer, { status = it }, { online = it }, { manualDialog = it }, { serverUrl = it })
    }

    // Keyed on serverUrl, so a new address cancels this loop and starts a fresh one against the
    // new server.
    LaunchedEffect(serverUrl) {
        if (serverUrl.isBlank()) return@LaunchedEffect
        while (true) {
            try {
                val queue = DisplayClient.loadQueue(serverUrl)
                ready = queue.ready
                waiting = queue.waiting
                online = true
                status = "终端服务器：在线"
                // Logs recovery only after a failure was logged, so normal polls add nothing to
                // the log.
                if (lastLoggedError.isNotBlank()) {
                    DisplayLog.append(context, "连接已恢复")
                    lastLoggedError = ""
                }
            } catch (error: Exception) {
                // A loop cancelled for a new server address is no connection failure.
                if (error is CancellationException) throw error
                online = false
                status = "终端服务器已断开，正在重试"
                val message = error.message ?: "网络错误"
                // Only a changed message is logged. For example, three timeouts in a row with the
                // same text give one entry, and a different error text then adds a second one.
                if (message != lastLoggedError) {
                    DisplayLog.append(context, "连接失败：$message")
                    lastLoggedError = message
                }
            }
            // Fixed 2 s poll interval. On cancellation, delay throws CancellationException, which
            // ends the loop.
            delay(2000)
        }
    }

    // Heartbeat runs in its own effect, and its errors are swallowed, so heartbeat failures never
    // change online or status; only polling sets those.
    LaunchedEffect(serverUrl) {
        if (serverUrl.isBlank()) return@LaunchedEffect
        // One heartbeat goes out immediately on a new server, then one every 10 s.
        try { DisplayClient.heartbeat(context, serverUrl) } catch (_: Exception) {}
        while (true) {
            delay(10_000)
            try { DisplayClient.heartbeat(context, serverUrl) } catch (_: Exception) {}
        }
    }

    // Keyed on the ready list, so this runs after every poll that yields a new list. A pickup
    // number is added to spoken only once speech has started, and dropped when it leaves the ready
    // list, so each number is announced once each time it turns ready. Numbers that turn ready
    // before the engine finishes initialising are not marked, so they are still announced on a
    // later change. Orders with a blank pickup number are shown but never announced. Calls are
    // queued, so numbers that turn ready together are all heard.
    LaunchedEffect(ready) {
        // Example: spoken holds {12, 13} and the new ready list is {13, 14}. Retain leaves {13},
        // so only 14 is added below and announced.
        spoken.retainAll(ready.map { it.pickupNo })
        if (ttsReady) {
            tts.language = Locale.CHINA
            ready.forEach { order ->
                if (order.pickupNo.isNotBlank() && spoken.add(order.pickupNo)) {
                    // The utterance id is built from the pickup number, so each queued
                    // announcement has its own id.
                    tts.speak("请 ${order.pickupNo} 号顾客取餐", TextToSpeech.QUEUE_ADD, null, "ready-${order.pickupNo}")
                }
            }
        }
    }

    // A fixed 84 dp header and the status line sit on top; the panel area takes all remaining
    // height through weight(1f).
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0D1117))) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxWidth().height(84.dp).background(Color(0xFF111827)).padding(horizontal = 24.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Fixed width keeps the header buttons in place while the URL text takes whatever
                // width is left.
                Text(
                    if (online) "终端服务器：在线" else "终端服务器：离线",
                    color = if (online) Color(0xFF63E68B) else Color(0xFFFF7B7B),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.width(250.dp)
                )
                Text(serverUrl.ifBlank { "未连接" }, color = Color(0xFFB9C5D6), fontSize = 15.sp, modifier = Modifier.weight(1f))
                // Runs in the composition's scope and passes the same initialServer. A display
                // started with a server extra therefore reuses that address instead of searching
                // the network again.
                Button(onClick = {
                    scope.launch {
                        status = "正在重新搜索..."
                        DisplayLog.append(context, "用户触发重新搜索")
                        discoverAndConnect(context, initialServer, { status = it }, { online = it }, { manualDialog = it }, { serverUrl = it })
                    }
                }) { Text("重新搜索") }
                Spacer(modifier = Modifier.width(10.dp))
                Button(onClick = { manualDialog = true }) { Text("手动输入") }
                Spacer(modifier = Modifier.width(10.dp))
                // The log is read once when the dialog opens; entries added while it is open do
                // not appear until it is reopened.
                Button(onClick = { logText = DisplayLog.read(context); logDialog = true }) { Text("连接日志") }
            }
            Text(status, color = Color(0xFFAAB6C8), fontSize = 13.sp, modifier = Modifier.padding(horizontal = 24.dp, vertical = 6.dp))
            // Landscape splits the width 36/64 between ready and waiting. Portrait splits the
            // height 42/58.
            if (LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Row(modifier = Modifier.weight(1f).fillMaxWidth().padding(14.dp), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
                    ReadyPanel(ready, Modifier.weight(0.36f).fillMaxHeight())
                    WaitingPanel(waiting, Modifier.weight(0.64f).fillMaxHeight())
                }
            } else {
                Column(modifier = Modifier.weight(1f).fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
                    ReadyPanel(ready, Modifier.weight(0.42f).fillMaxWidth())
                    WaitingPanel(waiting, Modifier.weight(0.58f).fillMaxWidth())
                }
            }
        }
    }

    if (logDialog) {
        AlertDialog(
            onDismissRequest = { logDialog = false },
            confirmButton = {
                Button(onClick = { logDialog = false }) { Text("关闭") }
            },
            title = { Text("连接日志") },
            text = { Text(logText, fontSize = 11.sp) }
        )
    }

    if (manualDialog) {
        AlertDialog(
            onDismissRequest = { manualDialog = false },
            confirmButton = {
                Button(onClick = {
                    val server = DisplayClient.normalizeUrl(manualValue)
                    if (server.isNotBlank()) {
                        // Stored the same way discoverAndConnect stores the servers it finds.
                        DisplayClient.saveServer(context, server)
                        // Setting a new value restarts the polling and heartbeat effects. Entering
                        // the current address again does not restart them, because the key is
                        // unchanged.
                        serverUrl = server
                        status = "已连接 $server"
                        manualDialog = false
                        DisplayLog.append(context, "用户手动连接：$server")
                    }
                }) { Text("连接") }
            },
            dismissButton = { Button(onClick = { manualDialog = false }) { Text("取消") } },
            title = { Text("手动填写终端服务器") },
            text = {
                Column {
                    Text("请输入终端机 IP 或完整地址", color = Color(0xFF8A909C))
                    Spacer(modifier = Modifier.height(8.dp))
                    OutlinedTextField(value = manualValue, onValueChange = { manualValue = it }, singleLine = true)
                }
            }
        )
    }
}

@Composable
private fun ReadyPanel(orders: List<DisplayOrder>, modifier: Modifier) {
    Card(modifier = modifier, shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFF161E2A))) {
        Column(modifier = Modifier.padding(14.dp)) {
            Text("请取餐 / READY", color = Color(0xFF63E68B), fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(12.dp))
            if (orders.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("暂无取餐订单", color = Color(0xFF64748B), fontSize = 22.sp)
                }
            } else {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp), contentPadding = PaddingValues(bottom = 20.dp)) {
                    // ReadyOrdersList(orders) yields a function on LazyListScope, applied to this
                    // list's scope to emit the rows.
                    ReadyOrdersList(orders)(this)
                }
            }
        }
    }
}

@Composable
fun ReadyCard(order: DisplayOrder) {
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFF25A85C))) {
        Row(modifier = Modifier.padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
            // Shows the pickup number, falling back to the order number when the pickup number is
            // blank.
            Text(order.pickupNo.ifBlank { order.orderNo }, color = Color.White, fontSize = 52.sp, fontWeight = FontWeight.Black, modifier = Modifier.width(190.dp))
            Column {
                Text("桌号 ${order.table.ifBlank { "-" }}", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(order.time, color = Color(0xFFE6FFF0), fontSize = 14.sp)
            }
        }
    }
}

@Composable
private fun WaitingPanel(orders: List<DisplayOrder>, modifier: Modifier) {
    Card(modifier = modifier, shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFF161E2A))) {
        Column(modifier = Modifier.padding(14.dp)) {
            Text("等候中 / PREPARING", color = Color(0xFFFFCF5C), fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(12.dp))
            if (orders.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("暂无等候订单", color = Color(0xFF64748B), fontSize = 22.sp)
                }
            } else {
                // Three fixed columns; the cells come from waitingPanelGrid(orders).
                LazyVerticalGrid(columns = GridCells.Fixed(3), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), contentPadding = PaddingValues(bottom = 20.dp), content = waitingPanelGrid(orders))
            }
        }
    }
}

@Composable
fun WaitingCard(order: DisplayOrder) {
    // Exact string match. Every other status gets the blue-grey card, and only this one gets the
    // amber-brown one.
    val cooking = order.status == "制作中"
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = if (cooking) Color(0xFF493A20) else Color(0xFF253144))) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(order.pickupNo.ifBlank { order.orderNo }, color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.Black)
            Text("桌号 ${order.table.ifBlank { "-" }} · ${order.status}", color = Color(0xFFB9C5D6), fontSize = 13.sp)
            Spacer(modifier = Modifier.height(5.dp))
            // Shows at most the first three items, each labelled by WaitingCardItemLabel and
            // separated by two spaces, clipped to two lines.
            Text(order.items.take(3).joinToString("  ") { WaitingCardItemLabel(it) }, color = Color(0xFFD7E0EC), fontSize = 13.sp, maxLines = 2)
        }
    }
}

/**
 * Picks a server in this order: the launch extra, then network discovery, then the saved server.
 * discover() runs only when no extra was given. On success it sets and saves the normalized URL,
 * which starts the polling and heartbeat effects. With nothing found it marks the display offline
 * and opens the manual dialog.
 */
suspend fun discoverAndConnect(
    context: Context,
    initialServer: String,
    setStatus: (String) -> Unit,
    setOnline: (Boolean) -> Unit,
    setManualDialog: (Boolean) -> Unit,
    setServer: (String) -> Unit
) {
    DisplayLog.append(context, "开始自动搜索终端服务器")
    setStatus("正在搜索同一局域网内的终端服务器...")
    val discovered = if (initialServer.isNotBlank()) initialServer else DisplayClient.discover()
    val server = discovered ?: DisplayClient.savedServer(context).takeIf { it.isNotBlank() }
    // online is not set to true here; it turns true only after the first successful poll.
    if (server != null && server.isNotBlank()) {
        val url = DisplayClient.normalizeUrl(server)
        // Setting the server first starts polling; saving it lets a later search fall back to it.
        setServer(url)
        DisplayClient.saveServer(context, url)
        setStatus("已连接 $url")
        DisplayLog.append(context, "已连接终端服务器：$url")
    } else {
        setOnline(false)
        setStatus("未找到终端服务器，请手动连接")
        DisplayLog.append(context, "自动搜索失败，等待手动连接")
        // Opens the manual entry dialog so staff can type an address.
        setManualDialog(true)
    }
}
