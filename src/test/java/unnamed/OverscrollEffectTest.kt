/*
 * Exercises OverscrollEffect at density 1 on a 600 by 1000 container, with EdgeEffect running its
 * own code so pull distances and target displacement are real. The tests cover pulls on each edge
 * and when a resize bumps the redraw version. They also cover the share of a fling a stretched
 * edge takes before the content gets the rest, and the centre fallback for the offset.
 */
package unnamed

import android.widget.EdgeEffect
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements

/** Replaces Robolectric's ShadowEdgeEffect, which turns edge effects off, so EdgeEffect runs its own code. */
@Implements(EdgeEffect::class)
class RealEdgeEffect

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealEdgeEffect::class])
class OverscrollEffectTest {
    private fun pack(x: Float, y: Float) = Velocity(x, y).packedValue

    private fun overscroll() =
        OverscrollEffect(RuntimeEnvironment.getApplication(), Density(1f), pack(600f, 1000f), ViewConfiguration())

    private fun displacementOf(effect: EdgeEffect) =
        EdgeEffect::class.java.getDeclaredField("mTargetDisplacement").apply { isAccessible = true }.getFloat(effect)

    @Test
    fun topPullOnMeasuredContainerStretchesTheTopEdge() {
        val overscroll = overscroll()
        overscroll.setSize(pack(600f, 1000f))

        // All 50 px of the pull is consumed, and the stored distance is 50 / 1000 of the height,
        // 0.05.
        assertEquals(50f, overscroll.pullFromTop(pack(0f, 50f)), 0.01f)
        assertEquals(0.05f, EdgeEffectApi31.getDistance(overscroll.edgeEffects.top!!), 0.001f)
    }

    @Test
    fun onlyResizingAMeasuredContainerReleasesTheEdges() {
        val overscroll = overscroll()
        EdgeEffectApi31.onPullDistance(overscroll.edgeEffects.getOrCreateTop(), 0.1f, 0.5f)

        overscroll.setSize(pack(600f, 1000f))
        // Setting the size the container already has leaves the version at 0.
        assertEquals(0, overscroll.redrawState.version)

        overscroll.setSize(pack(300.6f, 500f))
        // 300.6 rounds to 301 in the stored integer size, packed width high and height low, and
        // the change bumps the version to 1.
        assertEquals((301L shl 32) or 500L, overscroll.edgeEffects.size)
        assertEquals(1, overscroll.redrawState.version)
    }

    @Test
    fun stretchedTopEdgeTakesItsShareOfAnUpwardFling() = runBlocking {
        val overscroll = overscroll()
        overscroll.setSize(pack(600f, 1000f))
        overscroll.pullFromTop(pack(0f, 50f))

        var content = Velocity(0L)
        // The content lambda gets the velocity left after the top edge's share and consumes all of
        // it.
        overscroll.animateFling(Velocity(0f, -800f)) { content = it; it }

        // 50px of stretch at density 1 costs the fling about 60 px/s.
        assertEquals(-740f, content.y, 1f)
        assertTrue(overscroll.redrawState.version > 0)
    }

    @Test
    fun bottomAndLeftPullsMirrorTheDisplacement() {
        val overscroll = overscroll()
        overscroll.setSize(pack(600f, 1000f))
        // Offset 150,250 is a quarter of both width and height.
        overscroll.offset = pack(150f, 250f)

        overscroll.pullFromTop(pack(0f, 10f))
        overscroll.pullFromBottom(pack(0f, -10f))
        overscroll.pullFromLeft(pack(10f, 0f))
        overscroll.pullFromRight(pack(-10f, 0f))

        with(overscroll.edgeEffects) {
            // Top and right take the quarter as given, while bottom and left receive its mirror, 1
            // − 0.25 = 0.75.
            assertEquals(0.25f, displacementOf(top!!), 0.001f)
            assertEquals(0.75f, displacementOf(bottom!!), 0.001f)
            assertEquals(0.75f, displacementOf(left!!), 0.001f)
            assertEquals(0.25f, displacementOf(right!!), 0.001f)
        }
    }

    @Test
    fun unspecifiedOffsetFallsBackToTheCentre() {
        val overscroll = overscroll()
        overscroll.setSize(pack(600f, 1000f))
        assertEquals(pack(0.5f, 0.5f), overscroll.displacement())

        // An offset built from these raw bits is treated like the default and also yields the
        // centre.
        overscroll.offset = pack(Float.fromBits(-0x400000), Float.fromBits(-0x400000))
        assertEquals(pack(0.5f, 0.5f), overscroll.displacement())
    }

    @Test
    fun unmeasuredContainerHandsTheWholeFlingToTheContent() = runBlocking {
        val overscroll = overscroll()

        var content = Velocity(0L)
        // Without setSize the effect has no measured size, so the content gets the full −800 even
        // though it consumes none of it.
        overscroll.animateFling(Velocity(0f, -800f)) { content = it; Velocity(0L) }

        assertEquals(-800f, content.y, 0f)
        // No bottom edge is ever created for the upward fling.
        assertNull(overscroll.edgeEffects.bottom)
    }
}
