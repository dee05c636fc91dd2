/*
 * Fetches the home payload with an HTTP GET on the IO dispatcher and turns any thrown error into a
 * failed Result. fetchHome opens the connection, rejects non-2xx codes and reads the body through
 * readBounded. It then enforces the byte cap and passes the UTF-8 text to decodeHome.
 * MAX_RESPONSE_BYTES is shared by the reader loop and the size check.
 */
package com.galdedor.app.data.remote

import com.galdedor.app.BuildConfig
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class BecomingMockApiClient(
    private val baseUrl: String = BuildConfig.MOCK_API_BASE_URL,
) {
    suspend fun fetchHome(): Result<HomeMockResponse> = withContext(Dispatchers.IO) {
        runCatching {
            val connection = URL("${baseUrl.trimEnd('/')}/v1/mock/home").openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 2_000
            connection.readTimeout = 2_000
            connection.setRequestProperty("Accept", "application/json")
            try {
                // Non-2xx codes throw IllegalStateException, which runCatching turns into a failed
                // Result, while the finally block still disconnects.
                check(connection.responseCode in 200..299) { "Mock API returned ${connection.responseCode}" }
                val bytes = connection.inputStream.use { it.readBounded() }
                // readBounded can overshoot the cap by one buffer: 16 full 8192-byte reads reach
                // exactly 131072, the loop runs once more to 139264, and this check fails.
                require(bytes.size <= MAX_RESPONSE_BYTES) { "Mock API response is too large" }
                decodeHome(bytes.toString(Charsets.UTF_8))
            } finally {
                connection.disconnect()
            }
        }
    }

    // Stops reading once more than MAX_RESPONSE_BYTES have been buffered.
    private fun InputStream.readBounded(): ByteArray {
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        while (output.size() <= MAX_RESPONSE_BYTES) {
            val read = read(buffer)
            if (read < 0) break
            output.write(buffer, 0, read)
        }
        return output.toByteArray()
    }

    internal fun decodeHome(json: String): HomeMockResponse {
        val root = JSONObject(json)
        val spacesJson = root.optJSONArray("spaces")
        return HomeMockResponse(
            schemaVersion = root.optString("schemaVersion").takeIf { it.isNotBlank() },
            dataBoundary = root.optString("dataBoundary").takeIf { it.isNotBlank() },
            headline = root.optString("headline").takeIf { it.isNotBlank() },
            proposalCount = root.takeIf { it.has("proposalCount") }?.optInt("proposalCount"),
            spaces = spacesJson?.let { array -> List(array.length()) { index -> array.optString(index) } },
        )
    }

    private companion object {
        const val MAX_RESPONSE_BYTES = 128 * 1024
    }
}
