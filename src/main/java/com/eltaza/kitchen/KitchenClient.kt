/*
 * Keeps this kitchen display's server address and a stable device id in private shared
 * preferences, finds a server on the local network by UDP broadcast, and exchanges JSON with it
 * over hand-built HTTP/1.1 requests. The queue, status and heartbeat calls append an API path to a
 * base URL such as the one discover returns, switch to the IO dispatcher and go through
 * requestJson, which sends the device id as a header. The queue response also carries a restart
 * token and time, which restartDelayMs compares with the token stored in preferences to decide
 * whether and when to restart.
 */
package com.eltaza.kitchen

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.net.URL
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object KitchenClient {
    private const val DISCOVERY_PORT = 19091
    private const val PREFS = "kitchen_board"
    /**
     * Yields an empty string when nothing is saved, so callers check for blank rather than null.
     */
    fun savedServer(context: Context): String = prefs(context).getString("server", "") ?: ""
    fun saveServer(context: Context, url: String) { prefs(context).edit().putString("server", url).apply() }
    private fun prefs(context: Context): SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    fun deviceId(context: Context): String {
        val p = prefs(context); val old = p.getString("device_id", "") ?: ""
        // The id is created once and cached, so later calls return the stored value without
        // reading ANDROID_ID again.
        if (old.isNotBlank()) return old
        // If the lookup throws or gives a blank value, the build fingerprint hash is used instead,
        // so devices with the same fingerprint get the same id.
        val id = try { Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty() } catch (_: Exception) { "" }
        val v = "kitchen-" + id.ifBlank { Build.FINGERPRINT.hashCode().toString() }; p.edit().putString("device_id", v).apply(); return v
    }
    suspend fun discover(): String? = withContext(Dispatchers.IO) {
        val socket = DatagramSocket(); try {
            // Broadcast must be enabled to send to broadcast addresses, and the 3000 ms timeout
            // bounds the single receive; a timeout is caught below and gives null.
            socket.broadcast = true; socket.soTimeout = 3000
            // A discovery.host system property replaces the broadcast targets with that one host;
            // each send failure is ignored so the other targets are still tried.
            val req = "ORDER_KIOSK_DISCOVER".toByteArray(Charsets.UTF_8)
            (System.getProperty("discovery.host")?.let(::listOf) ?: (listOf("255.255.255.255") + listOfNotNull(localBroadcast()))).forEach { b -> try { socket.send(DatagramPacket(req, req.size, InetAddress.getByName(b), DISCOVERY_PORT)) } catch (_: Exception) {} }
            // Only the first reply is read, and malformed JSON also ends in null through the
            // catch.
            val buf = ByteArray(4096); val packet = DatagramPacket(buf, buf.size); socket.receive(packet)
            val o = JSONObject(String(buf, 0, packet.length, Charsets.UTF_8)); val host = o.optString("ip"); val port = o.optInt("port", 8080)
            if (host.isBlank()) null else "http://$host:$port"
        } catch (_: Exception) { null } finally { socket.close() }
    }
    // Broadcast address of the first IPv4 interface, assuming a /24 network.
    private fun localBroadcast(): String? = try { NetworkInterface.getNetworkInterfaces().asSequence().filter { it.isUp && !it.isLoopback }.flatMap { it.inetAddresses.asSequence() }
        .mapNotNull { address -> val b = address.address; if (b.size != 4 || address.isLoopbackAddress) null else "${b[0].toInt() and 255}.${b[1].toInt() and 255}.${b[2].toInt() and 255}.255" }.firstOrNull() } catch (_: Exception) { null }
    suspend fun loadQueue(serverUrl: String, deviceId: String): KitchenSnapshot = withContext(Dispatchers.IO) { val d = requestJson("$serverUrl/api/kitchen/queue", "GET", null, deviceId)
        // Missing arrays give empty lists, and missing fields give blank strings or zero.
        KitchenSnapshot(parseOrders(d.optJSONArray("waiting")), parseOrders(d.optJSONArray("ready")), d.optString("lang", ""), d.optString("restartToken", ""), d.optLong("restartAt", 0L)) }
    suspend fun updateStatus(serverUrl: String, deviceId: String, orderNo: String, status: String): JSONObject = withContext(Dispatchers.IO) {
        requestJson("$serverUrl/api/kitchen/status", "POST", JSONObject().put("orderNo", orderNo).put("status", status).toString(), deviceId)
    }
    suspend fun heartbeat(context: Context, serverUrl: String): Any = withContext(Dispatchers.IO) {
        val id = deviceId(context)
        val body = JSONObject().put("id", id).put("type", "kitchen-display").put("name", Build.MODEL).put("version", "1.0.7").toString()
        // Failures are swallowed and return Unit, otherwise the response JSON is returned, hence
        // the Any result type.
        try { requestJson("$serverUrl/api/client/heartbeat", "POST", body, id) } catch (_: Exception) { Unit }
    }
    // Returns -1 when no restart is needed; the first token seen is only remembered.
    fun restartDelayMs(context: Context, token: String, restartAt: Long): Long {
        val current = token.trim(); if (current.isBlank()) return -1L
        val p = prefs(context); val previous = p.getString("language_restart_token", "").orEmpty()
        // The token is stored before the blank check below, so the first token seen becomes the
        // baseline without causing a restart.
        if (previous == current) return -1L
        p.edit().putString("language_restart_token", current).apply()
        if (previous.isBlank()) return -1L
        // For example, with restartAt 5000 ms ahead the delay is 5900 ms; if restartAt has already
        // passed, the result is clamped up to 2200 ms.
        return max(2200L, restartAt - System.currentTimeMillis() + 900L)
    }
    fun normalizeUrl(input: String): String {
        var url = input.trim().trimEnd('/'); if (url.isBlank()) return ""
        if (!url.startsWith("http://") && !url.startsWith("https://")) url = "http://$url"
        if (!url.substringAfter("://").contains(":")) url += ":8080"; return url
    }
    private fun parseOrders(arr: JSONArray?): List<KitchenOrder> = buildList {
        if (arr == null) return@buildList
        for (i in 0 until arr.length()) {
            // Entries that are not objects are skipped, and missing item fields become empty
            // strings or zero.
            val o = arr.optJSONObject(i) ?: continue; val items = mutableListOf<KitchenOrderItem>(); val ia = o.optJSONArray("items")
            if (ia != null) for (j in 0 until ia.length()) { val it = ia.optJSONObject(j) ?: continue; items += KitchenOrderItem(it.optString("name"), it.optInt("qty"), it.optString("taste"), it.optString("price")) }
            add(KitchenOrder(o.optString("orderNo"), o.optString("pickupNo"), o.optString("table"), o.optString("status"), o.optString("time"), o.optInt("waitSeconds"), items))
        }
    }
    // Minimal HTTP/1.1 client over a raw socket; only plain HTTP is supported.
    private fun requestJson(urlText: String, method: String, body: String?, deviceId: String): JSONObject {
        // Any protocol other than http is rejected. When the URL has no port, 80 is used.
        val url = URL(urlText); if (url.protocol != "http") throw RuntimeException("本地终端服务仅支持 HTTP"); val port = if (url.port > 0) url.port else 80
        val path = (url.path.ifBlank { "/" }) + (url.query?.takeIf { it.isNotBlank() }?.let { "?$it" } ?: ""); val bytes = body?.toByteArray(Charsets.UTF_8) ?: ByteArray(0)
        // Connection: close makes the server end the stream, so readText returns the whole
        // response. Content-Length counts the UTF-8 bytes, not the characters.
        val request = StringBuilder().append("$method $path HTTP/1.1\r\nHost: ${url.host}:$port\r\nConnection: close\r\nAccept: application/json\r\n")
            .apply { if (deviceId.isNotBlank()) append("X-Device-Id: $deviceId\r\n"); if (body != null) append("Content-Type: application/json; charset=utf-8\r\nContent-Length: ${bytes.size}\r\n") }.append("\r\n").toString()
        val socket = Socket(); try {
            socket.connect(InetSocketAddress(url.host, port), 3500); socket.soTimeout = 7000
            // Headers are encoded as ISO-8859-1, and the body is sent as the UTF-8 bytes already
            // counted.
            socket.getOutputStream().apply { write(request.toByteArray(Charsets.ISO_8859_1)); if (body != null) write(bytes); flush() }
            val raw = socket.getInputStream().bufferedReader(Charsets.UTF_8).use { it.readText() }
            val split = raw.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: throw RuntimeException("终端服务返回了无效响应")
            // The status code is the second space-separated token of the status line. If it cannot
            // be parsed the code becomes 0, which then fails the 2xx check.
            val responseBody = raw.substring(split + 4); val code = raw.substring(0, split).lineSequence().firstOrNull()?.split(' ')?.getOrNull(1)?.toIntOrNull() ?: 0
            val json = if (responseBody.isBlank()) JSONObject() else JSONObject(responseBody); if (code !in 200..299) throw RuntimeException(json.optString("msg", "HTTP $code"))
            // A 2xx response whose "ok" field is false also throws, with the server's "msg" as the
            // message.
            if (json.has("ok") && !json.optBoolean("ok", false)) throw RuntimeException(json.optString("msg", ""))
            return json
        } finally { runCatching { socket.close() } }
    }
}
