package privilin.com.peipei.ui.filter.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.icu.text.Transliterator
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import privilin.com.peipei.ui.filter.bean.BaseIndexPinyinBean

import java.nio.charset.Charset

/**
 * The letter bar beside an index list. setmSourceDatas files every row under the first letter of
 * its target's pinyin (baseIndexTag) and sorts the list by that letter, keeping the given order
 * within a letter. Touching a letter shows it in the hint view and scrolls the list to the first
 * row of that letter.
 */
class IndexBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mIndexDatas: List<String> = ALL_INDEX
    private var mSourceDatas: List<BaseIndexPinyinBean> = emptyList()
    private var isNeedRealIndex = false
    private var mPressedShowTextView: TextView? = null
    private var mLayoutManager: LinearLayoutManager? = null
    private var mPressedIndex = -1

    init {
        mPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
        mPaint.color = Color.DKGRAY
        mPaint.textAlign = Paint.Align.CENTER
    }

    fun setmPressedShowTextView(view: TextView): IndexBar {
        mPressedShowTextView = view
        return this
    }

    /** true: only the letters the rows use; false: A..Z and #. */
    fun setNeedRealIndex(needRealIndex: Boolean): IndexBar {
        isNeedRealIndex = needRealIndex
        updateIndex()
        return this
    }

    fun setmLayoutManager(manager: LinearLayoutManager?): IndexBar {
        mLayoutManager = manager
        return this
    }

    fun <T : BaseIndexPinyinBean> setmSourceDatas(datas: MutableList<T>): IndexBar {
        for (bean in datas) {
            bean.baseIndexTag = indexTagOf(bean.getTarget())
        }
        // '[' comes right after 'Z', so "#" rows go last; the sort is stable
        datas.sortBy { if (it.baseIndexTag == "#") "[" else it.baseIndexTag }
        mSourceDatas = datas
        updateIndex()
        return this
    }

    private fun updateIndex() {
        mIndexDatas = if (isNeedRealIndex) mSourceDatas.mapNotNull { it.baseIndexTag }.distinct() else ALL_INDEX
        invalidate()
    }

    private fun slotHeight(): Float =
            (height - paddingTop - paddingBottom).toFloat() / Math.max(1, mIndexDatas.size)

    override fun onDraw(canvas: Canvas) {
        val slot = slotHeight()
        val x = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val textMiddle = (mPaint.descent() + mPaint.ascent()) / 2
        for ((i, letter) in mIndexDatas.withIndex()) {
            canvas.drawText(letter, x, paddingTop + slot * i + slot / 2 - textMiddle, mPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (mIndexDatas.isEmpty()) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                setBackgroundColor(PRESSED_BACKGROUND)
                val index = ((event.y - paddingTop) / slotHeight()).toInt().coerceIn(0, mIndexDatas.size - 1)
                if (index != mPressedIndex) {
                    mPressedIndex = index
                    val tag = mIndexDatas[index]
                    mPressedShowTextView?.visibility = View.VISIBLE
                    mPressedShowTextView?.text = tag
                    val position = mSourceDatas.indexOfFirst { it.baseIndexTag == tag }
                    if (position >= 0) {
                        mLayoutManager?.scrollToPositionWithOffset(position, 0)
                    }
                }
            }
            else -> {
                setBackgroundColor(Color.TRANSPARENT)
                mPressedIndex = -1
                mPressedShowTextView?.visibility = View.GONE
            }
        }
        return true
    }

    companion object {
        private val PRESSED_BACKGROUND = Color.parseColor("#39000000")
        private val ALL_INDEX = ('A'..'Z').map { it.toString() } + "#"

        // ICU's pinyin (API 29+) reads a name as a whole: "重庆" -> "chong qing"
        private val hanToLatin: Transliterator? by lazy {
            if (Build.VERSION.SDK_INT >= 29) Transliterator.getInstance("Han-Latin; Latin-ASCII") else null
        }

        // Below API 29: GB2312 level-1 hanzi are in pinyin order; the first one of each initial,
        // as (zone - 160) * 100 + (position - 160); 5590 is the end of level 1
        private val GB2312_BOUNDS = intArrayOf(1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
                3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590)
        private const val GB2312_INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ"

        /** The pinyin initial of the text ("北京" -> "B"), its Latin first letter itself, or "#". */
        private fun indexTagOf(text: String?): String {
            val target = text?.trim()
            if (target.isNullOrEmpty()) {
                return "#"
            }
            val c = (hanToLatin?.transliterate(target) ?: target).first()
            if (c in 'a'..'z' || c in 'A'..'Z') {
                return c.uppercaseChar().toString()
            }
            val bytes = c.toString().toByteArray(Charset.forName("GB2312"))
            if (bytes.size == 2) {
                val code = ((bytes[0].toInt() and 0xff) - 160) * 100 + ((bytes[1].toInt() and 0xff) - 160)
                for (i in GB2312_INITIALS.indices) {
                    if (code >= GB2312_BOUNDS[i] && code < GB2312_BOUNDS[i + 1]) {
                        return GB2312_INITIALS[i].toString()
                    }
                }
            }
            return "#"
        }
    }
}
