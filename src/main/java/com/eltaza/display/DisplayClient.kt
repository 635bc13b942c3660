/*
 * Connects the display to a kiosk server: it finds the server by UDP broadcast, keeps its URL and
 * a stable device id in the "display" preferences, polls the order queue and posts heartbeats as
 * JSON over HTTP. Both discover and normalizeUrl produce base URLs in host:port form with 8080 as
 * the default port, and loadQueue and heartbeat append API paths to that base. Network calls run
 * on Dispatchers.IO and share requestJson, which throws on non-2xx statuses. heartbeat swallows
 * that failure, while loadQueue lets it reach the caller.
 */
package com.eltaza.display

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object DisplayClient {
    private const val DISCOVERY_PORT = 19091

    /**
     * Returns an empty string when no server is saved, so callers must test for blank, not null.
     */
    fun savedServer(context: Context): String =
        context.getSharedPreferences("display", Context.MODE_PRIVATE).getString("server", "") ?: ""

    fun saveServer(context: Context, url: String) {
        context.getSharedPreferences("display", Context.MODE_PRIVATE).edit().putString("server", url).apply()
    }

    /**
     * The id is built once and cached under device_id, so later calls return it even if ANDROID_ID
     * changes. When ANDROID_ID is blank or unreadable, the fingerprint's hash is used instead, and
     * a negative hash gives a form like display--12345.
     */
    fun deviceId(context: Context): String {
        val prefs = context.getSharedPreferences("display", Context.MODE_PRIVATE)
        val saved = prefs.getString("device_id", "") ?: ""
        if (saved.isNotBlank()) return saved
        val androidId = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        } catch (_: Exception) {
            ""
        }
        val id = "display-" + androidId.ifBlank { Build.FINGERPRINT.hashCode().toString() }
        prefs.edit().putString("device_id", id).apply()
        return id
    }

    suspend fun discover(): String? = withContext(Dispatchers.IO) {
        val socket = DatagramSocket()
        try {
            socket.broadcast = true
            // Bounds the receive below to 3 seconds; a timeout throws and ends in the null result.
            socket.soTimeout = 3000
            val payload = "ORDER_KIOSK_DISCOVER".toByteArray()
            // The discovery.host setting sends the request to that host alone instead of broadcasting.
            val targets = System.getProperty("discovery.host")?.let(::listOf) ?: buildList {
                add("255.255.255.255")
                localBroadcast()?.let(::add)
            }
            // A failed send is ignored so that one unreachable target doesn't stop the others.
            targets.forEach { target ->
                try {
                    socket.send(DatagramPacket(payload, payload.size, InetAddress.getByName(target), DISCOVERY_PORT))
                } catch (_: Exception) {
                }
            }
            val buffer = ByteArray(4096)
            val response = DatagramPacket(buffer, buffer.size)
            // Only the first reply is read, and any later server replies are ignored.
            socket.receive(response)
            val json = JSONObject(String(buffer, 0, response.length))
            val ip = json.optString("ip")
            val port = json.optInt("port", 8080)
            if (ip.isNotBlank()) "http://$ip:$port" else null
        } catch (_: Exception) {
            null
        } finally {
            socket.close()
        }
    }

    private fun localBroadcast(): String? = try {
        NetworkInterface.getNetworkInterfaces().asSequence().filter { it.isUp && !it.isLoopback }.flatMap { it.inetAddresses.asSequence() }.firstNotNullOfOrNull { address ->
            val raw = address.address
            if (raw.size != 4 || address.isLoopbackAddress) null
            else "${raw[0].toInt() and 255}.${raw[1].toInt() and 255}.${raw[2].toInt() and 255}.255"
        }
    } catch (_: Exception) {
        null
    }

    suspend fun loadQueue(serverUrl: String): QueueSnapshot = withContext(Dispatchers.IO) {
        val json = requestJson("$serverUrl/api/queue", "GET", null)
        QueueSnapshot(
            ready = parseOrders(json.optJSONArray("ready")),
            waiting = parseOrders(json.optJSONArray("waiting"))
        )
    }

    /**
     * Errors are swallowed, so a failed heartbeat never interrupts the caller's loop.
     */
    suspend fun heartbeat(context: Context, serverUrl: String) = withContext(Dispatchers.IO) {
        val body = JSONObject()
            .put("id", deviceId(context))
            .put("type", "customer-display")
            .put("name", Build.MODEL)
            .put("version", "1.0.1")
            .toString()
        try {
            requestJson("$serverUrl/api/client/heartbeat", "POST", body)
        } catch (_: Exception) {
            Unit
        }
    }

    fun normalizeUrl(input: String): String {
        val trimmed = input.trim().trimEnd('/')
        if (trimmed.isBlank()) return ""
        val withScheme = if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) trimmed else "http://$trimmed"
        val afterScheme = withScheme.substringAfter("://")
        return if (afterScheme.contains(":")) withScheme else "$withScheme:8080"
    }

    /**
     * Opt getters turn missing fields into empty strings or 0, and non-object entries are skipped
     * rather than failing the whole snapshot.
     */
    private fun parseOrders(arr: JSONArray?): List<DisplayOrder> {
        val result = mutableListOf<DisplayOrder>()
        if (arr == null) return result
        for (index in 0 until arr.length()) {
            val order = arr.optJSONObject(index) ?: continue
            val items = mutableListOf<DisplayOrderItem>()
            val itemsJson = order.optJSONArray("items")
            if (itemsJson != null) {
                for (itemIndex in 0 until itemsJson.length()) {
                    val item = itemsJson.optJSONObject(itemIndex) ?: continue
                    items.add(DisplayOrderItem(item.optString("name"), item.optInt("qty"), item.optString("taste")))
                }
            }
            result.add(
                DisplayOrder(
                    orderNo = order.optString("orderNo"),
                    pickupNo = order.optString("pickupNo"),
                    table = order.optString("table"),
                    status = order.optString("status"),
                    time = order.optString("time"),
                    waitSeconds = order.optInt("waitSeconds"),
                    items = items
                )
            )
        }
        return result
    }

    private fun requestJson(urlText: String, method: String, body: String?): JSONObject {
        // Connect and read timeouts of 3 s and 4 s stop a stalled server from blocking the IO
        // thread for long.
        val connection = (URL(urlText).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 3000
            readTimeout = 4000
            if (body != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
        }
        return try {
            if (body != null) OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { it.write(body) }
            // Non-2xx responses are still read, and throw to the caller with their JSON body's msg;
            // a non-JSON error body throws too.
            val code = connection.responseCode
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val text = BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { it.readText() }
            JSONObject(text).also { if (code !in 200..299) throw RuntimeException(it.optString("msg", "HTTP $code")) }
        } finally {
            // Runs whether the request succeeded or threw, so the connection is always released.
            connection.disconnect()
        }
    }
}
