/*
 * Shows a floating heart wherever the view receives two touch events within 300 ms. onTouchEvent
 * keeps recent timestamps in mHits, adds a 300×300 ImageView at the touch point, and starts one
 * AnimatorSet built from the helper factories below, which pops, tilts, lifts and fades the heart.
 * When the set ends, its listener removes the image again, so finished hearts do not pile up in
 * the layout.
 */
package privilin.com.peipei.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.annotation.SuppressLint
import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import kotlin.random.Random

import privilin.com.peipei.R

class LoveView : ConstraintLayout {

    /**
     * Candidate tilt angles in degrees; each heart gets one of them at random.
     */
    var tilts = floatArrayOf(-35f, -25f, 0f, 25f, 35f)

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        // mContext is only assigned here; the one-argument constructor leaves it null.
        mContext = context
    }

    var mContext: Context? = null

    /**
     * Timestamps of the two most recent touch events, oldest first; both start at 0, so the first
     * touch cannot trigger a heart.
     */
    private val mHits = LongArray(2)

    @SuppressLint("ClickableViewAccessibility", "ResourceAsColor")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Two touches within 300 ms spawn a floating heart at the touch point
        System.arraycopy(mHits, 1, mHits, 0, mHits.size - 1)
        // Every event that reaches this method is recorded, whatever its action. Example: hits at
        // 1000 and 1200 ms give 1000 >= 900, so a heart spawns.
        mHits[mHits.size - 1] = SystemClock.uptimeMillis()
        if (mHits[0] >= SystemClock.uptimeMillis() - 300) {
            val img = ImageView(context)
            // Sizes and margins are raw pixels. Offsets of 150 and 230 put the touch point at the
            // horizontal centre and 230 px down the 300 px image, so the heart sits mostly above
            // the finger.
            val layout = ConstraintLayout.LayoutParams(300, 300)
            layout.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            layout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            layout.leftMargin = (event!!.x - 150).toInt()
            layout.topMargin = (event.y - 230).toInt()
            img.setImageDrawable(resources.getDrawable(R.drawable.heart_red))
            img.layoutParams = layout
            addView(img)

            // All animators below play together and are staged only by start delays: fade in and
            // shrink from 2x to 0.9x over 0–100 ms, settle to 1x at 150–200 ms, then from 400 ms
            // rise 600 px over 800 ms while fading out by 700 ms and growing to 3x by 1100 ms.
            val alphaAnimation = alphaAni(img, 0f, 1f, 100, 0)
            val scaleXAnimation1 = scaleAni(img, "scaleX", 2f, 0.9f, 100, 0)
            val scaleYAnimation1 = scaleAni(img, "scaleY", 2f, 0.9f, 100, 0)
            // A duration of 0 with a single value snaps the image from its current rotation
            // straight to the chosen tilt.
            val rotationAnimation =
                rotation(img, 0, 0, tilts[Random.nextInt(tilts.size)])
            val scaleXAnimation2 = scaleAni(img, "scaleX", 0.9f, 1f, 50, 150)
            val scaleYAnimation2 = scaleAni(img, "scaleY", 0.9f, 1f, 50, 150)
            val translationAnimation = translationY(img, 0f, -600f, 800, 400)
            val alphaAnimation2 = alphaAni(img, 1f, 0f, 300, 400)
            val scaleXAnimation3 = scaleAni(img, "scaleX", 1f, 3f, 700, 400)
            val scaleYAnimation3 = scaleAni(img, "scaleY", 1f, 3f, 700, 400)

            val smallLikeAnimation = AnimatorSet()
            smallLikeAnimation.play(scaleXAnimation1).with(scaleYAnimation1).with(
                rotationAnimation
            ).with(alphaAnimation).with(scaleXAnimation2).with(
                scaleYAnimation2
            ).with(translationAnimation).with(alphaAnimation2).with(scaleXAnimation3).with(
                scaleYAnimation3
            )
            smallLikeAnimation.start()
            // The set ends when its longest child, the rise, finishes at 1200 ms.
            smallLikeAnimation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Removes the heart without requesting a new layout pass.
                    removeViewInLayout(img)
                }
            })
        }
        // The heart logic never consumes the event; the parent's result decides that.
        return super.onTouchEvent(event)
    }

    @SuppressLint("NewApi")
    fun rotation(
        view: View,
        time: Long,
        delayTime: Long,
        vararg values: Float
    ): ObjectAnimator {
        val objectAnimatorRotation =
            ObjectAnimator.ofFloat(view, "rotation", *values)
        objectAnimatorRotation.duration = time
        objectAnimatorRotation.startDelay = delayTime
        // An identity interpolator, so timing is linear.
        objectAnimatorRotation.interpolator = TimeInterpolator { input ->
            input
        }
        return objectAnimatorRotation
    }

    fun alphaAni(
        view: View,
        start: Float,
        end: Float,
        time: Long,
        delayTime: Long
    ): ObjectAnimator {
        val objectAnimatorAlpha = ObjectAnimator.ofFloat(view, "alpha", start, end)
        objectAnimatorAlpha.interpolator = LinearInterpolator()
        objectAnimatorAlpha.duration = time
        objectAnimatorAlpha.startDelay = delayTime
        return objectAnimatorAlpha
    }

    fun translationY(
        view: View,
        start: Float,
        end: Float,
        time: Long,
        startDelay: Long
    ): ObjectAnimator {
        val objectAnimatorTranslate = ObjectAnimator.ofFloat(view, "translationY", start, end)
        objectAnimatorTranslate.interpolator = LinearInterpolator()
        objectAnimatorTranslate.startDelay = startDelay
        objectAnimatorTranslate.duration = time
        return objectAnimatorTranslate
    }

    /**
     * The parameter order differs from translationY: start, time, then end.
     */
    fun translationX(
        view: View,
        start: Float,
        time: Long,
        end: Float,
        startDelay: Long
    ): ObjectAnimator {
        val objectAnimatorTranslate = ObjectAnimator.ofFloat(view, "translationX", start, end)
        objectAnimatorTranslate.startDelay = startDelay
        objectAnimatorTranslate.duration = time
        objectAnimatorTranslate.interpolator = LinearInterpolator()
        return objectAnimatorTranslate
    }

    /**
     * propertyName must name a float property of the view, such as the scaleX and scaleY passed
     * from onTouchEvent.
     */
    fun scaleAni(
        view: View,
        propertyName: String,
        start: Float,
        end: Float,
        time: Long,
        delayTime: Long
    ): ObjectAnimator {
        val objectAnimatorScale =
            ObjectAnimator.ofFloat(view, propertyName, start, end)
        objectAnimatorScale.interpolator = LinearInterpolator()
        objectAnimatorScale.startDelay = delayTime
        objectAnimatorScale.duration = time
        return objectAnimatorScale
    }
}
