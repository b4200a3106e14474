package com.lanlero.features.barcodescanner

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanlero.hp.R
import com.google.android.gms.vision.barcode.Barcode
import info.androidhive.barcode.BarcodeReader
import app.ble.scan.d

class BarCodeScannerActivity : d(), BarcodeReader.a {

    private lateinit var barcodeReader: BarcodeReader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bar_code_scanner)
        // The cast throws if the returned object is not a BarcodeReader.
        barcodeReader =
            k().a(R.id.barcode_scanner) as BarcodeReader

    }

    override fun l() {
        finish()
    }

    override fun a(barcode: Barcode?) {
        barcodeReader.a()
        // A null barcode or a null c ends the activity as cancelled rather than OK.
        finishWithResult(barcode?.c)
    }

    override fun a(list: MutableList<Barcode>?) {
    }

    private fun finishWithResult(scanResult: String?) {
        val intent = Intent()
        // Callers get the "scan_result" extra only with RESULT_OK; a cancelled result carries no
        // data.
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
