/*
 * Runs a kitchen display board that finds a terminal server, polls its order queue and lets staff
 * move orders between states. KitchenApp holds all screen state as MutableState objects and passes
 * them to the suspend helpers. kitchenAppConnectFlow picks a server URL. Setting that URL restarts
 * the polling loop, which calls refreshQueueOnce every two seconds, and changeStatus reuses the
 * same refresh after each update. The language reported by the server is stored both in state and
 * in the global activeUiLanguage, which every lx and statusLabel call reads, and a restart signal
 * recreates the activity in that language.
 */
package com.eltaza.kitchen

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(content = kitchenRootContent)
    }
}

/**
 * Global language code read by lx, statusLabel and OrderCard. KitchenApp rewrites it on every
 * recomposition and refreshQueueOnce rewrites it after each poll, so text built between those
 * writes follows the latest value.
 */
var activeUiLanguage = "zh"

/**
 * Maps the Chinese status values the server uses to English labels and lets I18n.t choose between
 * the two using activeUiLanguage. A value outside the five known ones is passed through unchanged
 * as both forms, so unknown statuses still show as sent.
 */
private fun statusLabel(english: Boolean, value: String): String {
    val en = when (value) {
        "等候中" -> "Waiting"
        "制作中" -> "Preparing"
        "请取餐" -> "Ready"
        "已取餐" -> "Picked up"
        "已取消" -> "Cancelled"
        else -> value
    }
    return I18n.t(activeUiLanguage, value, en)
}

/**
 * Translates by the global activeUiLanguage; the caller's flag does not pick the language here.
 */
fun lx(english: Boolean, zh: String, en: String) = I18n.t(activeUiLanguage, zh, en)

/**
 * Runs one poll cycle: load the queue, adopt its language, then either schedule a restart or
 * publish the lists. It catches nothing, so network or parse failures reach the caller; the
 * polling loop, the connect flow and changeStatus each wrap it in try. It does nothing while no
 * server URL is set.
 */
suspend fun refreshQueueOnce(context: Context, serverUrl: MutableState<String>, restartScheduled: MutableState<Boolean>, uiLanguage: MutableState<String>, status: MutableState<String>, waiting: MutableState<List<KitchenOrder>>, ready: MutableState<List<KitchenOrder>>, online: MutableState<Boolean>, lastError: MutableState<String>) {
    if (serverUrl.value.isBlank()) return
    val snapshot = KitchenClient.loadQueue(serverUrl.value, KitchenClient.deviceId(context))
    val queueLanguage = snapshot.language
    // A blank queue language keeps the current language instead of resetting it; it is applied
    // before a restart so that the recreated board starts in it.
    uiLanguage.value = I18n.normalize(queueLanguage.ifBlank { uiLanguage.value })
    // Kept in step with the state so that later lx calls in the same cycle, such as the status
    // text below, already use the new language.
    activeUiLanguage = uiLanguage.value
    // A pending restart is signalled with -1 so it is not scheduled twice. Otherwise KitchenClient
    // decides from the snapshot's restart token and time, and any non-negative result, including
    // 0, means restart after that many milliseconds.
    val restartDelay = if (restartScheduled.value) -1L else KitchenClient.restartDelayMs(context, snapshot.restartToken, snapshot.restartAt)
    // The early return below skips publishing this snapshot's orders, because the activity is
    // about to be recreated.
    if (restartDelay >= 0L) {
        restartScheduled.value = true
        KitchenLog.append(context, "收到语言重启信号，等待服务器恢复后重启后厨看板")
        status.value = lx(uiLanguage.value == "en", "语言已更新，后厨看板正在重启…", "Language updated. Kitchen display is restarting...")
        delay(restartDelay)
        (context as? ComponentActivity)?.recreate()
        return
    }
    // Publishes the snapshot and marks the board online. A connection-restored log line is written
    // only when an earlier error was recorded, and clearing lastError lets the polling loop log
    // the same failure text again if it comes back.
    waiting.value = snapshot.waiting; ready.value = snapshot.ready; online.value = true; status.value = lx(uiLanguage.value == "en", "终端服务器：在线", "Terminal server: Online"); if (lastError.value.isNotBlank()) { KitchenLog.append(context, "连接已恢复"); lastError.value = "" }
}

/**
 * Picks a server and makes a first contact. Writing serverUrl is what starts the polling loop in
 * KitchenApp, so that loop keeps retrying even if the registration below fails.
 */
suspend fun kitchenAppConnectFlow(context: Context, status: MutableState<String>, online: MutableState<Boolean>, manualDialog: MutableState<Boolean>, serverUrl: MutableState<String>, restartScheduled: MutableState<Boolean>, uiLanguage: MutableState<String>, waiting: MutableState<List<KitchenOrder>>, ready: MutableState<List<KitchenOrder>>, lastError: MutableState<String>) {
    status.value = "正在搜索同一局域网内的终端服务器..."
    KitchenLog.append(context, "开始自动搜索终端服务器")
    // Network discovery comes first. The saved server is only a fallback, and a blank saved value
    // counts as none.
    val discovered = KitchenClient.discover() ?: KitchenClient.savedServer(context).takeIf { it.isNotBlank() }
    if (discovered.isNullOrBlank()) {
        // With no server found, serverUrl is left unchanged and the manual dialog opens, so
        // polling does not start from this path.
        online.value = false; status.value = "未找到终端服务器，请手动连接"; KitchenLog.append(context, "自动搜索失败，等待手动连接"); manualDialog.value = true; return
    }
    serverUrl.value = KitchenClient.normalizeUrl(discovered)
    // The board stays marked offline until refreshQueueOnce succeeds and sets online to true.
    KitchenClient.saveServer(context, serverUrl.value); online.value = false; status.value = "已发现 ${serverUrl.value}，正在登记后厨看板..."
    try { KitchenClient.heartbeat(context, serverUrl.value); refreshQueueOnce(context, serverUrl, restartScheduled, uiLanguage, status, waiting, ready, online, lastError) } catch (exception: Exception) {
        online.value = false
        val message = exception.message
        status.value = "后厨看板登记失败，正在重试：${message ?: "网络错误"}"
        KitchenLog.append(context, "后厨看板登记失败：${message ?: "网络错误"}")
    }
}

/**
 * Sends one status change and then refreshes the lists. The toast-like message replaces the online
 * status text only on success.
 */
suspend fun changeStatus(context: Context, serverUrl: MutableState<String>, busyOrder: MutableState<String>, restartScheduled: MutableState<Boolean>, uiLanguage: MutableState<String>, status: MutableState<String>, waiting: MutableState<List<KitchenOrder>>, ready: MutableState<List<KitchenOrder>>, online: MutableState<Boolean>, lastError: MutableState<String>, order: KitchenOrder, newStatus: String, message: String) {
    if (serverUrl.value.isBlank()) return
    // While busyOrder holds this order number, that card's buttons are disabled. The finally block
    // clears it on success and on failure, so the card is not left locked.
    busyOrder.value = order.orderNo
    try { KitchenClient.updateStatus(serverUrl.value, KitchenClient.deviceId(context), order.orderNo, newStatus); KitchenLog.append(context, "${order.pickupNo.ifBlank { order.orderNo }} 状态更新为 $newStatus"); refreshQueueOnce(context, serverUrl, restartScheduled, uiLanguage, status, waiting, ready, online, lastError); status.value = message } catch (exception: Exception) { online.value = false; val failure = exception.message; status.value = "操作失败：${failure ?: "网络错误"}"; KitchenLog.append(context, "操作失败：${failure ?: "网络错误"}") } finally { busyOrder.value = "" }
}

@Composable
fun KitchenApp() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val serverUrlState = remember { mutableStateOf("") }
    var serverUrl by serverUrlState
    val onlineState = remember { mutableStateOf(false) }
    var online by onlineState
    val statusState = remember { mutableStateOf("正在搜索终端服务器...") }
    var status by statusState
    val waitingState = remember { mutableStateOf(listOf<KitchenOrder>()) }
    var waiting by waitingState
    val readyState = remember { mutableStateOf(listOf<KitchenOrder>()) }
    var ready by readyState
    val manualDialogState = remember { mutableStateOf(false) }
    var manualDialog by manualDialogState
    val manualValueState = remember { mutableStateOf("192.168.1.20:8080") }
    var manualValue by manualValueState
    var logDialog by remember { mutableStateOf(false) }
    var logText by remember { mutableStateOf("") }
    val busyOrderState = remember { mutableStateOf("") }
    var busyOrder by busyOrderState
    val lastErrorState = remember { mutableStateOf("") }
    var lastError by lastErrorState
    val restartScheduledState = remember { mutableStateOf(false) }
    val uiLanguageState = remember { mutableStateOf("zh") }
    var uiLanguage by uiLanguageState
    // Runs on every recomposition, so text built below uses the language currently held in state.
    activeUiLanguage = I18n.normalize(uiLanguage)

    // Keyed on Unit, so the automatic search runs once when KitchenApp enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) { kitchenAppConnectFlow(context, statusState, onlineState, manualDialogState, serverUrlState, restartScheduledState, uiLanguageState, waitingState, readyState, lastErrorState) }
    // Keyed on serverUrl. A new URL cancels the running loop and starts a fresh one with count
    // reset to 0, and a blank URL starts nothing.
    LaunchedEffect(serverUrl) {
        if (serverUrl.isBlank()) return@LaunchedEffect
        var count = 0
        while (true) {
            try {
                // Heartbeat only every fifth poll
                if (count % 5 == 0) KitchenClient.heartbeat(context, serverUrl)
                refreshQueueOnce(context, serverUrlState, restartScheduledState, uiLanguageState, statusState, waitingState, readyState, onlineState, lastErrorState)
            } catch (exception: Exception) {
                online = false
                status = lx(uiLanguage == "en", "终端服务器离线，正在重试...", "Terminal server offline. Retrying...")
                val message = exception.message ?: "网络错误"
                // Each distinct failure message is logged once. The same error repeating every two
                // seconds only updates the status line.
                if (message != lastError) {
                    KitchenLog.append(context, "连接失败：$message")
                    lastError = message
                }
            }
            // At a 2000 ms pause, a heartbeat goes out on polls 0, 5, 10 and so on, which is about
            // every ten seconds. The first heartbeat is sent right away.
            delay(2000)
            count += 1
        }
    }

    // Waiting orders are shown before ready ones. The grid keys items by orderNo, so an order
    // number must not appear in both lists, because Compose's lazy grid rejects duplicate keys.
    val orders = waiting + ready
    BoxWithConstraints(modifier = Modifier.fillMaxSize().background(Color(0xFF0D1117)).windowInsetsPadding(WindowInsets.safeDrawing)) {
        // Compact if either side is small. For example, 1280×550 dp is compact because of its
        // height, and 800×1200 dp is compact because of its width.
        val compact = maxWidth < 900.dp || maxHeight < 600.dp
        Column(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier.fillMaxWidth().background(Color(0xFF111827)).padding(horizontal = if (compact) 10.dp else 20.dp, vertical = if (compact) 7.dp else 12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(lx(uiLanguage == "en", "后厨看板", "Kitchen Display"), color = Color.White, fontSize = if (compact) 22.sp else 28.sp, fontWeight = FontWeight.Black)
                    Spacer(Modifier.width(if (compact) 10.dp else 20.dp))
                    Text(if (online) lx(uiLanguage == "en", "服务器在线", "Server online") else lx(uiLanguage == "en", "服务器离线", "Server offline"), color = if (online) Color(0xFF63E68B) else Color(0xFFFF7B7B), fontSize = if (compact) 14.sp else 18.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.width(12.dp))
                    Text(if (serverUrl.isBlank()) lx(uiLanguage == "en", "未连接", "Not connected") else serverUrl, color = Color(0xFF9AA7B8), fontSize = if (compact) 11.sp else 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                    // The Preparing figure counts only waiting orders whose status is "制作中", so it
                    // is never more than the waiting total.
                    Text(
                        lx(uiLanguage == "en", "等候 ${waiting.size}  制作 ${waiting.count { it.status == "制作中" }}  待叫号 ${ready.size}", "Waiting ${waiting.size}  Preparing ${waiting.count { it.status == "制作中" }}  Ready ${ready.size}"),
                        color = Color(0xFFFFCF5C),
                        fontSize = if (compact) 13.sp else 18.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1
                    )
                }
                Spacer(Modifier.height(if (compact) 6.dp else 9.dp))
                Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Button(onClick = KitchenAppConnectLauncher(scope, context, statusState, onlineState, manualDialogState, serverUrlState, restartScheduledState, uiLanguageState, waitingState, readyState, lastErrorState), contentPadding = PaddingValues(horizontal = 12.dp, vertical = 5.dp)) { Text(lx(uiLanguage == "en", "连接", "Connect")) }
                    Button(onClick = { manualDialog = true }, contentPadding = PaddingValues(horizontal = 12.dp, vertical = 5.dp)) { Text(lx(uiLanguage == "en", "手动连接", "Manual")) }
                    // The log is read once when the button is pressed. The dialog shows that
                    // snapshot and does not update while it is open.
                    Button(onClick = { logText = KitchenLog.read(context); logDialog = true }, contentPadding = PaddingValues(horizontal = 12.dp, vertical = 5.dp)) { Text(lx(uiLanguage == "en", "日志", "Log")) }
                }
            }
            Text(status, modifier = Modifier.padding(horizontal = if (compact) 10.dp else 20.dp, vertical = if (compact) 5.dp else 8.dp), color = Color(0xFFAAB6C8), fontSize = if (compact) 12.sp else 14.sp)
            // The placeholder appears only when both lists are empty.
            if (orders.isEmpty()) Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) { Text(lx(uiLanguage == "en", "暂无待制作订单", "No orders in the kitchen queue"), color = Color(0xFF657286), fontSize = if (compact) 22.sp else 28.sp) }
            else LazyVerticalGrid(columns = GridCells.Adaptive(if (compact) 200.dp else 220.dp), modifier = Modifier.weight(1f).fillMaxWidth(), contentPadding = PaddingValues(if (compact) 7.dp else 10.dp), verticalArrangement = Arrangement.spacedBy(if (compact) 7.dp else 9.dp), horizontalArrangement = Arrangement.spacedBy(if (compact) 7.dp else 9.dp)) {
                items(orders, key = { it.orderNo }) { order ->
                    OrderCard(order = order, busy = busyOrder == order.orderNo, english = uiLanguage == "en", onComplete = {
                        scope.launch {
                            // Acts as a toggle. A ready ("请取餐") order goes back to "等候中", and any
                            // other order becomes ready.
                            val target = if (order.status == "请取餐") "等候中" else "请取餐"
                            changeStatus(context, serverUrlState, busyOrderState, restartScheduledState, uiLanguageState, statusState, waitingState, readyState, onlineState, lastErrorState, order, target, lx(uiLanguage == "en", "已把 ${order.pickupNo.ifBlank { order.orderNo }} 标记为${statusLabel(true, target)}", "Marked ${order.pickupNo.ifBlank { order.orderNo }} as ${statusLabel(true, target)}"))
                        }
                    }, onPicked = {
                        scope.launch { changeStatus(context, serverUrlState, busyOrderState, restartScheduledState, uiLanguageState, statusState, waitingState, readyState, onlineState, lastErrorState, order, "已取餐", lx(uiLanguage == "en", "订单 ${order.pickupNo.ifBlank { order.orderNo }} 已取餐", "Order ${order.pickupNo.ifBlank { order.orderNo }} has been picked up")) }
                    })
                }
            }
        }
    }

    // Confirm normalizes and saves the typed address, then registers and refreshes against it.
    if (manualDialog) AlertDialog(onDismissRequest = { manualDialog = false }, confirmButton = { Button(onClick = ConnectButtonClick(context, scope, manualValueState, serverUrlState, manualDialogState, onlineState, uiLanguageState, statusState, restartScheduledState, waitingState, readyState, lastErrorState)) { Text(lx(uiLanguage == "en", "确定", "OK")) } }, dismissButton = { Button(onClick = { manualDialog = false }) { Text(lx(uiLanguage == "en", "取消", "Cancel")) } }, title = { Text(lx(uiLanguage == "en", "连接终端服务器", "Connect to Terminal Server")) }, text = { Column { Text(lx(uiLanguage == "en", "请输入终端机 IP 或完整地址", "Enter terminal IP or full address"), color = Color(0xFF8A909C)); Spacer(Modifier.height(8.dp)); OutlinedTextField(value = manualValue, onValueChange = { manualValue = it }, singleLine = true) } })
    // Shows the text captured by the Log button.
    if (logDialog) AlertDialog(onDismissRequest = { logDialog = false }, confirmButton = { Button(onClick = { logDialog = false }) { Text(lx(uiLanguage == "en", "关闭", "Close")) } }, title = { Text(lx(uiLanguage == "en", "后厨看板连接日志", "Kitchen Display Connection Log")) }, text = { Text(logText, fontSize = 11.sp) })
}

@Composable
fun OrderCard(order: KitchenOrder, busy: Boolean, english: Boolean, onComplete: () -> Unit, onPicked: () -> Unit) {
    // A card counts as ready only when its status is exactly "请取餐". This choice sets the colours,
    // the status badge and whether one or two buttons are shown.
    val ready = order.status == "请取餐"
    val accent = if (ready) Color(0xFF63E68B) else Color(0xFFFFCF5C)
    val headerBackground = if (ready) Color(0xFF163822) else Color(0xFF202A38)
    // Total units across all lines, which differs from the line count shown next to it. For
    // example, 2 lines of ×3 and ×1 give 2 items, 4 pcs.
    val quantity = order.items.sumOf { it.qty }
    val visible = order.items.take(6)
    // At most six lines are listed. With 9 lines, 6 are shown and the note reports 3 more; with 6
    // or fewer, hidden is 0 and no note appears.
    val hidden = (order.items.size - visible.size).coerceAtLeast(0)
    Card(modifier = Modifier.fillMaxWidth().heightIn(min = 132.dp), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = headerBackground)) {
        Column(modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(order.pickupNo.ifBlank { order.orderNo }, color = accent, fontSize = 28.sp, fontWeight = FontWeight.Black, maxLines = 1)
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Non-ready cards always show the "制作中" badge, even when the order's
                        // actual status is "等候中".
                        val statusRaw = if (ready) order.status.ifBlank { "请取餐" } else "制作中"
                        Text(statusLabel(english, statusRaw), color = accent, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.clip(RoundedCornerShape(7.dp)).background(if (ready) Color(0xFF235A36) else Color(0xFF58401C)).padding(horizontal = 6.dp, vertical = 2.dp))
                        Spacer(Modifier.width(6.dp))
                        Text(lx(english, "桌号 ", "Table ") + order.table.ifBlank { "-" }, color = Color(0xFFD7E0EC), fontSize = 11.sp, maxLines = 1)
                    }
                    // Wait time is shown in minutes by dividing waitSeconds by 60.
                    Text("${order.time} · ${order.waitSeconds / 60}${lx(english, "分钟", " min")} · ${order.items.size}${lx(english, "项 ", " items ")}$quantity${lx(english, "份", " pcs")}", color = Color(0xFF9AA7B8), fontSize = 9.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            Spacer(Modifier.height(5.dp))
            Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(Color(0xFF3A4658)))
            Spacer(Modifier.height(4.dp))
            visible.forEach { item -> Row(modifier = Modifier.fillMaxWidth().padding(vertical = 1.dp), verticalAlignment = Alignment.CenterVertically) { Text(item.name + if (item.taste.isBlank()) "" else " · ${item.taste}", color = Color(0xFFEEF2F7), fontSize = 11.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f)); Text("×${item.qty}", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Black) } }
            // The count is put into the {0} placeholder after translation, so it appears in both
            // language forms.
            if (hidden > 0) Text(I18n.t(activeUiLanguage, "还有 {0} 项，展开可查看", "{0} more items").replace("{0}", hidden.toString()), color = Color(0xFFFFBD4A), fontSize = 10.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 2.dp))
            Spacer(Modifier.height(6.dp))
            // Ready cards offer Complete, which KitchenApp turns into a move back to "等候中", and
            // Picked up, which sets "已取餐". Other cards get one button that marks them ready.
            if (ready) Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                Button(onClick = onComplete, enabled = !busy, modifier = Modifier.weight(1f).height(38.dp), contentPadding = PaddingValues(horizontal = 6.dp, vertical = 0.dp)) { Text(lx(english, "完成", "Complete")) }
                Button(onClick = onPicked, enabled = !busy, modifier = Modifier.weight(1f).height(38.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF25A85C)), contentPadding = PaddingValues(horizontal = 6.dp, vertical = 0.dp)) { Text(lx(english, "已取餐", "Picked up")) }
            } else Button(onClick = onComplete, enabled = !busy, modifier = Modifier.fillMaxWidth().height(38.dp), contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)) { Text(lx(english, "完成制作", "Done preparing")) }
        }
    }
}
