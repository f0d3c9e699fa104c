/*
 * The app's start. It shows the start gate, takes an exam code or link (typed, or scanned through
 * ScanActivity), resolves it with RegistryClient and runs the exam in a WebView that AppConfig's
 * rules lock. The app-origin token cookie is set before each load and renewed while the exam is
 * open, ScreenCaptureMonitor's detections raise the warning panel, and every security event goes
 * to SecurityLogger.
 */
package id.weltazo.exambro

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.zxing.integration.android.IntentIntegrator
import id.weltazo.exambro.databinding.ActivityMainBinding
import java.io.ByteArrayInputStream

/** Launcher activity: start gate, exam WebView and their panels. */
class MainActivity : Activity() {
    /**
     * Inflated in onCreate; every other member reaches the views through it, so nothing may touch
     * it before setContentView runs.
     */
    private lateinit var binding: ActivityMainBinding
    /**
     * Built in onCreate with one callback for screenshots and one for recordings; registered in
     * onStart and unregistered in onStop, so detections only arrive while the activity is visible.
     */
    private lateinit var monitor: ScreenCaptureMonitor
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set at the start of each resolve, so Retry sends exactly the text that last failed; stays
     * null until the first resolve, and Retry then does nothing.
     */
    private var lastInput: String? = null
    /**
     * Empty until a resolve succeeds; btnExam1 only becomes visible after one, so reopening
     * through it always has a URL.
     */
    private var examUrl = ""
    /**
     * Never reset, so the count shown in the warning panel grows across the whole life of the
     * activity.
     */
    private var warnings = 0

    /** Sets the token cookie now and again every TOKEN_REFRESH_MS until removed. */
    private val tokenRefresh = object : Runnable {
        override fun run() {
            setTokenCookie()
            // Each run re-posts itself, so removeCallbacks is the only way the chain stops.
            handler.postDelayed(this, AppConfig.TOKEN_REFRESH_MS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must run before the first log call below.
        SecurityLogger.init(this)
        SecurityLogger.log(SecurityEvent.APP_STARTED)
        monitor = ScreenCaptureMonitor(
            this,
            { warn(SecurityEvent.SCREENSHOT_DETECTED, R.string.warn_screenshot) },
            { warn(SecurityEvent.SCREEN_RECORDING_DETECTED, R.string.warn_recording) },
        )
        with(binding) {
            btnCode.setOnClickListener { codePanel.visibility = View.VISIBLE }
            btnCodeCancel.setOnClickListener { codePanel.visibility = View.GONE }
            btnCodeStart.setOnClickListener { take(inputCode.text.toString()) }
            btnScan.setOnClickListener {
                IntentIntegrator(this@MainActivity)
                    .setCaptureActivity(ScanActivity::class.java)
                    .initiateScan()
            }
            btnExam1.setOnClickListener { openExam() }
            btnRetry.setOnClickListener { lastInput?.let { resolve(it) } }
            btnWarningOk.setOnClickListener { warningPanel.visibility = View.GONE }
            pageMenu.setOnClickListener {
                menuPanel.visibility =
                    if (menuPanel.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
            menuHome.setOnClickListener { goHome() }
            menuRefresh.setOnClickListener {
                menuPanel.visibility = View.GONE
                setTokenCookie()
                webView.reload()
            }
            menuExit.setOnClickListener {
                SecurityLogger.log(SecurityEvent.EXIT_CONFIRMED)
                finish()
            }
        }
        setUpWebView()
    }

    override fun onStart() {
        super.onStart()
        monitor.register()
    }

    override fun onStop() {
        monitor.unregister()
        super.onStop()
    }

    override fun onDestroy() {
        // Stops the token chain, which would otherwise keep posting on the main looper after the
        // activity is gone.
        handler.removeCallbacks(tokenRefresh)
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        SecurityLogger.log(SecurityEvent.BACK_PRESSED)
        // super is never called, so Back never closes the activity; it only steps back in the page
        // history when the config allows it and there is history.
        if (AppConfig.ALLOW_WEB_BACK && binding.webView.canGoBack()) binding.webView.goBack()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        // parseActivityResult gives null for request codes that are not its own, and contents is
        // null when the scan is cancelled; both leave the screen unchanged.
        result?.contents?.let { take(it) }
    }

    /** Refuses text that is neither a code nor a link; otherwise resolves it. */
    private fun take(raw: String) {
        val text = raw.trim()
        val code = AppConfig.normalizeCode(text)
        val link = AppConfig.normalizeUrl(text)
        if (code == null && link == null) {
            binding.codePanel.visibility = View.VISIBLE
            binding.inputCode.error = getString(R.string.input_invalid)
            return
        }
        binding.codePanel.visibility = View.GONE
        // A code is sent as the trimmed text, not its normalized form; a link is sent in its
        // normalized https form.
        resolve(if (code != null) text else link!!)
    }

    private fun resolve(input: String) {
        lastInput = input
        show(binding.loadingView)
        RegistryClient.resolve(input) { url, title, error ->
            if (url != null) {
                val host = Uri.parse(url).host.orEmpty()
                examUrl = url
                binding.examTitle1.text = title?.ifBlank { null } ?: host
                binding.examSub1.text = host
                binding.btnExam1.visibility = View.VISIBLE
                openExam()
            } else {
                binding.errorMessage.text = error ?: getString(R.string.exam_not_found)
                show(binding.errorView)
            }
        }
    }

    private fun openExam() {
        // Must come first: setTokenCookie and loadUrl both read AppConfig.startUrl, and the URL
        // rules follow the exam set here.
        AppConfig.setExamUrl(examUrl)
        show(binding.webView)
        // Clears any chain already posted, so opening an exam twice still leaves a single renewal
        // chain.
        handler.removeCallbacks(tokenRefresh)
        // Sets the cookie now, before the load below, and schedules the next renewal.
        tokenRefresh.run()
        binding.webView.loadUrl(AppConfig.startUrl)
    }

    private fun goHome() {
        handler.removeCallbacks(tokenRefresh)
        // Once this is cleared, startUrl is empty and the URL rules allow no exam page.
        AppConfig.clearExamUrl()
        binding.webView.loadUrl("about:blank")
        show(binding.startGate)
    }

    private fun setTokenCookie() {
        // The token has the form v1.<time>.<version code>.<64 hex digits>, as the cookie test
        // checks.
        val token = AppToken.create(
            BuildConfig.APP_TOKEN_SECRET, BuildConfig.APPLICATION_ID, BuildConfig.VERSION_CODE
        )
        CookieManager.getInstance()
            .setCookie(AppConfig.startUrl, "${AppConfig.APP_COOKIE_NAME}=$token")
    }

    /** Shows one of the full-screen views, with the page menu only over the WebView. */
    private fun show(view: View) {
        with(binding) {
            for (v in listOf(startGate, webView, loadingView, errorView)) {
                v.visibility = if (v === view) View.VISIBLE else View.GONE
            }
            // The menu button follows the WebView, so it shows only while an exam page is on
            // screen; the open menu is always closed on any switch.
            pageMenu.visibility = webView.visibility
            menuPanel.visibility = View.GONE
        }
    }

    private fun warn(event: SecurityEvent, message: Int) {
        warnings++
        SecurityLogger.log(event)
        // Logs two lines: the detection itself, then the running count as "#n".
        SecurityLogger.log(SecurityEvent.WARNING_SHOWN, "#$warnings")
        binding.warningMessage.setText(message)
        binding.warningCounter.text = getString(R.string.warning_count, warnings)
        binding.warningPanel.visibility = View.VISIBLE
    }

    private fun setUpWebView() {
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) =
                !AppConfig.isAllowed(request.url).also { if (!it) blocked(request.url) }

            override fun shouldInterceptRequest(
                view: WebView,
                request: WebResourceRequest,
            ): WebResourceResponse? {
                val host = request.url.host?.lowercase().orEmpty()
                // Main-frame loads pass here because shouldOverrideUrlLoading already rules on
                // them. A subresource passes only if its host is proxy-allowed; a missing host
                // becomes "" and is refused.
                if (request.isForMainFrame || AppConfig.isProxyHostAllowed(host)) return null
                blocked(request.url)
                // An empty 403 body is returned in place of the real fetch.
                return WebResourceResponse(
                    "text/plain", "utf-8", 403, "Forbidden", null, ByteArrayInputStream(ByteArray(0))
                )
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError,
            ) {
                // A failed subresource leaves the page as it is; only a failed main-frame load
                // swaps to the error view.
                if (!request.isForMainFrame) return
                SecurityLogger.log(
                    SecurityEvent.PAGE_ERROR,
                    "${error.errorCode} ${SecurityLogger.sanitizeUrl(request.url.toString())}",
                )
                binding.errorMessage.setText(R.string.page_error)
                show(binding.errorView)
            }
        }
    }

    private fun blocked(url: Uri) {
        SecurityLogger.log(SecurityEvent.NAVIGATION_BLOCKED, SecurityLogger.sanitizeUrl(url.toString()))
    }
}
