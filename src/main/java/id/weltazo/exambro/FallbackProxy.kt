/*
 * A loopback HTTP proxy that RegistryClient falls back to when its direct tries fail. start()
 * listens on 127.0.0.1 once, on a free port, and each client's CONNECT host:port is tunnelled to
 * its target in both directions on daemon threads. A target that cannot be reached is answered
 * with 502, and any other method with 405.
 */
package id.weltazo.exambro

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/** Loopback CONNECT proxy used as the registry's last route. */
object FallbackProxy {
    private var server: ServerSocket? = null

    /**
     * Starts the proxy on the first call and returns its port; later calls return the same port.
     * Throws IOException when it cannot listen.
     */
    @Synchronized
    fun start(): Int {
        server?.let { return it.localPort }
        val s = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        server = s
        thread(isDaemon = true, name = "fallback-proxy") {
            while (true) {
                val client = try { s.accept() } catch (_: IOException) { break }
                thread(isDaemon = true, name = "fallback-proxy-conn") { serve(client) }
            }
        }
        return s.localPort
    }

    private fun serve(client: Socket): Unit = client.use {
        val request = readHead(client.getInputStream()).split(' ')
        val out = client.getOutputStream()
        if (request.size < 2 || !request[0].equals("CONNECT", ignoreCase = true)) {
            out.write("HTTP/1.1 405 Method Not Allowed\r\n\r\n".toByteArray())
            return
        }
        val host = request[1].substringBeforeLast(':')
        val port = request[1].substringAfterLast(':').toIntOrNull() ?: 443
        val target = try {
            Socket().apply { connect(InetSocketAddress(host, port), 15000) }
        } catch (_: IOException) {
            out.write("HTTP/1.1 502 Bad Gateway\r\n\r\n".toByteArray())
            return
        }
        target.use {
            out.write("HTTP/1.1 200 Connection Established\r\n\r\n".toByteArray())
            thread(isDaemon = true, name = "fallback-proxy-up") {
                runCatching { client.getInputStream().copyTo(target.getOutputStream()) }
                runCatching { target.shutdownOutput() }
            }
            runCatching { target.getInputStream().copyTo(out) }
        }
    }

    /** Reads the request head byte by byte up to the blank line and returns its first line. */
    private fun readHead(input: InputStream): String {
        val head = ByteArrayOutputStream()
        while (!head.toString(Charsets.ISO_8859_1.name()).endsWith("\r\n\r\n")) {
            val b = input.read()
            if (b < 0) break
            head.write(b)
        }
        return head.toString(Charsets.ISO_8859_1.name()).substringBefore("\r\n")
    }
}
