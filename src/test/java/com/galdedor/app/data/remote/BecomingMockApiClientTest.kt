/*
 * Runs BecomingMockApiClient against a local JDK HttpServer whose reply status and body each test
 * sets through mutable fields. The tests check decoding, the request path and the failure cases.
 * fetchHome returns a Result, which the tests read with getOrThrow, isFailure or exceptionOrNull.
 */
package com.galdedor.app.data.remote

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BecomingMockApiClientTest {
    /**
     * The handler reads these on each request, so a test can change them between fetches.
     */
    private var status = 200
    private var body = ""
    private var path = ""

    /** A server on this machine's loopback, on a free port, answering [status] and [body]. */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            path = exchange.requestURI.path
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            // A failure while writing the body is swallowed so that it does not escape the
            // handler.
            runCatching { exchange.responseBody.use { it.write(bytes) } }
        }
        start()
    }

    private fun fetch() = runBlocking {
        BecomingMockApiClient("http://127.0.0.1:${server.address.port}/").fetchHome()
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun decodesTheHomeBodyWithAbsentOrBlankFieldsAsNull() {
        // A headline of only spaces decodes to null, like the absent fields.
        body = """{"schemaVersion":"home/v1","headline":"  ","proposalCount":2,"spaces":["此刻","图谱"]}"""
        assertEquals(HomeMockResponse("home/v1", null, null, 2, listOf("此刻", "图谱")), fetch().getOrThrow())
        assertEquals("/v1/mock/home", path)
        body = "{}"
        assertEquals(HomeMockResponse(), fetch().getOrThrow())
    }

    @Test
    fun aNon2xxStatusOrABodyOver128KbFails() {
        status = 503
        body = "{}"
        assertTrue(fetch().isFailure)
        status = 200
        body = """{"headline":"${"x".repeat(128 * 1024)}"}"""
        // The body is larger than 128 * 1024 bytes, and the failure must be an
        // IllegalArgumentException, not just any error.
        assertTrue(fetch().exceptionOrNull() is IllegalArgumentException)
    }
}
