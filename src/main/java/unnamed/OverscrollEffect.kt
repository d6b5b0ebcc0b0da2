/*
 * Drives Android EdgeEffect overscroll for a scrollable container whose sizes, offsets, pulls and
 * velocities are longs packing two floats: x or width in the high 32 bits, y or height in the low
 * 32. Each pullFrom method feeds one axis of a drag delta into one edge, placing the effect by the
 * pointer fraction from displacement(), and returns how much of the delta that edge used.
 * animateFling lets stretched edges take fling velocity first, runs the content fling with the
 * rest, and passes leftover velocity to an edge via onAbsorb. Pulls divide by containerSize, which
 * stays zero until setSize runs. invalidate and releaseEdges signal redraws through redrawState.
 */
package unnamed

import android.content.Context
import android.os.Build
import kotlin.math.roundToInt

class OverscrollEffect(
    context: Context,
    val density: Density,
    size: Long,
    viewConfiguration: ViewConfiguration,
) {
    /**
     * Reset to false in animateFling once performFling returns.
     */
    var isFlinging = false

    // Packed unspecified offset (NaN bit pattern in both halves)
    var offset = 9205357640488583168L

    val edgeEffects = EdgeEffects(context, ValueConversions.toInt(size))

    /**
     * invalidate writes Unit into this state to signal a redraw to whatever reads it.
     */
    val redrawState = SnapshotState(Unit, StatePolicies.redrawPolicy)

    val canInvalidate = true
    /**
     * Packed width/height as floats; zero until the first setSize.
     */
    var containerSize = 0L
    var lastFrameTime = -1L

    val flingAnimation: Modifier

    init {
        val pointerInput = PointerInputElement(null, null, PointerTracker(0, this))
        // From API 31 (S) on, the view configuration is not passed to FlingAnimation.
        flingAnimation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            FlingAnimation(pointerInput, this, edgeEffects)
        } else {
            FlingAnimation(pointerInput, this, edgeEffects, viewConfiguration)
        }
    }

    /**
     * The y half of bottomPull is the drag delta in pixels. It is divided by the height and
     * negated, and the effect is placed at the mirrored fraction 1 - x. Example: height 1000 and a
     * delta of -50 give leftOver 0.05; if the edge takes all of it, the method returns 1000 *
     * -0.05 = -50, the whole delta.
     */
    fun pullFromBottom(bottomPull: Long): Float {
        val displacementX = Float.fromBits((displacement() shr 32).toInt())
        val rawY = (bottomPull and 0xffffffffL).toInt()
        val pullY = Float.fromBits(rawY) / Float.fromBits((containerSize and 0xffffffffL).toInt())
        val effect = edgeEffects.getOrCreateBottom()
        var leftOver = -pullY
        val pullDisplacement = 1.0f - displacementX
        val sdk = Build.VERSION.SDK_INT
        // onPullDistance on API 31+ returns the distance the edge actually took. onPull before
        // that returns nothing, so leftOver keeps the requested value.
        if (sdk >= 31) {
            leftOver = EdgeEffectApi31.onPullDistance(effect, leftOver, pullDisplacement)
        } else {
            effect.onPull(leftOver, pullDisplacement)
        }
        val consumed = Float.fromBits((containerSize and 0xffffffffL).toInt()) * -leftOver
        // While the effect is still showing, report the whole scroll as consumed
        return if ((if (sdk >= 31) EdgeEffectApi31.getDistance(effect) else 0.0f) == 0.0f) {
            // Below API 31 the distance counts as zero, so this computed value is always returned
            // there.
            consumed
        } else {
            Float.fromBits(rawY)
        }
    }

    /**
     * Releases each existing primary edge and redraws only if at least one of them is still
     * animating afterwards. The Secondary effects are not released here.
     */
    fun releaseEdges() {
        var released = false
        with(edgeEffects) {
            top?.run {
                onRelease()
                released = !isFinished
            }
            bottom?.run {
                onRelease()
                released = !isFinished || released
            }
            left?.run {
                onRelease()
                released = !isFinished || released
            }
            right?.run {
                onRelease()
                released = !isFinished || released
            }
        }
        if (released) invalidate()
    }

    /**
     * A positive y delta pulls the top edge, with the effect placed directly at the pointer's x
     * fraction. Example: height 800 and a delta of 40 give 0.05, which returns 40 if fully taken.
     */
    fun pullFromTop(topPull: Long): Float {
        val displacementX = Float.fromBits((displacement() shr 32).toInt())
        val rawY = (topPull and 0xffffffffL).toInt()
        var leftOver = Float.fromBits(rawY) / Float.fromBits((containerSize and 0xffffffffL).toInt())
        val effect = edgeEffects.getOrCreateTop()
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= 31) {
            leftOver = EdgeEffectApi31.onPullDistance(effect, leftOver, displacementX)
        } else {
            effect.onPull(leftOver, displacementX)
        }
        val consumed = Float.fromBits((containerSize and 0xffffffffL).toInt()) * leftOver
        return if ((if (sdk >= 31) EdgeEffectApi31.getDistance(effect) else 0.0f) == 0.0f) {
            consumed
        } else {
            Float.fromBits(rawY)
        }
    }

    /** Pointer position as a fraction of the container size, packed like an offset. */
    fun displacement(): Long {
        var position = offset
        // When offset holds the unspecified value, compared with sign bits masked off, the
        // container centre is used instead.
        if ((position and 0x7fffffff7fffffffL) == 9205357640488583168L) {
            position = OverscrollUtils.center(containerSize)
        }
        // Example: position (300, 100) in a container of (600, 400) gives the fractions (0.5,
        // 0.25).
        val x = Float.fromBits((position shr 32).toInt()) / Float.fromBits((containerSize shr 32).toInt())
        val y = Float.fromBits((position and 0xffffffffL).toInt()) /
            Float.fromBits((containerSize and 0xffffffffL).toInt())
        return (y.toRawBits().toLong() and 0xffffffffL) or (x.toRawBits().toLong() shl 32)
    }

    fun invalidate() {
        if (!canInvalidate) return
        redrawState.value = Unit
    }

    fun setSize(newSize: Long) {
        // A previous size of zero means this is the first sizing.
        val wasUnspecified = SizeUtils.equal(containerSize, 0L)
        val wasSame = SizeUtils.equal(newSize, containerSize)
        containerSize = newSize
        if (!wasSame) {
            val width = Float.fromBits((newSize shr 32).toInt()).roundToInt()
            val height = Float.fromBits((newSize and 0xffffffffL).toInt()).roundToInt()
            // Float sizes are rounded to whole pixels, so 1079.6 becomes 1080. Top and bottom
            // effects get (width, height), while left and right effects get (height, width).
            val intSize = (height.toLong() and 0xffffffffL) or (width.toLong() shl 32)
            edgeEffects.size = intSize
            edgeEffects.top?.setSize(
                (intSize shr 32).toInt(),
                (intSize and 0xffffffffL).toInt(),
            )
            edgeEffects.bottom?.setSize(
                (intSize shr 32).toInt(),
                (intSize and 0xffffffffL).toInt(),
            )
            edgeEffects.left?.setSize(
                (intSize and 0xffffffffL).toInt(),
                (intSize shr 32).toInt(),
            )
            edgeEffects.right?.setSize(
                (intSize and 0xffffffffL).toInt(),
                (intSize shr 32).toInt(),
            )

            edgeEffects.TopSecondary?.setSize(
                (intSize shr 32).toInt(),
                (intSize and 0xffffffffL).toInt(),
            )
            edgeEffects.BottomSecondary?.setSize(
                (intSize shr 32).toInt(),
                (intSize and 0xffffffffL).toInt(),
            )
            edgeEffects.LeftSecondary?.setSize(
                (intSize and 0xffffffffL).toInt(),
                (intSize shr 32).toInt(),
            )
            edgeEffects.RightSecondary?.setSize(
                (intSize and 0xffffffffL).toInt(),
                (intSize shr 32).toInt(),
            )
        }
        // A real resize releases the edges, but the first sizing does not. Going from 0 to (1080,
        // 1920) keeps them; going from (1080, 1920) to (1920, 1080) releases them.
        if (!wasUnspecified && !wasSame) {
            releaseEdges()
        }
    }

    /**
     * Uses the x delta over the width, with the effect placed at the mirrored fraction 1 - y. The
     * sign is kept, so a positive x delta pulls this edge.
     */
    fun pullFromLeft(leftPull: Long): Float {
        val displacementY = Float.fromBits((displacement() and 0xffffffffL).toInt())
        val rawX = (leftPull shr 32).toInt()
        var leftOver = Float.fromBits(rawX) / Float.fromBits((containerSize shr 32).toInt())
        val effect = edgeEffects.getOrCreateLeft()
        val pullDisplacement = 1.0f - displacementY
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= 31) {
            leftOver = EdgeEffectApi31.onPullDistance(effect, leftOver, pullDisplacement)
        } else {
            effect.onPull(leftOver, pullDisplacement)
        }
        val consumed = Float.fromBits((containerSize shr 32).toInt()) * leftOver
        return if ((if (sdk >= 31) EdgeEffectApi31.getDistance(effect) else 0.0f) == 0.0f) {
            consumed
        } else {
            Float.fromBits(rawX)
        }
    }

    suspend fun animateFling(velocity: Velocity, performFling: suspend (Velocity) -> Velocity) {
        // With an empty container, the whole velocity goes straight to the content fling.
        if (SizeUtils.isEmpty(containerSize)) {
            performFling(velocity)
            return
        }

        val velocityX = velocity.x
        val velocityY = velocity.y
        val width = Float.fromBits((containerSize shr 32).toInt())
        val height = Float.fromBits((containerSize and 0xffffffffL).toInt())

        // Stretched edges take their share of the fling before the content does
        val consumedX = if (EdgeEffects.isStretched(edgeEffects.left) && velocityX < 0f) {
            // The right and bottom branches negate both the velocity passed in and the result, so
            // the helper always gets a negative velocity. Example: a stretched right edge with vx
            // = 800 passes -800, and the result is negated back.
            OverscrollUtils.consumeFlingVelocity(edgeEffects.getOrCreateLeft(), velocityX, width, density)
        } else if (EdgeEffects.isStretched(edgeEffects.right) && velocityX > 0f) {
            -OverscrollUtils.consumeFlingVelocity(edgeEffects.getOrCreateRight(), -velocityX, width, density)
        } else {
            0f
        }
        val consumedY = if (EdgeEffects.isStretched(edgeEffects.top) && velocityY < 0f) {
            OverscrollUtils.consumeFlingVelocity(edgeEffects.getOrCreateTop(), velocityY, height, density)
        } else if (EdgeEffects.isStretched(edgeEffects.bottom) && velocityY > 0f) {
            -OverscrollUtils.consumeFlingVelocity(edgeEffects.getOrCreateBottom(), -velocityY, height, density)
        } else {
            0f
        }

        val consumed = Velocity(consumedX, consumedY)
        // A redraw is requested only when some velocity went to the edges.
        if (consumed.packedValue != 0L) {
            invalidate()
        }

        val available = velocity - consumed
        // unconsumed is available minus what performFling returns. Example: available (0, 3000)
        // and a return of (0, 2000) leave (0, 1000), which goes to the top edge.
        val unconsumed = available - performFling(available)
        isFlinging = false

        // Velocity the content did not use is absorbed by the matching edge
        if (unconsumed.x > 0f) {
            val effect = edgeEffects.getOrCreateLeft()
            val absorbed = unconsumed.x.roundToInt()
            // On API 31+ the velocity is always absorbed; on older versions only when the effect
            // has finished.
            if (Build.VERSION.SDK_INT >= 31) {
                effect.onAbsorb(absorbed)
            } else if (effect.isFinished) {
                effect.onAbsorb(absorbed)
            }
        } else if (unconsumed.x < 0f) {
            val effect = edgeEffects.getOrCreateRight()
            // Negating after rounding makes the value positive: -1200.4 rounds to -1200 and
            // becomes 1200.
            val absorbed = -unconsumed.x.roundToInt()
            if (Build.VERSION.SDK_INT >= 31) {
                effect.onAbsorb(absorbed)
            } else if (effect.isFinished) {
                effect.onAbsorb(absorbed)
            }
        }
        if (unconsumed.y > 0f) {
            val effect = edgeEffects.getOrCreateTop()
            val absorbed = unconsumed.y.roundToInt()
            if (Build.VERSION.SDK_INT >= 31) {
                effect.onAbsorb(absorbed)
            } else if (effect.isFinished) {
                effect.onAbsorb(absorbed)
            }
        } else if (unconsumed.y < 0f) {
            val effect = edgeEffects.getOrCreateBottom()
            val absorbed = -unconsumed.y.roundToInt()
            if (Build.VERSION.SDK_INT >= 31) {
                effect.onAbsorb(absorbed)
            } else if (effect.isFinished) {
                effect.onAbsorb(absorbed)
            }
        }
        // Releasing after absorbing ends any remaining pull and redraws while any edge still
        // animates.
        releaseEdges()
    }

    /**
     * Mirrors pullFromBottom on the x axis. The x delta over the width is negated, and the effect
     * is placed at the pointer's y fraction directly.
     */
    fun pullFromRight(rightPull: Long): Float {
        val displacementY = Float.fromBits((displacement() and 0xffffffffL).toInt())
        val rawX = (rightPull shr 32).toInt()
        val pullX = Float.fromBits(rawX) / Float.fromBits((containerSize shr 32).toInt())
        val effect = edgeEffects.getOrCreateRight()
        var leftOver = -pullX
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= 31) {
            leftOver = EdgeEffectApi31.onPullDistance(effect, leftOver, displacementY)
        } else {
            effect.onPull(leftOver, displacementY)
        }
        val consumed = Float.fromBits((containerSize shr 32).toInt()) * -leftOver
        return if ((if (sdk >= 31) EdgeEffectApi31.getDistance(effect) else 0.0f) == 0.0f) {
            consumed
        } else {
            Float.fromBits(rawX)
        }
    }
}
