/*
 * Manages the EdgeEffect objects an overscroll container draws, and the maths that relaxes them
 * after a fling. EdgeEffects creates each primary edge lazily at the current packed size.
 * isStretched and EdgeEffectApi31 depend on API 31, where EdgeEffect gained a stretch distance.
 * OverscrollUtils works on packed float sizes and lets a stretched edge absorb part of a fling,
 * passing the velocity it took to onAbsorb.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.widget.EdgeEffect
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlin.math.withSign

/**
 * The four edges of an overscrolling container, created on demand at the current [size] (an int
 * size packed like an offset). The secondary edges are resized with the others once a drawer sets
 * them.
 */
class EdgeEffects(private val context: Context, var size: Long) {
    /**
     * Null until its getOrCreate call. The setter is private, so only lazy creation assigns these
     * four edges.
     */
    var top: EdgeEffect? = null
        private set
    var bottom: EdgeEffect? = null
        private set
    var left: EdgeEffect? = null
        private set
    var right: EdgeEffect? = null
        private set

    var TopSecondary: EdgeEffect? = null
    var BottomSecondary: EdgeEffect? = null
    var LeftSecondary: EdgeEffect? = null
    var RightSecondary: EdgeEffect? = null

    /**
     * size packs the int width in the high 32 bits and the int height in the low 32. For example,
     * width 1080 and height 600 give (1080 shl 32) or 600.
     */
    private val width get() = (size shr 32).toInt()
    private val height get() = (size and 0xffffffffL).toInt()

    /**
     * Created once: a later change to size does not resize an edge that already exists.
     */
    fun getOrCreateTop(): EdgeEffect = top ?: create(width, height).also { top = it }

    fun getOrCreateBottom(): EdgeEffect = bottom ?: create(width, height).also { bottom = it }

    /** Left and right edges run along the height, so they take (height, width). */
    fun getOrCreateLeft(): EdgeEffect = left ?: create(height, width).also { left = it }

    fun getOrCreateRight(): EdgeEffect = right ?: create(height, width).also { right = it }

    private fun create(width: Int, height: Int) = EdgeEffect(context).apply { setSize(width, height) }

    /**
     * Before API 31 EdgeEffect has no distance, so isStretched is false there. The SDK check also
     * guards the API 31 call.
     */
    companion object {
        /** Whether [effect] exists and is still stretched (has distance left). */
        fun isStretched(effect: EdgeEffect?): Boolean =
            effect != null && Build.VERSION.SDK_INT >= 31 && EdgeEffectApi31.getDistance(effect) != 0f
    }
}

/** The EdgeEffect calls added in API 31. */
object EdgeEffectApi31 {
    /** Pulls [effect] by [delta] (a fraction of its size) and returns the part it consumed. */
    fun onPullDistance(effect: EdgeEffect, delta: Float, displacement: Float): Float =
        effect.onPullDistance(delta, displacement)

    /** How far [effect] is stretched, as a fraction of its size. */
    fun getDistance(effect: EdgeEffect): Float = effect.distance
}

/** Geometry and fling rules of the overscroll edges. */
object OverscrollUtils {
    /**
     * Deceleration of a fling per unit of screen density, in pixels per second squared: Android's
     * scroll friction (0.015) under earth gravity (9.80665 m/s²) at 160 dpi (39.37 inches a metre).
     */
    private const val DECELERATION = 9.80665f * 39.37f * 160f * 0.015f

    /** The packed centre of a packed float size. */
    fun center(size: Long): Long {
        // Halves the float values, not their raw bits, and repacks them in the same layout. For
        // example, 200f by 100f gives a centre of 100f, 50f.
        val x = Float.fromBits((size shr 32).toInt()) / 2f
        val y = Float.fromBits((size and 0xffffffffL).toInt()) / 2f
        // Masking the low word keeps a float with its sign bit set, such as -0f, from overwriting
        // the high word through sign extension.
        return (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
    }

    /**
     * Lets the stretched [effect] absorb a fling of [velocity] (towards relaxing it, so negative)
     * and relax, and returns the part of the velocity it took. Decelerating over the stretched
     * pixels (distance × [size]) costs the fling the speed v - sqrt(v² - 2·a·d); a fling too slow
     * to get past the stretch is taken whole. Example: at density 1, a 50px stretch takes about
     * 60 of a -800 fling.
     */
    fun consumeFlingVelocity(effect: EdgeEffect, velocity: Float, size: Float, density: Density): Float {
        // Converts the stretch to pixels: a 0.1 distance on a 500px edge is 50px.
        val stretch = EdgeEffectApi31.getDistance(effect) * size
        val deceleration = DECELERATION * density.density
        // The clamp covers flings too slow to cross the stretch. At density 1 a 50px stretch needs
        // 92661, so a -200 fling gives 40000 - 92661 < 0, left is 0, and the whole -200 is taken.
        val left = sqrt(max(0f, velocity * velocity - 2f * deceleration * stretch))
        // Since left lies between 0 and abs(velocity), taken never exceeds the fling, and withSign
        // keeps the fling's direction.
        val taken = (abs(velocity) - left).withSign(velocity)
        // onAbsorb starts the edge's own release animation at the rounded speed taken.
        effect.onAbsorb(taken.roundToInt())
        return taken
    }
}
