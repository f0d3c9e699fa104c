/*
 * Test helpers: the registry stand-in started in-process on REGISTRY_URL's port, and a wait that
 * runs the main looper until a condition holds (RegistryClient answers from its own thread).
 */
package id.weltazo.exambro

import android.os.Looper
import com.sun.net.httpserver.HttpsServer
import java.net.URL
import org.robolectric.Shadows.shadowOf
import registry.ExamRegistry

object TestRegistry {
    private var server: HttpsServer? = null

    fun start() {
        if (server == null) server = ExamRegistry.start(URL(BuildConfig.REGISTRY_URL).port)
    }

    fun stop() {
        server?.stop(0)
        server = null
    }
}

fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
