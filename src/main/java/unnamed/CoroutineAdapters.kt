package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** A continuation of any value; null where a lambda is built only to be started later. */
typealias ContinuationHandle = Continuation<Any?>?

/** kotlinx's Job. */
typealias WorkJob = Job

/**
 * Base of a hand-written suspend lambda: resuming it runs [invokeSuspend] and, unless that
 * suspends again, resumes [completion] with its value or failure.
 */
abstract class SuspendLambdaBase(val arity: Int, private val completion: ContinuationHandle) : Continuation<Any?> {
    override val context: CoroutineContext
        get() = completion!!.context

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            val value = invokeSuspend(result.fold({ it }, { FailedResult(it) }))
            if (value === SuspendMarker.COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        completion!!.resumeWith(outcome)
    }

    /** Runs the body from its current label; a failure to resume with arrives as a [FailedResult]. */
    abstract fun invokeSuspend(result: Any?): Any?

    /** Returns a fresh copy that starts with [value] and completes into [completion]. */
    abstract fun create(completion: ContinuationHandle, value: Any?): ContinuationHandle
}

/** The start of a lambda: runs a fresh copy with [value] and returns its result or the marker. */
interface BinaryFunction {
    fun invoke(value: Any?, continuation: Any?): Any?
}

/** Kotlin's Unit. */
object UnitValue {
    @JvmField val INSTANCE: Unit = Unit
}

/** Kotlin's own suspension marker, the one kotlinx returns. */
object SuspendMarker {
    @JvmField val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}

/** A failure carried as a value: a resumed exception, or a poll that found nothing (no exception). */
class FailedResult(@JvmField val exception: Throwable?)

/** Checks of resumed results. */
object ResultChecks {
    /** Throws the exception of a [FailedResult]; any other result passes. */
    fun throwOnFailure(result: Any?) {
        if (result is FailedResult) throw result.exception!!
    }
}

/** Error helpers. */
object Errors {
    /** Throws IllegalStateException with [message]. */
    fun illegalState(message: String): Nothing = throw IllegalStateException(message)
}

/** A coroutine scope handed to a lambda as its value. */
class LaunchScope(scope: CoroutineScope) : CoroutineScope by scope {
    /** The scope's CoroutineContext. */
    fun context(): CoroutineContext = coroutineContext
}

/** Keys of CoroutineContext elements. */
object ContextKeys {
    /** The Job key. */
    @JvmField val JOB: CoroutineContext.Key<Job> = Job
}

/** kotlinx's coroutine builders for hand-written lambdas. */
object CoroutineBuilders {
    /**
     * Launches [block] in [scope], started with the new coroutine's scope, and returns its job.
     * Bit 1 of [mask] means [context] was left to its default.
     */
    fun launch(scope: LaunchScope?, context: CoroutineContext?, block: BinaryFunction, mask: Int): WorkJob =
        scope!!.launch(if ((mask and 1) != 0) EmptyCoroutineContext else context!!) { start(block, LaunchScope(this)) }

    /** Runs [block] in [context]: returns its result, or the marker and later resumes [continuation]. */
    @Suppress("UNCHECKED_CAST")
    fun withContext(context: CoroutineContext, block: BinaryFunction, continuation: Any?): Any? =
        suspend { kotlinx.coroutines.withContext(context) { start(block, LaunchScope(this)) } }
            .startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)

    private suspend fun start(block: BinaryFunction, value: Any?): Any? =
        suspendCoroutineUninterceptedOrReturn { block.invoke(value, it) }
}

/** kotlinx's IO dispatcher. */
object BackgroundDispatchers {
    @JvmField val IO: CoroutineDispatcher = Dispatchers.IO
}

/** kotlinx's default dispatcher. */
object DispatcherHolder {
    @JvmField val DEFAULT_DISPATCHER: CoroutineDispatcher = Dispatchers.Default
}

/** Suspend lambda that returns [source]'s entries for [key]. */
class FetchListLambda(
    private val source: DictionaryDatabase,
    private val key: String,
    completion: ContinuationHandle,
) : SuspendLambdaBase(2, completion), BinaryFunction {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?, continuation: Any?): Any? =
        (create(continuation as ContinuationHandle, value) as FetchListLambda).invokeSuspend(UnitValue.INSTANCE)

    override fun create(completion: ContinuationHandle, value: Any?): ContinuationHandle =
        FetchListLambda(source, key, completion)

    override fun invokeSuspend(result: Any?): Any? {
        ResultChecks.throwOnFailure(result)
        return source.lookup(key)
    }
}
