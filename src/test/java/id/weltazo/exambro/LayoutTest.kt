/*
 * Checks the layouts that the activities depend on. The main layout must inflate with its root and
 * WebView ids in place, and ScanActivity's window must carry FLAG_SECURE while its scanner view
 * uses the centered layout with the scan prompt.
 */
package id.weltazo.exambro

import android.Manifest
import android.view.LayoutInflater
import android.view.WindowManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import id.weltazo.exambro.databinding.ActivityMainBinding
import id.weltazo.exambro.databinding.ViewScannerCenteredBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LayoutTest {
    @Test
    fun activityMainBindsEveryView() {
        // A plain Activity gives the inflater a context, so none of MainActivity's setup runs.
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val binding = ActivityMainBinding.inflate(LayoutInflater.from(activity))
        assertEquals(R.id.root, binding.root.id)
        assertEquals(R.id.webView, binding.webView.id)
    }

    @Test
    fun scanActivityIsSecureAndUsesTheCenteredLayout() {
        // Granted before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.CAMERA)
        val scan = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        val flags = scan.window.attributes.flags
        // The mask is non-zero only when the FLAG_SECURE bit is set in the window flags.
        assertNotEquals(0, flags and WindowManager.LayoutParams.FLAG_SECURE)
        val scanner = scan.findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner)
        // Binds the centered layout's binding over the scanner view that is already inflated, so
        // its status text can be read.
        val centered = ViewScannerCenteredBinding.bind(scanner)
        assertEquals(scan.getString(R.string.scan_prompt), centered.zxingStatusView.text.toString())
    }
}
