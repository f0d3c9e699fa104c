/*
 * Checks RegistryClient.resolve against TestRegistry, with the registry up or down, by collecting
 * the callback's url, title and error into one triple. It also checks that FallbackProxy tunnels a
 * real HTTPS request to the registry.
 */
package id.weltazo.exambro

import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegistryClientTest {
    /**
     * Filled by the callback; it must be reset to null before each further resolve, or waitUntil
     * returns the earlier answer at once.
     */
    private var result: Triple<String?, String?, String?>? = null

    private fun resolve(input: String): Triple<String?, String?, String?> {
        RegistryClient.resolve(input) { url, title, error -> result = Triple(url, title, error) }
        waitUntil { result != null }
        return result!!
    }

    @After
    fun stopRegistry() = TestRegistry.stop()

    @Test
    fun knownCodeAndLinkGiveTheirExam() {
        TestRegistry.start()
        assertEquals(
            Triple("https://ujian.example.org/matematika/xii-a", "Ujian Matematika Kelas XII", null),
            resolve("mtk-12a"),
        )
        result = null
        assertEquals(
            Triple("https://forms.gle/fisika10", "Kuis Fisika Kelas X", null),
            resolve("https://forms.gle/fisika10/"),
        )
    }

    @Test
    fun unknownCodeGivesTheRegistryError() {
        TestRegistry.start()
        val (url, _, error) = resolve("ZZZ999")
        assertNull(url)
        assertEquals("Kode ujian tidak ditemukan.", error)
    }

    @Test
    fun registryDownIsReportedAsConnect() {
        // No registry was started here, so the connection fails and the error begins with the
        // connect message.
        val (url, _, error) = resolve("MTK12A")
        assertNull(url)
        assertTrue(error, error!!.startsWith("Tidak dapat terhubung ke server ujian [CONNECT]."))
    }

    @Test
    fun fallbackProxyTunnelsToTheRegistry() {
        TestRegistry.start()
        // start() listens on loopback and returns its port, which is then used as an HTTP proxy.
        val proxy = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", FallbackProxy.start()))
        val conn = URL(BuildConfig.REGISTRY_URL).openConnection(proxy) as HttpsURLConnection
        conn.doOutput = true
        conn.outputStream.use { it.write("code=BINDO11".toByteArray()) }
        val reply = conn.inputStream.bufferedReader().use { it.readText() }
        assertTrue(reply, reply.contains("\"title\":\"Ujian Bahasa Indonesia Kelas XI\""))
        // usingProxy confirms the request went through the tunnel and not directly.
        assertTrue(conn.usingProxy())
    }
}
