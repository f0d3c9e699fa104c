/*
 * The README's start: runs MainActivity under Robolectric (the Android host on these machines)
 * against the registry stand-in, on the code or link in -Dexam, typed into the code panel or, with
 * -Dscan=true, scanned through btnScan and ScanActivity (a scan result carrying the text stands in
 * for the camera), and prints the screen it ends on. Its name keeps it out of the test run; start
 * it with: mvn -q test -Dtest=ExamLauncher -Dexam=MTK12A
 */
package id.weltazo.exambro

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import com.google.zxing.client.android.Intents
import id.weltazo.exambro.databinding.ActivityMainBinding
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExamLauncher {
    @Test
    fun run() {
        val text = System.getProperty("exam", "")
        TestRegistry.start()
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val b = ActivityMainBinding.bind(activity.findViewById(R.id.root))
            if (System.getProperty("scan") == "true") {
                b.btnScan.performClick()
                val scan = shadowOf(activity).nextStartedActivityForResult
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
                Robolectric.buildActivity(ScanActivity::class.java, scan.intent).setup().pause().stop().destroy()
                val result = Intent().putExtra(Intents.Scan.RESULT, text)
                shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, result)
            } else {
                b.btnCode.performClick()
                b.inputCode.setText(text)
                b.btnCodeStart.performClick()
            }
            waitUntil { b.loadingView.visibility != View.VISIBLE }
            val panels = mapOf(
                "startGate" to b.startGate, "codePanel" to b.codePanel, "webView" to b.webView,
                "errorView" to b.errorView, "warningPanel" to b.warningPanel,
            )
            println("Screen: " + panels.filterValues { it.visibility == View.VISIBLE }.keys)
            b.inputCode.error?.let { println("Input: $it") }
            if (b.btnExam1.visibility == View.VISIBLE) println("Exam: ${b.examTitle1.text} (${b.examSub1.text})")
            if (b.errorView.visibility == View.VISIBLE) println("Error: ${b.errorMessage.text}")
            println("WebView loaded: ${shadowOf(b.webView).lastLoadedUrl}")
            println("Token cookie: ${CookieManager.getInstance().getCookie(AppConfig.startUrl)}")
            println("Security log:")
            SecurityLogger.recent().forEach { println("  $it") }
        } finally {
            TestRegistry.stop()
        }
    }
}
