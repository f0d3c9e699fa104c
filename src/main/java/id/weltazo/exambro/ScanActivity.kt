/*
 * Shows the barcode scanner from the ZXing embedded library with its own layout, and sets
 * FLAG_SECURE so the scanner screen is excluded from screenshots and non-secure displays.
 */
package id.weltazo.exambro

import android.view.WindowManager
import com.journeyapps.barcodescanner.CaptureActivity
import com.journeyapps.barcodescanner.DecoratedBarcodeView

/** QR scanner with a custom layout; the window is marked secure. */
class ScanActivity : CaptureActivity() {
    override fun initializeContent(): DecoratedBarcodeView {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.activity_scan)
        return findViewById(R.id.zxing_barcode_scanner)
    }
}
