/*
 * Shows a transfer screen for a guide code passed in the "codeqr" extra, and draws that code as a
 * QR image. The first underscore-separated part serves as the guide number, both in the label and
 * when sending it to FinderMensajero. The whole unsplit string is what gets encoded into the QR.
 * Tapping the button starts FinderMensajero with request code 100, and any answer to that request
 * closes this screen.
 */
package com.pelvinix.encarga.activity.generateQRGuia

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.pelvinix.encarga.R

class GenerateQR : AppCompatActivity() {

    private var codeQR: String? = ""
    private var codeQRArray: List<String>? = emptyList()

    lateinit var lbl_guia: TextView
    lateinit var imageView: ImageView
    lateinit var btn_asignar_manual: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generate_qr)

        lbl_guia = findViewById(R.id.lbl_guia)
        imageView = findViewById(R.id.imageView)
        btn_asignar_manual = findViewById(R.id.btn_asignar_manual)

        codeQR = intent.extras?.getString("codeqr")
        // For example, "123_ABC" splits into ["123", "ABC"], so the guide number is "123". A code
        // without underscores yields a one-element list holding the whole string.
        codeQRArray= codeQR?.split("_")

        lbl_guia.setText(
            "Transferir guía N° " + codeQRArray?.get(0)
        )

        btn_asignar_manual.setOnClickListener {
            val intent = Intent(this, FinderMensajero::class.java)
            intent.putExtra("codGuia", codeQRArray?.get(0))
            startActivityForResult(intent, 100)
        }

        val qrCodeWriter = QRCodeWriter()
        try {
            // Any exception thrown while encoding or drawing is caught and printed, and the image
            // view is left without a bitmap.
            val bitMatrix: BitMatrix = qrCodeWriter.encode(codeQR, BarcodeFormat.QR_CODE, 300, 300)
            val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.RGB_565)
            // Paint each module of the QR matrix as a black or white pixel
            for (i in 0..299) {
                for (j in 0..299) {
                    // The matrix was requested at 300x300, so its indexes line up with the
                    // bitmap's pixels. Here i is the x column and j is the y row.
                    bitmap.setPixel(i, j, if (bitMatrix.get(i, j)) Color.BLACK else Color.WHITE)
                }
            }
           imageView.setImageBitmap(bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            // Only the request code is checked, so even a cancelled result finishes this activity.
            100 ->{
                finish();
            }
        }
    }
}
