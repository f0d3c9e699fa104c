/*
 * Resolves what the user typed into an exam URL and title by POSTing it to a registry on one
 * background thread, then delivers the result on the main thread. resolve drives the flow:
 * requestWithFallback tries a direct connection twice and then a loopback proxy from
 * FallbackProxy, and request performs a single POST, wrapping I/O failures in NetError tagged by
 * classify. resolve turns a NetError into a connection-advice message that embeds its kind, and
 * turns any other failure, such as unparseable JSON, into an invalid-response message. The
 * callback runs exactly once per resolve call.
 */
package id.weltazo.exambro

import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.NoRouteToHostException
import java.net.Proxy
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import java.net.UnknownHostException
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException
import org.json.JSONObject

/** Resolves an exam code or URL to the official exam URL via the registry. */
object RegistryClient {
    /**
     * A single worker thread means overlapping resolve calls run one after another, in the order
     * they were submitted.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    /** callback(url, examName, error) delivered on the main thread. */
    fun resolve(input: String, callback: (String?, String?, String?) -> Unit) {
        executor.execute {
            var url: String? = null
            var name: String? = ""
            var error: String? = null
            try {
                val body = requestWithFallback(input)
                val json = JSONObject(body)
                // Success needs both ok set to true and a non-empty url. Otherwise the server's
                // error text is used, and blank text becomes null, so the callback can receive a
                // null url and a null error together.
                if (json.optBoolean("ok", false)) {
                    val got = json.optString("url")
                    if (got.isNotEmpty()) {
                        url = got
                        name = json.optString("title", "")
                    } else {
                        error = json.optString("error").ifBlank { null }
                    }
                } else {
                    error = json.optString("error").ifBlank { null }
                }
            } catch (e: NetError) {
                error = "Tidak dapat terhubung ke server ujian [${e.kind}]. " +
                        "Pastikan sinyal/paket data aktif lalu coba lagi. " +
                        "Bila tetap gagal, pindah ke Wi-Fi sekolah atau hubungi pengawas."
            } catch (e: Exception) {
                error = "Respons server ujian tidak valid. Hubungi pengawas."
            }
            val ru = url; val rn = name; val re = error
            // The result values are copied into read-only locals first, and the posted lambda then
            // delivers them on the main looper.
            main.post { callback(ru, rn, re) }
        }
    }

    /**
     * The kind is a short tag shown to the user, for example DNS, TIMEOUT, PROXY or "HTTP 502".
     */
    private class NetError(val kind: String, cause: Throwable) : IOException(cause)

    /**
     * Tries a direct request twice, then falls back to a loopback HTTP proxy.
     * The first network error is reported if the fallback also fails.
     */
    private fun requestWithFallback(input: String): String {
        var first: NetError? = null
        /**
         * The return inside this inline lambda exits requestWithFallback on the first success. For
         * example, if attempt one times out, attempt two fails on DNS and the proxy also fails,
         * the reported kind is TIMEOUT.
         */
        repeat(2) {
            try {
                return request(input, null)
            } catch (e: NetError) {
                if (first == null) first = e
            }
        }
        return try {
            val port = FallbackProxy.start()
            val proxy = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", port))
            request(input, proxy)
        } catch (e: NetError) {
            // request already wraps its own IOExceptions, so a bare IOException here comes from
            // starting the proxy. It is tagged PROXY only when no direct failure was recorded.
            throw first ?: e
        } catch (e: IOException) {
            throw first ?: NetError("PROXY", e)
        }
    }

    /** Sends the code and returns the JSON part of the reply. I/O failures are
     *  wrapped in NetError; a reply without JSON also raises NetError with the
     *  HTTP status as its kind. */
    private fun request(input: String, proxy: Proxy?): String {
        return try {
            val url = URL(BuildConfig.REGISTRY_URL)
            val conn = (if (proxy != null) url.openConnection(proxy)
                        else url.openConnection()) as HttpsURLConnection
            try {
                conn.requestMethod = "POST"
                conn.connectTimeout = 15000
                conn.readTimeout = 15000
                conn.useCaches = false
                conn.doOutput = true
                conn.setRequestProperty(
                    "Content-Type", "application/x-www-form-urlencoded; charset=utf-8"
                )
                conn.setRequestProperty("Accept", "application/json")

                val body = StringBuilder()
                val code = AppConfig.normalizeCode(input)
                // If normalizeCode accepts the input, it is sent as code; otherwise the raw input
                // is sent as url.
                body.append(if (code != null) "code=" + URLEncoder.encode(code, "UTF-8")
                            else "url=" + URLEncoder.encode(input, "UTF-8"))
                body.append("&school=").append(URLEncoder.encode("", "UTF-8"))

                conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }

                val status = conn.responseCode
                // The error stream is read too, so a JSON reply that arrives with a non-2xx status
                // still reaches resolve. A null stream gives empty text.
                val stream = if (status in 200..299) conn.inputStream else conn.errorStream
                val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
                // Skip any text before the JSON body.
                val start = text.indexOf('{')
                // For example, a 502 reply carrying an HTML page with no brace fails here as
                // NetError with kind "HTTP 502".
                if (start < 0) throw NetError("HTTP $status", IOException("non-json response"))
                text.substring(start)
            } finally {
                // Runs on both success and failure, so the connection is released even when the
                // request throws.
                conn.disconnect()
            }
        } catch (e: NetError) {
            // Rethrown unchanged so the HTTP-status kind is not replaced by classify's tag.
            // Because NetError is an IOException, this clause must come first.
            throw e
        } catch (e: IOException) {
            throw NetError(classify(e), e)
        }
    }

    /**
     * Maps an exception type to a user-facing tag. Any IOException that does not match a listed
     * type, including plain stream errors, falls through to IO.
     */
    private fun classify(e: IOException): String = when (e) {
        is UnknownHostException -> "DNS"
        is ConnectException, is NoRouteToHostException -> "CONNECT"
        is SocketTimeoutException -> "TIMEOUT"
        is SSLException -> "SSL"
        else -> "IO"
    }
}
