package privilin.com.peipei.utils.cn

import android.icu.text.Transliterator
import android.os.Build
import java.io.Serializable
import java.util.Locale

/**
 * An item of a pinyin-sorted list: [data] with the pinyin of its [CN.chinese] text. [firstChar] is
 * the upper-case initial ('#' when the text doesn't start with a letter or a Chinese character).
 */
class CNPinyin<out T : CN>(val data: T) : Serializable, Comparable<CNPinyin<*>> {

    val pinyin: String = toPinyin(data.chinese())

    val firstChar: Char = pinyin.firstOrNull()?.uppercaseChar()?.takeIf { it in 'A'..'Z' } ?: '#'

    /** Letters A..Z in order, '#' after them; then by the whole pinyin. */
    override fun compareTo(other: CNPinyin<*>): Int {
        if (firstChar != other.firstChar) {
            if (firstChar == '#') return 1
            if (other.firstChar == '#') return -1
            return firstChar.compareTo(other.firstChar)
        }
        return pinyin.compareTo(other.pinyin)
    }

    override fun toString(): String = "$firstChar $pinyin ${data.chinese()}"

    companion object {
        @Transient
        private var transliterator: Transliterator? = null

        @Synchronized
        private fun toPinyin(text: String): String {
            if (Build.VERSION.SDK_INT < 29) return text.lowercase(Locale.ROOT)
            val t = transliterator ?: Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower").also { transliterator = it }
            return t.transliterate(text).trim()
        }
    }
}
