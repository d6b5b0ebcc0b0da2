/*
 * Provides mutexes whose current owner can be displaced. SuspendLock drives a kotlinx Mutex with
 * explicit continuations and returns the suspension marker while the lock is busy. PriorityMutex
 * keeps its current mutator in an AtomicReference. claim swaps the new mutator in and cancels the
 * previous one's job. SimplePriorityMutex holds the same two parts for owners without a priority.
 */
package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** The caller's suspending block: returns its result, or the marker and later resumes [continuation]. */
fun interface SuspendBlock {
    fun invoke(continuation: Continuation<Any?>): Any?
}

/** A kotlinx [mutex] driven with explicit continuations. */
class SuspendLock(val mutex: Mutex) {
    /** Locks: Unit when locked at once, else the marker, and [continuation] is resumed once locked. */
    fun acquire(continuation: Continuation<Any?>): Any? =
        suspend { mutex.lock() }.startCoroutineUninterceptedOrReturn(continuation)

    /** Unlocks the mutex held by [owner] (null for none). */
    fun release(owner: Any?) = mutex.unlock(owner)
}

/** A mutation's priority: a new mutation interrupts a running one of no higher priority. */
enum class MutationPriority { Default }

/** The owner of a [PriorityMutex]: its priority and the job that runs it. */
class PriorityMutator(val priority: MutationPriority, val job: Job)

/** A mutex whose owner is interrupted by a new mutator of at least its priority. */
class PriorityMutex {
    val lock = SuspendLock(Mutex())
    val currentMutator = AtomicReference<PriorityMutator?>(null)

    /**
     * Makes [mutator] the current one and cancels the previous mutator's job, or throws
     * CancellationException when the previous one has a higher priority.
     */
    fun claim(mutator: PriorityMutator) {
        while (true) {
            val previous = currentMutator.get()
            // Priorities compare by enum ordinal. With only Default, two mutators are always
            // equal, so this never throws and each claim interrupts the one before.
            if (previous != null && mutator.priority < previous.priority) {
                throw CancellationException("Current mutation had a higher priority")
            }
            // compareAndSet fails if another claim replaced the mutator after the get, and the
            // loop then rereads it and checks the priority again.
            if (currentMutator.compareAndSet(previous, mutator)) {
                // Cancellation follows a successful swap only, so a racer that loses never cancels
                // a job.
                previous?.job?.cancel(InterruptedMutationException("Mutation interrupted", 1))
                return
            }
        }
    }
}

/** The owner of a [SimplePriorityMutex]: the job that runs the mutation. */
class MutationOwner(val job: Job)

/** A mutex whose owner is interrupted by each new owner. */
class SimplePriorityMutex {
    val lock = SuspendLock(Mutex())
    val currentOwner = AtomicReference<MutationOwner?>(null)
}

/** Cancels the job of an interrupted mutation; [kind] is 1 when a new owner took over. */
class InterruptedMutationException(message: String, val kind: Int) : CancellationException(message)
