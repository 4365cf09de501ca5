/*
 * Lets the user pick an image through the system content picker, decodes it to a bitmap, scans the
 * bitmap for a QR code and shows the decoded text in tv_result. onActivityResult filters the reply
 * and turns it into one nullable string, and onScanned sorts that string into three outcomes. Only
 * an all-digit code also starts OtherUserProfileActivity, passing the code as the "USERID" extra.
 */
package privilin.com.peipei.ui.qrCode

import android.content.Intent
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.View

import com.king.zxing.util.CodeUtils

import kotlinx.android.synthetic.main.activity_scan_qrcode.*

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.ui.profile.OtherUserProfileActivity

/**
 * 扫一扫: reads the QR code in a picture the user picks (a saved business card from
 * MyQRCodeActivity). A card holds the user's id and opens that user's profile; any other content
 * is shown as text.
 */
class ScanQRCodeActivity : BaseActivity() {

    override fun initLayout(): Int = R.layout.activity_scan_qrcode

    override fun initView() {
        tv_pick_picture.setOnClickListener(this)
    }

    override fun initData() {
    }

    override fun initToolBar() {
        tv_title.text = "扫一扫"
        fl_back.setOnClickListener { finish() }
    }

    override fun widgetClick(view: View) {
        if (view.id == R.id.tv_pick_picture) {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PICTURE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Another request code, a cancelled pick or a reply without a URI is ignored, and the text
        // from the last scan stays on screen.
        if (requestCode != PICK_PICTURE || resultCode != RESULT_OK || uri == null) {
            return
        }
        // use closes the stream after decoding. A URI that can't be opened, or data that isn't an
        // image, leaves the bitmap null, which onScanned reports as no code found.
        val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        onScanned(if (bitmap == null) null else CodeUtils.parseQRCode(bitmap))
    }

    private fun onScanned(content: String?) {
        // isEmpty covers both null and "", so a failed decode and an empty code both end here.
        if (TextUtils.isEmpty(content)) {
            tv_result.text = "未识别到二维码"
        } else if (TextUtils.isDigitsOnly(content)) {
            tv_result.text = content
            startActivity(Intent(this, OtherUserProfileActivity::class.java).putExtra("USERID", content))
        } else {
            tv_result.text = content
        }
    }

    override fun releaseResource() {
    }

    companion object {
        private const val PICK_PICTURE = 200
    }
}
