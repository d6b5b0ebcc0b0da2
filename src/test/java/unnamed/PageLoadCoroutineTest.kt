/*
 * Drives PageLoadCoroutine through CoroutineBuilders.launch inside runBlocking, covering its
 * channel branch and the branches that run a block under a mutex. block adapts a suspend lambda to
 * SuspendBlock by starting it on the caller's continuation. interrupt runs the same mutex scenario
 * for both mutex types. Each test has a ten-second timeout, so a missed release or resume fails
 * instead of hanging.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

class PageLoadCoroutineTest {
    /**
     * startCoroutineUninterceptedOrReturn runs body at once and returns either its result or the
     * suspension marker.
     */
    private fun block(body: suspend () -> Any?) = SuspendBlock { body.startCoroutineUninterceptedOrReturn(it) }

    private fun CoroutineScope.start(coroutine: PageLoadCoroutine) =
        CoroutineBuilders.launch(this, null, coroutine, 3)

    @Test(timeout = 10_000)
    fun branch0HandsTheHandlerTheLatestValueUntilTheChannelCloses() = runBlocking {
        val channel = Channel<Any?>(Channel.UNLIMITED)
        val stateA = StateHolder(4)
        val stateB = StateHolder(4)
        val seen = mutableListOf<Any?>()
        val handler = EventHandler { value, a, b ->
            assertSame(stateA, a)
            assertSame(stateB, b)
            seen += value
        }
        val job = start(PageLoadCoroutine(EventChannel(channel), handler, stateA, stateB, null))
        listOf(1, 2, 3).forEach { channel.send(it) }
        // The loop takes 1 with 2 waiting (so hands on 2), then 3, then suspends in hasNext.
        yield()
        channel.send(4)
        channel.close()
        job.join()
        assertEquals(listOf(2, 3, 4), seen)
        // Closing the channel ends the loop normally, not by cancellation.
        assertFalse(job.isCancelled)
    }

    /** Runs a second block while a first one waits inside [mutex]; returns why the first stopped. */
    private fun interrupt(mutex: Any, branch: Int, lock: SuspendLock): Throwable = runBlocking {
        val first = start(PageLoadCoroutine(mutex, block { awaitCancellation() }, null, branch))
        var stopped: Throwable? = null
        first.invokeOnCompletion { stopped = it }
        // Lets the first block enter the mutex and suspend in awaitCancellation.
        yield()
        assertTrue(lock.mutex.isLocked)
        var ran = false
        val second = start(PageLoadCoroutine(mutex, block { yield(); ran = true }, null, branch))
        second.join()
        assertTrue(ran)
        assertTrue(first.isCancelled)
        assertFalse(second.isCancelled)
        assertFalse(lock.mutex.isLocked)
        // The first job's completion cause, which is null only on normal completion; !! turns that
        // case into a failure.
        stopped!!
    }

    @Test(timeout = 10_000)
    fun branch1InterruptsTheMutatorInsideTheMutex() {
        val mutex = PriorityMutex()
        // The cancelled owner's cause is InterruptedMutationException, and the mutex keeps no
        // current mutator afterwards.
        assertTrue(interrupt(mutex, 1, mutex.lock) is InterruptedMutationException)
        assertNull(mutex.currentMutator.get())
    }

    @Test(timeout = 10_000)
    fun branch2InterruptsTheOwnerWithInterruptedMutationException() {
        val mutex = SimplePriorityMutex()
        assertTrue(interrupt(mutex, 2, mutex.lock) is InterruptedMutationException)
        assertNull(mutex.currentOwner.get())
    }

    @Test(timeout = 10_000)
    fun blockFailureReachesTheCallerAndReleasesTheLock() {
        val mutex = PriorityMutex()
        val failure = assertThrows(IllegalStateException::class.java) {
            // The block yields before throwing, so it fails inside the mutex, and the lock must
            // still end up free.
            runBlocking { start(PageLoadCoroutine(mutex, block { yield(); throw IllegalStateException("boom") }, null, 1)) }
        }
        assertEquals("boom", failure.message)
        assertFalse(mutex.lock.mutex.isLocked)
        assertNull(mutex.currentMutator.get())
    }
}
