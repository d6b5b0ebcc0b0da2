/*
 * Runs one resumable coroutine body that serves four tasks, picked by branch when the object is
 * built. invoke uses create to make a fresh copy bound to the CoroutineScope it receives, then
 * starts that copy's invokeSuspend. Each time the body suspends, it stores its live locals in
 * scope, input, iterator and saved and moves label forward, and a resume reads them back. Branch 0
 * drains an EventChannel and launches a HandleValueLambda for each element. Branches 1 and 2 take
 * ownership of a mutex and run a SuspendBlock while holding its SuspendLock. Branch 3 fetches a
 * list on Dispatchers.IO, hands it to a ServiceContainer, then closes the database and finishes
 * the PendingResult.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import java.util.Objects
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Suspend lambda with four variants selected by [branch]:
 * 0 launches a handler with the latest value for each element received from a channel,
 * 1 and 2 run a block while owning a priority mutex,
 * 3 fetches a list for a key in the background, shows it and finishes the broadcast.
 */
class PageLoadCoroutine private constructor(
    val branch: Int,
    var scope: Any?,
    var input: Any?,
    val argA: Any?,
    val argB: Any?,
    completion: Continuation<Any?>?,
) : SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * Resume point: 0 before the first run and 1 after the first suspension; branches 1 and 2 also
     * use 2 once the block has started. Any other value reaches error in invokeSuspend.
     */
    var label = 0
    /**
     * Spill slot whose type depends on branch: ChannelCursor in 0, SuspendLock in 1 and 2,
     * DictionaryDatabase in 3.
     */
    var iterator: Any? = null
    /**
     * Spill slot holding the scope in branch 0, the block and then the mutex in branches 1 and 2,
     * and the ServiceContainer in branch 3.
     */
    var saved: Any? = null

    // 0: forwards channel elements to the handler
    constructor(channel: EventChannel, handler: EventHandler, stateA: StateHolder, stateB: StateHolder, completion: Continuation<Any?>?) : this(0, channel, handler, stateA, stateB, completion)

    // 3: fetches and shows a list while a broadcast is pending
    constructor(context: Context, word: String, pendingResult: BroadcastReceiver.PendingResult, completion: Continuation<Any?>?) : this(3, null, context, word, pendingResult, completion)

    // 1 and 2: runs the block as the owner of the mutex
    constructor(mutex: Any?, block: SuspendBlock, completion: Continuation<Any?>?, branch: Int) : this(branch, null, null, mutex, block, completion)

    /**
     * All four arms do the same thing: they build a copy through create with the casted scope and
     * completion, then start it with Unit so it takes the label 0 path.
     */
    override fun invoke(value: Any?, continuation: Any?): Any? {
        val launchScope = value as CoroutineScope?
        val completion = continuation as Continuation<Any?>?
        return when (branch) {
            0 -> (create(completion, launchScope) as PageLoadCoroutine).invokeSuspend(Unit)
            1 -> (create(completion, launchScope) as PageLoadCoroutine).invokeSuspend(Unit)
            2 -> (create(completion, launchScope) as PageLoadCoroutine).invokeSuspend(Unit)
            else -> (create(completion, launchScope) as PageLoadCoroutine).invokeSuspend(Unit)
        }
    }

    /**
     * Each copy is rebuilt through the matching secondary constructor, so it starts at label 0
     * with empty spill slots. Branch 0 keeps the scope in saved and branches 1 and 2 keep it in
     * input. Branch 3 drops it because its body never reads a scope.
     */
    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?>? {
        return when (branch) {
            0 -> {
                val copy = PageLoadCoroutine(scope as EventChannel, input as EventHandler, argA as StateHolder, argB as StateHolder, completion)
                copy.saved = value
                copy
            }
            1 -> {
                // Branch 1 needs argA to be a PriorityMutex and branch 2 needs a
                // SimplePriorityMutex; any other type throws ClassCastException here, before the
                // body runs.
                val copy = PageLoadCoroutine(argA as PriorityMutex, argB as SuspendBlock, completion, 1)
                copy.input = value
                copy
            }
            2 -> {
                val copy = PageLoadCoroutine(argA as SimplePriorityMutex, argB as SuspendBlock, completion, 2)
                copy.input = value
                copy
            }
            else -> PageLoadCoroutine(input as Context, argA as String, argB as BroadcastReceiver.PendingResult, completion)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended: Any? = COROUTINE_SUSPENDED
        when (branch) {
            0 -> {
                val channel = scope as EventChannel
                val cursor: ChannelCursor
                val launchScope: CoroutineScope?
                var hasNextResult: Any? = null
                var resumed: Boolean
                var outcome: Any? = Unit
                // A resume at label 1 comes from hasNext, so result holds its Boolean answer and
                // resumed is set to consume it before asking again.
                if (label != 0) {
                    if (label != 1) {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    cursor = iterator as ChannelCursor
                    launchScope = saved as CoroutineScope?
                    ResultChecks.throwOnFailure(result)
                    hasNextResult = result
                    resumed = true
                } else {
                    ResultChecks.throwOnFailure(result)
                    launchScope = saved as CoroutineScope?
                    cursor = channel.iterator()
                    resumed = false
                }
                // The loop alternates between asking hasNext and, on true, taking an element and
                // launching a handler for it. A false answer breaks out, and outcome stays Unit as
                // the return value.
                while (true) {
                    if (resumed) {
                        if (hasNextResult as Boolean) {
                            val element = cursor.next()
                            // prefer the most recent value still waiting in the channel
                            var latest = channel.tryPoll()
                            if (latest is FailedResult) {
                                latest = null
                            }
                            val value = latest ?: element
                            // Each value gets its own job in launchScope, so the handlers run
                            // alongside this loop and the loop never waits for them.
                            CoroutineBuilders.launch(launchScope, null, HandleValueLambda(value, input as EventHandler, argA as StateHolder, argB as StateHolder, null, 1), 3)
                            resumed = false
                            continue
                        }
                        break
                    }
                    // The state is stored and label is set to 1 before hasNext, because hasNext
                    // may suspend and later resume this object.
                    saved = launchScope
                    iterator = cursor
                    label = 1
                    hasNextResult = cursor.hasNext(this)
                    // On suspension the Boolean arrives later as result through the label 1 path
                    // above.
                    if (hasNextResult === suspended) {
                        outcome = suspended
                        break
                    }
                    resumed = true
                }
                return outcome
            }
            1 -> {
                // guard starts as argA, but it is reloaded from scope at label 1 and from saved at
                // label 2, because the slot layout changes once the block starts.
                var guard = argA as PriorityMutex
                val lock: SuspendLock
                val mutator: PriorityMutator
                var blockResult: Any? = null
                var failure: Throwable? = null
                // Label 2 means the block suspended and has now completed. Its value or exception
                // arrives in result, and an exception is held in failure so the cleanup below
                // still runs.
                if (label == 2) {
                    guard = saved as PriorityMutex
                    lock = iterator as SuspendLock
                    mutator = input as PriorityMutator
                    try {
                        ResultChecks.throwOnFailure(result)
                        blockResult = result
                    } catch (e: Throwable) {
                        failure = e
                    }
                } else {
                    val block: SuspendBlock
                    if (label == 1) {
                        guard = scope as PriorityMutex
                        block = saved as SuspendBlock
                        lock = iterator as SuspendLock
                        mutator = input as PriorityMutator
                        ResultChecks.throwOnFailure(result)
                    } else if (label == 0) {
                        ResultChecks.throwOnFailure(result)
                        val launchScope = input as CoroutineScope
                        // The Job comes from the scope's context; the !! throws
                        // NullPointerException when the context has none, before claim or locking.
                        val element = launchScope.coroutineContext.get(Job)
                        mutator = PriorityMutator(MutationPriority.Default, element!!)
                        guard.claim(mutator)
                        lock = guard.lock
                        block = argB as SuspendBlock
                        input = mutator
                        iterator = lock
                        saved = block
                        scope = guard
                        label = 1
                        // If acquire suspends, the resume takes the label 1 path with the lock
                        // already held.
                        if (lock.acquire(this) === suspended) {
                            return suspended
                        }
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // guard moves from scope to saved and label becomes 2 before the block runs,
                    // so a block that suspends resumes in the finishing path.
                    try {
                        input = mutator
                        iterator = lock
                        saved = guard
                        scope = null
                        label = 2
                        blockResult = block.invoke(this)
                    } catch (e: Throwable) {
                        failure = e
                    }
                    // A block that throws at once is kept in failure rather than rethrown here, so
                    // ownership is still cleared and the lock released.
                    if (failure == null && blockResult === suspended) {
                        return suspended
                    }
                }
                // The order is: clear the mutator, rethrow any failure, and in finally release the
                // lock, so the lock is released whether or not the block failed.
                try {
                    // clear the current mutator if it is still this one
                    val current = guard.currentMutator
                    // The compareAndSet is retried only while the slot still holds this mutator.
                    // The loop stops once the slot is cleared or another mutator has replaced it,
                    // so a newer owner is left in place.
                    while (!current.compareAndSet(mutator, null) && current.get() === mutator) {
                    }
                    if (failure != null) {
                        throw failure
                    }
                } finally {
                    lock.release(null)
                }
                return blockResult
            }
            2 -> {
                var guard = argA as SimplePriorityMutex
                val lock: SuspendLock
                val owner: MutationOwner
                var blockResult: Any? = null
                var failure: Throwable? = null
                if (label == 2) {
                    guard = saved as SimplePriorityMutex
                    lock = iterator as SuspendLock
                    owner = input as MutationOwner
                    try {
                        ResultChecks.throwOnFailure(result)
                        blockResult = result
                    } catch (e: Throwable) {
                        failure = e
                    }
                } else {
                    val block: SuspendBlock
                    if (label == 0) {
                        ResultChecks.throwOnFailure(result)
                        val launchScope = input as CoroutineScope
                        val element = launchScope.coroutineContext.get(Job)
                        // Ownership is tied to the scope's Job; the !! throws when the context has
                        // no Job.
                        owner = MutationOwner(element!!)
                        val current = guard.currentOwner
                        // take over ownership, interrupting the previous owner
                        acquire@ while (true) {
                            val previous = current.get()
                            if (previous != null) {
                                val priority = MutationPriority.Default
                                if (priority.compareTo(priority) < 0) {
                                    throw CancellationException("Current mutation had a higher priority")
                                }
                            }
                            do {
                                if (current.compareAndSet(previous, owner)) {
                                    if (previous != null) {
                                        previous.job.cancel(InterruptedMutationException("Mutation interrupted", 1))
                                    }
                                    break@acquire
                                }
                            } while (current.get() === previous)
                        }
                        lock = guard.lock
                        block = argB as SuspendBlock
                        input = owner
                        iterator = lock
                        saved = block
                        scope = guard
                        label = 1
                        // If acquire suspends, the resume takes the label 1 path, which reloads
                        // guard, block, lock and owner.
                        if (lock.acquire(this) === suspended) {
                            return suspended
                        }
                    } else if (label == 1) {
                        guard = scope as SimplePriorityMutex
                        block = saved as SuspendBlock
                        lock = iterator as SuspendLock
                        owner = input as MutationOwner
                        ResultChecks.throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // As in branch 1, guard moves to saved and label becomes 2 before the block
                    // runs, so a suspended block resumes in the finishing path.
                    try {
                        input = owner
                        iterator = lock
                        saved = guard
                        scope = null
                        label = 2
                        blockResult = block.invoke(this)
                    } catch (e: Throwable) {
                        failure = e
                    }
                    if (failure == null && blockResult === suspended) {
                        return suspended
                    }
                }
                // Cleanup follows the same order as branch 1: clear ownership, rethrow any
                // failure, then release the lock in finally.
                try {
                    // clear the current owner if it is still this one
                    val current = guard.currentOwner
                    // Only this owner is removed. If another owner has already taken the slot, the
                    // loop stops without clearing it.
                    while (!current.compareAndSet(owner, null) && current.get() === owner) {
                    }
                    if (failure != null) {
                        throw failure
                    }
                } finally {
                    lock.release(null)
                }
                return blockResult
            }
            else -> {
                // Once the database exists, every exit through label 0 or 1 closes it and finishes
                // pendingResult, on success and on each caught failure.
                val pendingResult = argB as BroadcastReceiver.PendingResult
                val context = input as Context
                val key: String
                val store: ServiceContainer
                val source: DictionaryDatabase
                val fetched: Any?
                if (label != 0) {
                    if (label != 1) {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // The resume after withContext reloads key, store and source from scope, saved
                    // and iterator.
                    key = scope as String
                    store = saved as ServiceContainer
                    source = iterator as DictionaryDatabase
                    try {
                        ResultChecks.throwOnFailure(result)
                        fetched = result
                    } catch (e: Throwable) {
                        source.close()
                        pendingResult.finish()
                        throw e
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    // The database is opened before the try. If applicationContext is null,
                    // requireNonNull throws while there is still nothing to close and the
                    // broadcast is not finished.
                    source = DictionaryDatabase(Objects.requireNonNull(context.applicationContext))
                    try {
                        store = ServiceContainer(Objects.requireNonNull(context.applicationContext), 10)
                        key = argA as String
                        iterator = source
                        saved = store
                        scope = key
                        label = 1
                        // FetchListLambda runs with source and key on the IO dispatcher. If
                        // withContext suspends, the list arrives later as result at label 1.
                        fetched = CoroutineBuilders.withContext(Dispatchers.IO, FetchListLambda(source, key, null), this)
                        if (fetched === suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        source.close()
                        pendingResult.finish()
                        throw e
                    }
                }
                try {
                    // The fetched value must be a List; a cast failure or an error in
                    // notifyResults is caught, and the database and broadcast are cleaned up
                    // before rethrowing.
                    store.notifyResults(key, fetched as List<*>)
                } catch (e: Throwable) {
                    source.close()
                    pendingResult.finish()
                    throw e
                }
                // On success the database is closed and the broadcast finished only after
                // notifyResults returns.
                source.close()
                pendingResult.finish()
                return Unit
            }
        }
    }
}
