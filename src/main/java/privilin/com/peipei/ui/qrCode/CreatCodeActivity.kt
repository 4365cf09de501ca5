/*
 * Displays the QR code creation screen by inflating activity_creat_code; the activity keeps no
 * state of its own.
 */
package privilin.com.peipei.ui.qrCode

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import privilin.com.peipei.R

/**
 * 创建二维码
 */
class CreatCodeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_creat_code)
    }
}
