package com.norrilin.acuantpassiveliveness

import android.graphics.Bitmap
import android.os.Looper

import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Endpoints
import com.norrilin.acuantpassiveliveness.NorrilinPassiveLiveness.LivenessAssessment
import com.norrilin.acuantpassiveliveness.NorrilinPassiveLiveness.PassiveLivenessErrorCode
import com.norrilin.acuantpassiveliveness.model.PassiveLivenessData
import com.norrilin.acuantpassiveliveness.model.PassiveLivenessResult
import com.norrilin.acuantpassiveliveness.service.PassiveLivenessListener
import com.sun.net.httpserver.Filter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.ByteArrayInputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.Base64

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import serveLiveness

@RunWith(RobolectricTestRunner::class)
class NorrilinPassiveLivenessTest {
    /**
     * Port 0 lets the system pick a free port, and endpoint reads the chosen one back from
     * server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val endpoint get() = "http://127.0.0.1:${server.address.port}"
    /**
     * Volatile because the server's own thread writes these and the test thread reads them.
     */
    @Volatile private var authorization: String? = null
    @Volatile private var body: String? = null

    @Before
    fun startService() {
        serveLiveness(server, "user", "secret").filters.add(object : Filter() {
            override fun doFilter(exchange: HttpExchange, chain: Chain) {
                // A request body stream can be read only once, so the filter reads it fully here.
                val bytes = exchange.requestBody.readBytes()
                authorization = exchange.requestHeaders.getFirst("Authorization")
                body = String(bytes, Charsets.UTF_8)
                // Without a fresh stream over the same bytes, the liveness handler would read an
                // empty body and answer InvalidRequest.
                exchange.setStreams(ByteArrayInputStream(bytes), null)
                chain.doFilter(exchange)
            }

            override fun description() = "records the request"
        })
        server.start()
    }

    @After
    fun stopService() = server.stop(0)

    /**
     * The endpoint parameter lets a test send the request to another path or port.
     */
    private fun check(password: String, subscription: String?, endpoint: String = this.endpoint): PassiveLivenessResult {
        Credential.init("user", password, subscription, Endpoints(endpoint))
        var finished: PassiveLivenessResult? = null
        val face = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)
        NorrilinPassiveLiveness.processFaceLiveness(PassiveLivenessData(face), object : PassiveLivenessListener {
            override fun passiveLivenessFinished(result: PassiveLivenessResult) {
                finished = result
            }
        })
        // The deadline makes a listener that is never called fail at checkNotNull instead of
        // hanging the test.
        val deadline = System.currentTimeMillis() + 20000
        while (finished == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return checkNotNull(finished) { "the listener was not called" }
    }

    private fun assertError(result: PassiveLivenessResult, code: PassiveLivenessErrorCode, text: String) {
        assertEquals(LivenessAssessment.Error, result.livenessAssessment)
        assertEquals(code, result.errorCode)
        assertEquals(text, result.errorDesc)
    }

    @Test
    fun checksAFaceThroughTheService() {
        val result = check("secret", "sub-1")

        assertEquals(LivenessAssessment.Live, result.livenessAssessment)
        assertEquals(100, result.score)
        assertNotNull(result.transactionId)
        assertEquals("Basic dXNlcjpzZWNyZXQ=", authorization)
        val request = JSONObject(body)
        val image = Base64.getDecoder().decode(request.getString("Image"))
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), image.take(2))
        // The subscription given to Credential.init must reach the body as
        // Settings.SubscriptionId.
        assertEquals("sub-1", request.getJSONObject("Settings").getString("SubscriptionId"))
    }

    @Test
    fun unauthorizedOverridesTheAnswer() {
        assertError(check("wrong", "sub-1"), PassiveLivenessErrorCode.InternalError, "Not authorized for Passive Liveness.")
    }

    @Test
    fun nonOkAnswerWithCodeAndTextKeepsThem() {
        val result = check("secret", null)

        assertEquals("", body)
        assertEquals(PassiveLivenessErrorCode.InvalidRequest, result.errorCode)
        assertEquals("The body needs Image and Settings.SubscriptionId.", result.errorDesc)
    }

    @Test
    fun nonOkAnswerLackingCodeOrTextGivesInternalError() {
        // This context answers 500 with an ErrorCode but no Error text. The endpoint ending in
        // /bare makes requests go to /bare/liveness.
        server.createContext("/bare/liveness") { exchange ->
            val answer = """{"ErrorCode":"NotFound"}""".toByteArray()
            exchange.sendResponseHeaders(500, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        val result = check("secret", "sub-1", "$endpoint/bare")

        assertError(result, PassiveLivenessErrorCode.InternalError, "Server did not return 200_OK.")
    }

    @Test
    fun nothingListeningGivesInvalidJson() {
        // Closing a socket just bound to port 0 leaves a port that is most likely unused, so the
        // connection is refused, and that must be reported as InvalidJson.
        val port = ServerSocket(0).use { it.localPort }
        val result = check("secret", "sub-1", "http://127.0.0.1:$port")

        assertError(result, PassiveLivenessErrorCode.InvalidJson, "Json file Unreadable")
    }
}
