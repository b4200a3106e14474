/*
 * Hosts a barcode reader fragment and returns the scanned value to the calling activity as the
 * "scan_result" extra. onCreate must bind the fragment before any listener callback arrives,
 * because onScanned uses the lateinit reference. Callbacks reporting multiple barcodes are
 * ignored.
 */
package com.lanlero.features.barcodescanner

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanlero.hp.R
import com.google.android.gms.vision.barcode.Barcode
import info.androidhive.barcode.BarcodeReader
import androidx.appcompat.app.AppCompatActivity

class BarCodeScannerActivity : AppCompatActivity(), BarcodeReader.BarcodeReaderListener {

    private lateinit var barcodeReader: BarcodeReader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bar_code_scanner)
        // This cast throws if the barcode_scanner fragment in the layout is not a BarcodeReader.
        barcodeReader =
            supportFragmentManager.findFragmentById(R.id.barcode_scanner) as BarcodeReader

    }

    /**
     * No result is set here, so the caller receives Android's default RESULT_CANCELED.
     */
    override fun onCameraPermissionDenied() {
        finish()
    }

    override fun onScanned(barcode: Barcode?) {
        barcodeReader.playBeep()
        // A null barcode or a null displayValue ends the activity as cancelled rather than OK.
        finishWithResult(barcode?.displayValue)
    }

    override fun onScannedMultiple(list: MutableList<Barcode>?) {
    }

    private fun finishWithResult(scanResult: String?) {
        val intent = Intent()
        if (scanResult != null) {
            intent.putExtra("scan_result", scanResult)
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    companion object
}
