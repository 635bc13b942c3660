// Stand-in for the restaurant's ordering terminal ("终端服务器"), which can't be had here: a small
// working server written from the apps' calls (DisplayClient, KitchenClient). It listens on
// loopback only: UDP discovery on 19091 and the HTTP API on its own port, serving the orders from
// the JSON file its user writes.
package stubs.terminal

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

class TerminalServer(
    orders: JSONArray,
    httpPort: Int = 0,
    private val discoveryPort: Int = 19091,
    startToken: String = "start-${System.currentTimeMillis()}"
) {
    private class Order(val json: JSONObject, val placedAt: Long)

    private val host = InetAddress.getLoopbackAddress()
    private val orders = mutableListOf<Order>()
    private val http = HttpServer.create(InetSocketAddress(host, httpPort), 0)
    private var discovery: DatagramSocket? = null
    /** Each request served, as printed. */
    val served = CopyOnWriteArrayList<String>()
    /** Clients by id, as their last heartbeat gave them, with "lastSeen" added. */
    val clients = mutableMapOf<String, JSONObject>()
    var lang = ""
        private set
    var restartToken = startToken
        private set
    var restartAt = 0L
        private set

    init {
        val now = System.currentTimeMillis()
        // An order's waitSeconds in the file says how long ago it was placed.
        for (index in 0 until orders.length()) {
            val order = orders.getJSONObject(index)
            this.orders += Order(order, now - order.optLong("waitSeconds") * 1000)
        }
        http.createContext("/") { exchange -> serve(exchange) }
    }

    val port: Int get() = http.address.port
    val url: String get() = "http://127.0.0.1:$port"

    fun start(): TerminalServer {
        http.start()
        val socket = DatagramSocket(InetSocketAddress(host, discoveryPort))
        discovery = socket
        Thread {
            val buffer = ByteArray(1024)
            while (!socket.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                try { socket.receive(packet) } catch (_: Exception) { break }
                if (String(packet.data, 0, packet.length) != "ORDER_KIOSK_DISCOVER") continue
                log("UDP discover from ${packet.address.hostAddress}:${packet.port}")
                val reply = JSONObject().put("ip", host.hostAddress).put("port", port).toString().toByteArray()
                socket.send(DatagramPacket(reply, reply.size, packet.socketAddress))
            }
        }.apply { isDaemon = true }.start()
        return this
    }

    fun stop() {
        discovery?.close()
        http.stop(0)
    }

    private fun order(orderNo: String): Order? = orders.firstOrNull { it.json.optString("orderNo") == orderNo }

    @Synchronized
    fun status(orderNo: String): String? = order(orderNo)?.json?.optString("status")

    /** Sets the language and issues a new restart token, due a few seconds ahead. */
    @Synchronized
    fun changeLanguage(code: String) {
        lang = code
        restartToken = "lang-$code-${System.nanoTime()}"
        restartAt = System.currentTimeMillis() + 3000
    }

    @Synchronized
    private fun queue(statuses: Set<String>): JSONArray {
        val now = System.currentTimeMillis()
        val list = JSONArray()
        orders.filter { it.json.optString("status") in statuses }.forEach {
            list.put(JSONObject(it.json.toString()).put("waitSeconds", (now - it.placedAt) / 1000))
        }
        return list
    }

    private fun serve(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val route = "${exchange.requestMethod} ${exchange.requestURI.path}"
        log("$route ${exchange.requestHeaders.getFirst("X-Device-Id").orEmpty()} $body".trimEnd())
        val (code, reply) = when (route) {
            "GET /api/queue" -> 200 to JSONObject().put("ready", queue(READY)).put("waiting", queue(WAITING))
            "GET /api/kitchen/queue" -> 200 to synchronized(this) {
                JSONObject().put("waiting", queue(WAITING)).put("ready", queue(READY)).put("lang", lang)
                    .put("restartToken", restartToken).put("restartAt", restartAt)
            }
            "POST /api/kitchen/status" -> updateStatus(JSONObject(body))
            "POST /api/client/heartbeat" -> {
                val client = JSONObject(body).put("lastSeen", System.currentTimeMillis())
                synchronized(this) { clients[client.optString("id")] = client }
                200 to JSONObject()
            }
            else -> 404 to JSONObject().put("ok", false).put("msg", "未知接口：$route")
        }
        if (code == 200) reply.put("ok", true)
        val bytes = reply.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun log(line: String) {
        served += line
        println(line)
    }

    /** Sets an order's status; false for an unknown order. */
    @Synchronized
    fun setStatus(orderNo: String, status: String): Boolean {
        val order = order(orderNo) ?: return false
        order.json.put("status", status)
        return true
    }

    private fun updateStatus(request: JSONObject): Pair<Int, JSONObject> {
        val orderNo = request.optString("orderNo")
        return if (setStatus(orderNo, request.optString("status"))) 200 to JSONObject()
        else 404 to JSONObject().put("ok", false).put("msg", "订单不存在：$orderNo")
    }

    companion object {
        val READY = setOf("请取餐")
        val WAITING = setOf("等候中", "制作中")

        /**
         * Usage: TerminalServer ORDERS.json [HTTP_PORT]; then `lang CODE` or `quit` on standard input.
         * At the end of its input it goes on serving until it is stopped.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = TerminalServer(JSONArray(File(args[0]).readText()), args.getOrNull(1)?.toInt() ?: 8080).start()
            println("terminal stand-in: ${server.url}, discovery on udp ${server.discoveryPort}, token ${server.restartToken}")
            while (true) {
                val line = readLine()?.trim() ?: Thread.sleep(Long.MAX_VALUE).let { "" }
                when {
                    line == "quit" -> break
                    line.startsWith("lang ") -> {
                        server.changeLanguage(line.substringAfter(' ').trim())
                        println("lang ${server.lang}, restartToken ${server.restartToken}")
                    }
                    line.isNotEmpty() -> println("commands: lang CODE, quit")
                }
            }
            server.stop()
        }
    }
}
