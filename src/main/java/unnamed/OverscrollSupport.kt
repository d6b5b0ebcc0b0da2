/*
 * Small value types and helpers for the overscroll effect. Sizes travel as Long values, with the
 * width's float bits high and the height's low. SizeUtils tests these sizes, and ValueConversions
 * rounds them to pixel ints for EdgeEffects. SnapshotState counts changing writes in version, and
 * redrawPolicy makes every write count. The Modifier classes carry the pointer tracker, edges and
 * view settings to the view.
 */
package unnamed

import kotlin.math.roundToInt

/** The screen density: pixels per density-independent pixel. */
class Density(val density: Float)

/** The caller's view settings, handed on to the fling animation before API 31. */
class ViewConfiguration

/** Packed float sizes: width float bits high, height low. */
object SizeUtils {
    /**
     * Compares raw bits, so 0f and -0f differ, while two NaNs with identical bits are equal.
     */
    fun equal(a: Long, b: Long): Boolean = a == b

    /** Whether [size] has no area. */
    fun isEmpty(size: Long): Boolean =
        Float.fromBits((size shr 32).toInt()) <= 0f || Float.fromBits((size and 0xffffffffL).toInt()) <= 0f
}

/** Conversions between packed sizes. */
object ValueConversions {
    /** A packed float size rounded to whole pixels, packed with int bits. */
    fun toInt(size: Long): Long {
        // roundToInt rounds half up, so 10.5f becomes 11, and a NaN throws
        // IllegalArgumentException.
        val width = Float.fromBits((size shr 32).toInt()).roundToInt()
        val height = Float.fromBits((size and 0xffffffffL).toInt()).roundToInt()
        return (width.toLong() shl 32) or (height.toLong() and 0xffffffffL)
    }
}

/**
 * An observable value: a write that [policy] does not find equivalent to the current value is a
 * change, and [version] counts the changes, so a reader sees when it is due to redraw.
 */
class SnapshotState<T>(value: T, private val policy: (T, T) -> Boolean) {
    var version = 0
        private set

    var value: T = value
        set(newValue) {
            // A true policy result means the values are equivalent: the write is dropped and
            // version stays the same.
            if (!policy(field, newValue)) {
                field = newValue
                version++
            }
        }
}

/** Equivalence policies of [SnapshotState]. */
object StatePolicies {
    /** Treats every write as a change, so each write signals a redraw. */
    val redrawPolicy: (Any?, Any?) -> Boolean = { _, _ -> false }
}

/** A piece of UI behaviour handed out to the view that shows the overscroll. */
interface Modifier

/** Pointer input keyed by [key1] and [key2], handled by [handler]. */
class PointerInputElement(val key1: Any?, val key2: Any?, val handler: PointerTracker) : Modifier

/** Tracks the pointer for [overscroll]. */
class PointerTracker(val key: Int, val overscroll: OverscrollEffect)

/** Draws the [edges] of [overscroll] as they animate; [viewConfiguration] is given before API 31. */
class FlingAnimation(
    val pointerInput: PointerInputElement,
    val overscroll: OverscrollEffect,
    val edges: EdgeEffects,
    val viewConfiguration: ViewConfiguration? = null,
) : Modifier
