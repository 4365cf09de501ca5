package privilin.com.peipei.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Shows a reputation level as a row of badges, counted the QQ way: one crown is four suns, one
 * sun four moons, one moon four stars (level 21 = one sun, one moon, one star).
 */
class QQLevelBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val size = 14 * resources.displayMetrics.density
    private val gap = 2 * resources.displayMetrics.density

    /** Badge colours from the highest (crown) down to the lowest (star). */
    private val colors = intArrayOf(Color.rgb(0xE5, 0x39, 0x35), Color.rgb(0xFB, 0x8C, 0x00),
        Color.rgb(0x42, 0xA5, 0xF5), Color.rgb(0xFD, 0xD8, 0x35))

    /** One entry per badge: its index in colors. */
    private var badges = IntArray(0)

    fun setLevel(level: Int) {
        val l = maxOf(level, 0)
        val counts = intArrayOf(l / 64, l % 64 / 16, l % 16 / 4, l % 4)
        badges = counts.indices.flatMap { kind -> List(counts[kind]) { kind } }.toIntArray()
        contentDescription = "LV$level"
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = (badges.size * (size + gap)).toInt() + paddingLeft + paddingRight
        val h = size.toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val r = size / 2
        badges.forEachIndexed { i, kind ->
            paint.color = colors[kind]
            // Higher badges are drawn bigger.
            val radius = r * (1f - kind * 0.12f)
            canvas.drawCircle(paddingLeft + i * (size + gap) + r, paddingTop + r, radius, paint)
        }
    }
}
