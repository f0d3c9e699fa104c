/*
 * Drives MainActivity under Robolectric against TestRegistry, through the same entry points a user
 * has: the code panel, a scan result, menu clicks and Back. Tests also call its WebViewClient and
 * screenshot callback directly. Each test starts with no exam, a fresh log file and a running
 * registry, and stops the registry afterwards. Results from RegistryClient arrive asynchronously,
 * so checks after an entry wait with waitUntil for the screen to change. Each test then checks
 * visibility, the last loaded URL, cookies and the security log lines.
 */
package id.weltazo.exambro

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import com.google.zxing.client.android.Intents
import id.weltazo.exambro.databinding.ActivityMainBinding
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity
    private lateinit var b: ActivityMainBinding

    @Before
    fun launch() {
        // AppConfig is process-wide, so an exam left over from an earlier test would change the
        // URL rules.
        AppConfig.clearExamUrl()
        // The log file belongs to the test's own files dir.
        SecurityLogger::class.java.getDeclaredField("file").apply { isAccessible = true }.set(null, null)
        TestRegistry.start()
        // Building the activity runs onCreate, which calls SecurityLogger.init and starts the
        // monitor, so the log state must already be reset.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        b = ActivityMainBinding.bind(activity.findViewById(R.id.root))
    }

    @After
    fun stopRegistry() = TestRegistry.stop()

    private fun enter(text: String) {
        b.btnCode.performClick()
        b.inputCode.setText(text)
        b.btnCodeStart.performClick()
    }

    private fun loadedUrl() = shadowOf(b.webView).lastLoadedUrl

    private fun logged(event: SecurityEvent, detail: String = "") =
        SecurityLogger.recent().any { it.contains(" | ${event.name} | $detail") }

    /**
     * A minimal request. mainFrame picks which WebViewClient path runs: false for subresources,
     * true for page loads.
     */
    private fun request(url: String, mainFrame: Boolean = false) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun startShowsTheGateAndWritesTheSecurityLog() {
        assertEquals(View.VISIBLE, b.startGate.visibility)
        assertEquals(View.GONE, b.webView.visibility)
        assertEquals(View.GONE, b.codePanel.visibility)
        val file = File(activity.filesDir, "security-events.log")
        // The log line may reach the file after setup returns, so it is polled rather than read
        // once.
        waitUntil { file.exists() && file.readText().contains(" | APP_STARTED | ") }
    }

    @Test
    fun codeOpensItsExamWithTheTokenCookieRenewed() {
        enter("mtk-12a")
        waitUntil { b.webView.visibility == View.VISIBLE }
        val url = "https://ujian.example.org/matematika/xii-a"
        assertEquals(url, loadedUrl())
        assertEquals("Ujian Matematika Kelas XII", b.examTitle1.text.toString())
        assertEquals("ujian.example.org", b.examSub1.text.toString())
        val cookies = CookieManager.getInstance()
        // The cookie is set for the exam URL with the form v1.<time>.<version code 1>.<64 hex
        // digits>.
        assertTrue(cookies.getCookie(url).matches(Regex("exambro_app=v1\\.\\d+\\.1\\.[0-9a-f]{64}")))
        cookies.removeAllCookies(null)
        // Advancing the main looper by one refresh period runs the next tokenRefresh, which sets
        // the cookie again after it was removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.TOKEN_REFRESH_MS))
        assertTrue(cookies.getCookie(url).startsWith("exambro_app=v1."))
    }

    @Test
    fun linkOpensItsExam() {
        enter("http://ujian.example.org/bahasa-indonesia/xi")
        waitUntil { b.webView.visibility == View.VISIBLE }
        // normalizeUrl upgrades the typed http link to https before it is resolved and loaded.
        assertEquals("https://ujian.example.org/bahasa-indonesia/xi", loadedUrl())
        assertEquals("Ujian Bahasa Indonesia Kelas XI", b.examTitle1.text.toString())
    }

    @Test
    fun emptyInputIsRefusedAndNothingSent() {
        // Blank text trims to "", which is neither a code nor a link, so the refusal happens
        // before resolve and loading never shows.
        enter("  ")
        assertEquals(activity.getString(R.string.input_invalid), b.inputCode.error.toString())
        assertEquals(View.VISIBLE, b.codePanel.visibility)
        assertEquals(View.GONE, b.loadingView.visibility)
    }

    @Test
    fun unknownCodeShowsTheErrorAndRetryRepeatsIt() {
        enter("ZZZ999")
        waitUntil { b.errorView.visibility == View.VISIBLE }
        assertEquals("Kode ujian tidak ditemukan.", b.errorMessage.text.toString())
        // With the registry gone, Retry resends the same lastInput. Loading shows at once, and the
        // error then carries the connect failure tag.
        TestRegistry.stop()
        b.btnRetry.performClick()
        assertEquals(View.VISIBLE, b.loadingView.visibility)
        waitUntil { b.errorView.visibility == View.VISIBLE }
        assertTrue(b.errorMessage.text.contains("[CONNECT]"))
    }

    @Test
    fun scanResultOpensItsExam() {
        b.btnScan.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        // The scan intent is checked to target ScanActivity, then its result is fed back as if the
        // camera had read the code.
        assertEquals(ScanActivity::class.java.name, started.intent.component!!.className)
        shadowOf(activity).receiveResult(
            started.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "FISIKA10")
        )
        waitUntil { b.webView.visibility == View.VISIBLE }
        assertEquals("https://forms.gle/fisika10", loadedUrl())
    }

    @Test
    fun webViewClientBlocksOffExamRequestsAndShowsPageErrors() {
        enter("MTK12A")
        waitUntil { b.webView.visibility == View.VISIBLE }
        val client = shadowOf(b.webView).webViewClient
        assertFalse(client.shouldOverrideUrlLoading(b.webView, request("https://ujian.example.org/soal/2")))
        // A host outside the session is refused. Its log entry keeps the path but drops ?id=1.
        assertTrue(client.shouldOverrideUrlLoading(b.webView, request("https://evil.example.com/x?id=1")))
        assertTrue(logged(SecurityEvent.NAVIGATION_BLOCKED, "https://evil.example.com/x"))
        // null means the WebView fetches the asset itself; only the exam host passes in a
        // plain-URL session.
        assertNull(client.shouldInterceptRequest(b.webView, request("https://ujian.example.org/app.js")))
        val refused = client.shouldInterceptRequest(b.webView, request("https://cdn.evil.example.com/t.js"))
        assertEquals(403, refused!!.statusCode)
        assertTrue(logged(SecurityEvent.NAVIGATION_BLOCKED, "https://cdn.evil.example.com/t.js"))
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "host lookup"
        }
        // A subresource error is ignored, so the WebView stays on screen.
        client.onReceivedError(b.webView, request("https://ujian.example.org/x.png"), error)
        assertEquals(View.VISIBLE, b.webView.visibility)
        client.onReceivedError(b.webView, request("https://ujian.example.org/soal/2?s=1", true), error)
        assertEquals(View.VISIBLE, b.errorView.visibility)
        // ERROR_HOST_LOOKUP appears as -2 in the log line, followed by the URL with its query
        // removed.
        assertTrue(logged(SecurityEvent.PAGE_ERROR, "-2 https://ujian.example.org/soal/2"))
    }

    @Test
    fun screenshotShowsTheWarningWithItsCount() {
        // Reflection reaches the private monitor and its screenshot callback, so the system's
        // capture notice can be fired by hand.
        val monitor = MainActivity::class.java.getDeclaredField("monitor")
            .apply { isAccessible = true }.get(activity)
        val callback = ScreenCaptureMonitor::class.java.getDeclaredField("screenshotCb")
            .apply { isAccessible = true }.get(monitor) as Activity.ScreenCaptureCallback
        callback.onScreenCaptured()
        // Two captures give a count of 2, shown in the counter and logged as "#2".
        callback.onScreenCaptured()
        assertEquals(View.VISIBLE, b.warningPanel.visibility)
        assertEquals(activity.getString(R.string.warn_screenshot), b.warningMessage.text.toString())
        assertEquals("Peringatan ke-2", b.warningCounter.text.toString())
        assertTrue(logged(SecurityEvent.SCREENSHOT_DETECTED) && logged(SecurityEvent.WARNING_SHOWN, "#2"))
        b.btnWarningOk.performClick()
        assertEquals(View.GONE, b.warningPanel.visibility)
    }

    @Test
    fun menuAndBackDoWhatTheyList() {
        enter("MTK12A")
        waitUntil { b.webView.visibility == View.VISIBLE }
        b.pageMenu.performClick()
        assertEquals(View.VISIBLE, b.menuPanel.visibility)
        b.menuRefresh.performClick()
        assertEquals(1, shadowOf(b.webView).reloadInvocations)
        assertEquals(View.GONE, b.menuPanel.visibility)
        shadowOf(b.webView).setCanGoBack(true)
        activity.onBackPressed()
        // One goBack shows that Back reached the page history, which needs both the config
        // allowing it and canGoBack true.
        assertEquals(1, shadowOf(b.webView).goBackInvocations)
        assertTrue(logged(SecurityEvent.BACK_PRESSED))
        b.pageMenu.performClick()
        b.menuHome.performClick()
        // Home clears the exam, which empties startUrl.
        assertEquals("", AppConfig.startUrl)
        assertEquals(View.VISIBLE, b.startGate.visibility)
        b.menuExit.performClick()
        assertTrue(activity.isFinishing && logged(SecurityEvent.EXIT_CONFIRMED))
    }
}
