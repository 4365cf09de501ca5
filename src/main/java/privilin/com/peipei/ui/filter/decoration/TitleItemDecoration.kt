/*
 * Adds a letter header above each group of rows in a RecyclerView and keeps the first visible
 * row's letter pinned at the top. getItemOffsets reserves mTitleHeight above every row whose tag
 * differs from the previous row's, and onDraw paints headers into that space. onDrawOver then
 * paints the first visible row's header at the list's top padding, over the rows. All three look
 * up tags by layout position in mDatas, so the list must stay in step with the adapter.
 */
package privilin.com.peipei.ui.filter.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import privilin.com.peipei.ui.filter.bean.BaseIndexPinyinBean

/**
 * Draws the letter of each group (the rows' baseIndexTag) as a header above the first row of the
 * group, and keeps the header of the first visible row pinned at the top of the list. Row i of
 * the list must be mDatas[i].
 */
class TitleItemDecoration(context: Context, private val mDatas: List<BaseIndexPinyinBean>) : RecyclerView.ItemDecoration() {

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mBounds = Rect()
    private val mTitleHeight: Int
    private val mTextLeft: Int
    private var mColorTitleBg = Color.LTGRAY
    private var mColorTitleFont = Color.DKGRAY

    init {
        val metrics = context.resources.displayMetrics
        // 30 dp, e.g. 90 px on a screen with density 3.
        mTitleHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, metrics).toInt()
        mTextLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, metrics).toInt()
        mPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, metrics)
    }

    fun setColorTitleBg(color: Int) {
        mColorTitleBg = color
    }

    fun setColorTitleFont(color: Int) {
        mColorTitleFont = color
    }

    /** In pixels. */
    fun setTitleFontSize(size: Int) {
        mPaint.textSize = size.toFloat()
    }

    /**
     * getOrNull yields null for positions outside mDatas, such as -1, so those rows get no header.
     */
    private fun tagAt(position: Int): String? = mDatas.getOrNull(position)?.baseIndexTag

    private fun startsGroup(position: Int): Boolean {
        val tag = tagAt(position) ?: return false
        // Row 0 always starts a group and a row with a null tag never does; e.g. tags A, A, B give
        // headers at rows 0 and 2.
        return position == 0 || tag != tagAt(position - 1)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
        outRect.set(0, if (startsGroup(position)) mTitleHeight else 0, 0, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val position = params.viewLayoutPosition
            if (startsGroup(position)) {
                // The header ends where the child's top margin begins, filling the gap that
                // getItemOffsets reserved.
                val bottom = child.top - params.topMargin
                drawTitle(c, parent, bottom - mTitleHeight, tagAt(position)!!)
            }
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Pinning needs findFirstVisibleItemPosition, so other layout managers get no pinned
        // header.
        val manager = parent.layoutManager as? LinearLayoutManager ?: return
        // An empty list reports position -1, which has no tag, so nothing is drawn.
        val tag = tagAt(manager.findFirstVisibleItemPosition()) ?: return
        drawTitle(c, parent, parent.paddingTop, tag)
    }

    private fun drawTitle(c: Canvas, parent: RecyclerView, top: Int, tag: String) {
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        mPaint.color = mColorTitleBg
        c.drawRect(left, top.toFloat(), right, (top + mTitleHeight).toFloat(), mPaint)
        mPaint.color = mColorTitleFont
        mPaint.getTextBounds(tag, 0, tag.length, mBounds)
        // The baseline centres the text's bounds vertically; e.g. with a 90 px header and 33 px
        // tall text it sits at top + 61.
        c.drawText(tag, left + mTextLeft, (top + (mTitleHeight + mBounds.height()) / 2).toFloat(), mPaint)
    }
}
