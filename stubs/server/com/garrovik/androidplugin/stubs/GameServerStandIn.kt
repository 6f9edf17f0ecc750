// Stand-in for the game's server, on 127.0.0.1 through okhttp's MockWebServer: the three endpoints
// the plug-in calls, with replies computed from the requests. It keeps its orders and one wallet
// in memory; the gateways' own checks are replaced by what each gateway's result carries.
package com.garrovik.androidplugin.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import java.security.MessageDigest
import java.util.UUID
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class GameServerStandIn : Dispatcher() {
    class Order(val id: String, val pgType: String, val amount: Int, val targetApp: String) {
        var transactionStatus: String? = null
        var pgClientResponse: String? = null
    }

    val server = MockWebServer()
    private val gson = Gson()
    private val orders = HashMap<String, Order>()
    @Volatile var lastOrder: Order? = null

    /** What GET payment_gateway/active answers. */
    @Volatile var pgType = 1
    var wallet = 0
        private set
    val walletWin = 0

    private val payId = secret()
    private val clientSalt = secret()
    val authKey = secret()
    val authIV = secret()
    private val clientCode = "GAME01"
    private val user = mapOf("user_name" to "Player", "user_phone" to "9876543210", "user_email" to "player@example.com")

    /** Returns the base URL, ending with a slash. */
    fun start(): String {
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return server.url("/").toString()
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val body = request.body.readUtf8()
        return when (request.requestUrl!!.encodedPath) {
            "/payment_gateway/active" -> reply(mapOf("pg_type" to pgType))
            "/payment_gateway/order/create" -> createOrder(JsonParser.parseString(body).asJsonObject)
            "/payment_gateway/order/status" -> orderStatus(JsonParser.parseString(body).asJsonObject)
            else -> error(404, "Not found")
        }
    }

    private fun createOrder(params: JsonObject): MockResponse {
        val amount = params["amount"].asDouble.toInt()
        if (amount <= 0) return error(422, "The amount must be at least 1 rupee.")
        val order = Order(UUID.randomUUID().toString(), pgType.toString(), amount, params["target_app"].asString)
        orders[order.id] = order
        lastOrder = order
        val gateway = when (order.pgType) {
            "1" -> "cashfree" to mapOf("payment_session_id" to "session_" + order.id)
            "2" -> "cashlesso" to mapOf("pay_id" to payId, "client_salt" to clientSalt)
            "3" -> "subpaisa" to mapOf("username" to "game", "password" to "game-pass", "auth_key" to authKey,
                "auth_iv" to authIV, "client_code" to clientCode)
            else -> "phonepe" to mapOf("url" to "ppesim://pay?pa=game@ybl&pn=Game&tr=${order.id}&am=$amount&cu=INR")
        }
        return reply(user + mapOf("pg_type" to order.pgType, "order_id" to order.id, "amount" to amount, gateway))
    }

    private fun orderStatus(params: JsonObject): MockResponse {
        val order = orders[params["order_id"].asString] ?: return error(404, "No such order.")
        val client = JsonParser.parseString(params["pg_client_response"].asString).asJsonObject
        order.pgClientResponse = client.toString()
        fun field(name: String) = client[name]?.takeIf { it.isJsonPrimitive }?.asString
        val paid = when (order.pgType) {
            "1" -> field("response") == order.id
            "2" -> field("status") == "SUCCESS" && field("phone") == user["user_phone"] && field("email") == user["user_email"] &&
                field("hash") == sha256(listOf(payId, order.id, "${order.amount * 100}", clientSalt).joinToString("|"))
            "3" -> field("status") == "SUCCESS" && field("clientTxnId") == order.id && field("amount") == order.amount.toString()
            else -> null
        }
        // A UPI app's return proves nothing, so it stays pending until the bank confirms.
        val status = when (paid) {
            true -> "SUCCESS"
            null -> if (field("response") == "Success") "PENDING" else "FAILED"
            false -> "FAILED"
        }
        if (status == "SUCCESS" && order.transactionStatus != "SUCCESS") wallet += order.amount
        order.transactionStatus = status
        return reply(mapOf("transactionStatus" to status, "transactionAmount" to order.amount, "wallet" to wallet, "walletWin" to walletWin))
    }

    private fun reply(response: Map<String, Any>) = MockResponse().setBody(gson.toJson(mapOf("response" to response)))

    private fun error(code: Int, message: String) = MockResponse().setResponseCode(code).setBody(gson.toJson(mapOf("message" to message)))

    private fun secret() = UUID.randomUUID().toString().replace("-", "").take(16)

    private fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
