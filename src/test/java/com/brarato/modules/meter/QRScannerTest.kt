/*
 * Checks that the scanner activity returns the code it decodes. qr() draws a text as a 240 by 240
 * QR bitmap using ZXing's QRCodeWriter. The scanner view is first given a blank bitmap, which must
 * not be accepted. It is then given the QR bitmap, which must finish the activity with RESULT_OK
 * and the text in the code extra.
 */
package com.brarato.modules.meter

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import com.brarato.R
import com.brarato.modules.meter.ui.activity.QRScannerActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The scanner returns the code a QR picture holds.
 */
@RunWith(RobolectricTestRunner::class)
class QRScannerTest {

    private fun qr(text: String): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
        // The BitMatrix is indexed by x then y, in the same order setPixel takes, so the picture
        // is not transposed; set bits are drawn black on white.
        for (x in 0 until 240) for (y in 0 until 240) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        return bitmap
    }

    @Test
    fun scanningAQrPictureReturnsItsCode() {
        val scanner = Robolectric.buildActivity(QRScannerActivity::class.java).setup().get()
        val view = scanner.findViewById<ZXingScannerView>(R.id.v_qr_scanner)
        // A fresh ARGB_8888 bitmap is fully transparent and holds no code, so scan must return
        // false and the activity must keep running.
        assertFalse(view.scan(Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)))
        assertFalse(scanner.isFinishing)

        assertTrue(view.scan(qr("LOCK-0042")))
        assertTrue(scanner.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        assertEquals("LOCK-0042", shadowOf(scanner).resultIntent.getStringExtra("code"))
    }
}
