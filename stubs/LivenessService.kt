// A plain stand-in for the passive liveness web service, which can't be had here. It listens on
// 127.0.0.1 and answers POST /liveness: it checks the Basic authorization, the JSON body and that
// the image is readable, and judges no liveness: every readable image is Live.
// Start: LivenessServiceKt <port> <user> <password>

import com.sun.net.httpserver.HttpContext
import com.sun.net.httpserver.HttpServer

import java.io.ByteArrayInputStream
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO

import org.json.JSONException
import org.json.JSONObject

fun main(args: Array<String>) {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", args[0].toInt()), 0)
    serveLiveness(server, args[1], args[2])
    server.start()
    println("Liveness stand-in listening on http://127.0.0.1:${server.address.port}")
}

fun serveLiveness(server: HttpServer, user: String, password: String): HttpContext {
    val authorization = "Basic " + Base64.getEncoder().encodeToString("$user:$password".toByteArray())
    return server.createContext("/liveness") { exchange ->
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val (status, reply) = if (exchange.requestHeaders.getFirst("Authorization") != authorization) {
            401 to errorAnswer("Unauthorized", "Wrong user name or password.")
        } else {
            answer(body)
        }
        val bytes = reply.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

private fun answer(body: String): Pair<Int, JSONObject> {
    val request = try { JSONObject(body) } catch (e: JSONException) { null }
    val image = request?.optString("Image").orEmpty()
    if (image.isEmpty() || request?.optJSONObject("Settings")?.optString("SubscriptionId").isNullOrEmpty()) {
        return 400 to errorAnswer("InvalidRequest", "The body needs Image and Settings.SubscriptionId.")
    }
    val bytes = try { Base64.getDecoder().decode(image) } catch (e: IllegalArgumentException) { null }
    if (bytes == null || ImageIO.read(ByteArrayInputStream(bytes)) == null) {
        return 400 to errorAnswer("FailedToReadImage", "Image is not a readable image.")
    }
    val livenessResult = JSONObject().put("Score", 100).put("LivenessAssessment", "Live")
    return 200 to JSONObject().put("TransactionId", UUID.randomUUID().toString()).put("LivenessResult", livenessResult)
}

private fun errorAnswer(code: String, text: String) = JSONObject().put("ErrorCode", code).put("Error", text)
