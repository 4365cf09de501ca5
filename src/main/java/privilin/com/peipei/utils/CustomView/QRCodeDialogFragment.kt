/*
 * Shows a QR code for a string passed in the arguments and lets the user save the displayed card
 * as an image. newInstance stores the text under "content", onCreate reads it back, and
 * onViewCreated renders the code into the image view before wiring the buttons. Saving hides the
 * cancel and save labels, captures the background view from its drawing cache, hands the bitmap to
 * saveImg, then shows the labels again.
 */
package privilin.com.peipei.utils.CustomView

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.king.zxing.util.CodeUtils
import privilin.com.peipei.R
import privilin.com.peipei.utils.saveImg

class QRCodeDialogFragment : DialogFragment() {

    lateinit var content: String
    lateinit var bitmap: Bitmap

    companion object {
        fun newInstance(content: String): QRCodeDialogFragment {
            val bundle = Bundle()
            bundle.putString("content", content)
            val fragment = QRCodeDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.item_show_qrcode, container)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The non-null assertions mean the fragment must be created through newInstance, since a
        // missing argument makes creation throw.
        content = arguments!!.getString("content")!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createQRCode(content)

        requireView().findViewById<FrameLayout>(R.id.fl_save).setOnClickListener {
            // The labels are hidden only while the capture runs, so they do not appear in the
            // saved image.
            requireView().findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_save_share).visibility = View.GONE

            val bitmap = convertViewToBitmap(requireView().findViewById<ConstraintLayout>(R.id.fl_bg))
            if (bitmap != null) {
                saveImg(bitmap, activity!!)
            }

            requireView().findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_save_share).visibility = View.VISIBLE
        }

        requireView().findViewById<FrameLayout>(R.id.fl_cancel).setOnClickListener {

            dismiss()
        }
    }

    private fun convertViewToBitmap(view: View): Bitmap? {
        view.buildDrawingCache()
        return view.drawingCache
    }

    fun createQRCode(content: String) {
        // Generates a 600-pixel code with the logo drawable embedded, and it needs the view to
        // exist, so it is called from onViewCreated.
        bitmap = CodeUtils.createQRCode(
            content,
            600,
            BitmapFactory.decodeResource(resources, R.drawable.icon_qrcode_logo)

        )
        requireView().findViewById<ImageView>(R.id.iv_show_qrcode).setImageBitmap(bitmap)
    }
}
