// Backend stand-in: serves the app's REST API under /api/ from the in-memory Store, on the JDK's HTTP server.
package com.obdevo.stub

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

class BackendStub(port: Int = 0) {
    private var wantedPort = port
    internal val store = Store()
    private var server: HttpServer? = null

    // Model property names become snake_case keys; timestamps ISO-8601 with offset.
    private val gson = GsonBuilder()
        .serializeNulls()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .registerTypeAdapter(OffsetDateTime::class.java, JsonSerializer<OffsetDateTime> { t, _, _ ->
            JsonPrimitive(t.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))
        })
        .create()

    val port: Int get() = server?.address?.port ?: wantedPort
    val baseUrl: String get() = "http://127.0.0.1:$port/api/"

    fun start(): BackendStub {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", wantedPort), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        return this
    }

    // A later start() binds the same port again, so a base URL handed out stays valid.
    fun stop() {
        wantedPort = port
        server?.stop(0)
        server = null
    }

    fun reset() = synchronized(store) { store.reset() }

    fun sentResetCode(email: String): String? = synchronized(store) { store.sentResetCode(email) }

    private fun handle(exchange: HttpExchange) {
        val (status, payload) = try {
            val path = exchange.requestURI.path
            if (!path.startsWith("/api/")) throw notFound()
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val json = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: JsonObject()
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            synchronized(store) {
                route(exchange.requestMethod, path.removePrefix("/api/").trimEnd('/'), query(exchange.requestURI.rawQuery), Body(json), token)
            }
        } catch (e: ApiError) {
            e.status to e.body
        } catch (e: Exception) {
            e.printStackTrace()
            500 to mapOf("message" to "Server Error")
        }
        val bytes = gson.toJson(payload).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        val (k, v) = (it.split('=', limit = 2) + "").take(2).map { part -> URLDecoder.decode(part, Charsets.UTF_8) }
        k to v
    }

    private fun route(method: String, path: String, q: Map<String, String>, body: Body, token: String?): Pair<Int, Any?> {
        val s = store
        val user by lazy { s.user(token) }
        val deviceId = Regex("devices/(\\d+)").matchEntire(path)?.groupValues?.get(1)?.toLong()
        return when ("$method ${if (deviceId != null) "devices/{id}" else path}") {
            "POST auth/login" -> 200 to s.login(body)
            "POST auth/register" -> 201 to s.register(body)
            "POST auth/logout" -> 200 to s.logout(token)
            "GET auth/me" -> 200 to s.me(user)
            "POST auth/password/code" -> 200 to s.requestResetCode(body)
            "POST auth/password/verify" -> 200 to s.verifyResetCode(body)
            "POST auth/password/reset" -> 200 to s.resetPassword(body)
            "PUT profile" -> 200 to s.updateProfile(user, body)
            "PUT profile/password" -> 200 to s.changePassword(user, body)
            "GET dashboard/summary" -> 200 to s.summary(user)
            "GET dashboard/statistics" -> 200 to s.statistics(user, q)
            "GET payment-notifications" -> 200 to s.paymentList(user, q)
            "POST payment-notifications" -> 201 to s.intake(user, body)
            "GET devices" -> 200 to s.devices(user)
            "POST devices" -> 201 to s.registerDevice(user, body)
            "PATCH devices/{id}" -> 200 to s.updateDevice(user, deviceId!!, body)
            "DELETE devices/{id}" -> 200 to s.deleteDevice(user, deviceId!!)
            "POST devices/heartbeat" -> 200 to s.heartbeat(user, body)
            "GET support/hub" -> 200 to s.hub
            "POST support/contact" -> 201 to s.contact(user, body)
            "GET account/deletion" -> 200 to s.deletionStatus(user)
            "POST account/deletion" -> 201 to s.requestDeletion(user, body)
            "DELETE account/deletion" -> 200 to s.cancelDeletion(user)
            else -> throw notFound()
        }
    }
}

/** Runs the stand-in alone on obdevo.stub.port (default 8000) until the process ends. */
fun main() {
    val stub = BackendStub(System.getProperty("obdevo.stub.port")?.toIntOrNull() ?: 8000).start()
    println("[stub] backend stand-in listening on ${stub.baseUrl}")
    println("[stub] demo account: ${stub.store.demo.get("email").asString} / ${stub.store.demo.get("password").asString}")
}
