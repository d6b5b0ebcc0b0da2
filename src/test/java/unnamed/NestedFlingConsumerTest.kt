/*
 * A stub FlingBehavior records the velocity it receives and always reports 30 on y as left over,
 * so each test can read consumption straight from consumeFling's result.
 */
package unnamed

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class NestedFlingConsumerTest {
    private class Delegate(override val isFlinging: Boolean) : FlingBehavior {
        var flung: Velocity? = null

        override suspend fun performFling(initialVelocity: Velocity): Velocity {
            flung = initialVelocity
            return Velocity(0f, 30f)
        }
    }

    private val available = Velocity(0f, 100f)

    @Test
    fun enabledConsumerReportsWhatTheFlingUsed() = runBlocking {
        val delegate = Delegate(isFlinging = false)

        // Consumed is available minus leftover: 100 − 30 = 70 on y.
        val consumed = NestedFlingConsumer(delegate, true).consumeFling(Velocity(0L), available)

        assertEquals(available, delegate.flung)
        assertEquals(70f, consumed.y, 0f)
    }

    @Test
    fun disabledConsumerConsumesNothing() = runBlocking {
        val delegate = Delegate(isFlinging = false)

        // When disabled, the consumer returns zero consumption and never calls the delegate.
        assertEquals(Velocity(0L), NestedFlingConsumer(delegate, false).consumeFling(Velocity(0L), available))
        assertEquals(null, delegate.flung)
    }

    @Test
    fun delegateAlreadyFlingingCountsTheWholeVelocityAsConsumed() = runBlocking {
        val delegate = Delegate(isFlinging = true)

        // A fling already running takes the whole 100 as consumed without a second performFling
        // call.
        assertEquals(available, NestedFlingConsumer(delegate, true).consumeFling(Velocity(0L), available))
        assertEquals(null, delegate.flung)
    }
}
