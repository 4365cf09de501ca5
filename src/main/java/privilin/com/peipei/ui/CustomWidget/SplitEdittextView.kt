package privilin.com.peipei.ui.CustomWidget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Phone number field that shows the digits split as "138 1234 5678". phoneCode is the number
 * without the separators (null while the field is empty); text keeps what is shown.
 */
class SplitEdittextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    val phoneCode: String?
        get() {
            val digits = text?.toString()?.filter { it.isDigit() } ?: ""
            return if (digits.isEmpty()) null else digits
        }

    init {
        addTextChangedListener(object : TextWatcher {
            private var formatting = false

            override fun afterTextChanged(s: Editable?) {
                if (formatting || s == null) return
                val shown = s.toString()
                val digits = shown.filter { it.isDigit() }
                val split = split(digits)
                if (split == shown) return
                // Keep the cursor after the same number of digits as before the split.
                val cursor = selectionEnd.coerceIn(0, shown.length)
                val digitsBefore = shown.substring(0, cursor).count { it.isDigit() }
                formatting = true
                s.replace(0, s.length, split)
                formatting = false
                var position = 0
                var seen = 0
                while (position < split.length && seen < digitsBefore) {
                    if (split[position].isDigit()) seen++
                    position++
                }
                setSelection(position)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /** 3-4-4 grouping of an 11-digit mobile number. */
    private fun split(digits: String): String {
        val out = StringBuilder()
        digits.forEachIndexed { index, c ->
            if (index == 3 || index == 7) out.append(' ')
            out.append(c)
        }
        return out.toString()
    }
}
