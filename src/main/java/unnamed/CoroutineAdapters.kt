/*
 * Lets hand-written state-machine lambdas run under kotlinx coroutines. A SuspendLambdaBase
 * subclass is first built as a template with no completion. CoroutineBuilders.launch or
 * withContext starts it through start, which calls invoke with the scope and the coroutine's
 * continuation. invoke then makes a bound copy with create and runs invokeSuspend. If the body
 * returns COROUTINE_SUSPENDED, a later resumeWith reruns invokeSuspend and finally passes its
 * value or exception to the completion. FetchListLambda is such a lambda that reads dictionary
 * entries in one step.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Base of a hand-written suspend lambda, built with a null completion when it is only to be
 * started later: resuming it runs [invokeSuspend] and, unless that suspends again, resumes
 * [completion] with its value or failure.
 */
abstract class SuspendLambdaBase(val arity: Int, private val completion: Continuation<Any?>?) : Continuation<Any?> {
    /**
     * Only a bound copy has a completion, so reading the context of a template throws
     * NullPointerException.
     */
    override val context: CoroutineContext
        get() = completion!!.context

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            // A failed resume becomes a FailedResult value, so invokeSuspend can rethrow it
            // through ResultChecks at the right point of its body.
            val value = invokeSuspend(result.fold({ it }, { FailedResult(it) }))
            // The body has suspended again, so the next resumeWith continues it and the completion
            // must not be resumed yet.
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            // Exceptions from the body, including rethrown failures, go to the completion as a
            // failure instead of escaping resumeWith.
            Result.failure(e)
        }
        completion!!.resumeWith(outcome)
    }

    /** Runs the body from its current label; a failure to resume with arrives as a [FailedResult]. */
    abstract fun invokeSuspend(result: Any?): Any?

    /** Returns a fresh copy that starts with [value] and completes into [completion]. */
    abstract fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?>?
}

/** A failure carried as a value: a resumed exception, or a poll that found nothing (no exception). */
class FailedResult(@JvmField val exception: Throwable?)

/** Checks of resumed results. */
object ResultChecks {
    /** Throws the exception of a [FailedResult]; any other result passes. */
    fun throwOnFailure(result: Any?) {
        // Rethrows the exception that SuspendLambdaBase.resumeWith packed. Plain values, including
        // Unit, pass through.
        if (result is FailedResult) throw result.exception!!
    }
}

/** kotlinx's coroutine builders for hand-written lambdas. */
object CoroutineBuilders {
    /**
     * Launches [block] in [scope], started with the new coroutine's scope, and returns its job.
     * Bit 1 of [mask] means [context] was left to its default.
     */
    fun launch(scope: CoroutineScope?, context: CoroutineContext?, block: Function2<Any?, Any?, Any?>, mask: Int): Job =
        scope!!.launch(if ((mask and 1) != 0) EmptyCoroutineContext else context!!) { start(block, this) }

    /** Runs [block] in [context]: returns its result, or the marker and later resumes [continuation]. */
    @Suppress("UNCHECKED_CAST")
    fun withContext(context: CoroutineContext, block: Function2<Any?, Any?, Any?>, continuation: Any?): Any? =
        suspend { kotlinx.coroutines.withContext(context) { start(block, this) } }
            .startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)

    /**
     * Passes the coroutine's own continuation as the block's second argument. A returned value
     * becomes the result at once, while the marker means the block resumes that continuation
     * later.
     */
    private suspend fun start(block: Function2<Any?, Any?, Any?>, value: Any?): Any? =
        suspendCoroutineUninterceptedOrReturn { block.invoke(value, it) }
}

/** Suspend lambda that returns [source]'s entries for [key]. */
class FetchListLambda(
    private val source: DictionaryDatabase,
    private val key: String,
    completion: Continuation<Any?>?,
) : SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * The untyped continuation is cast back here and becomes the fresh copy's completion.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?, continuation: Any?): Any? =
        (create(continuation as Continuation<Any?>?, value) as FetchListLambda).invokeSuspend(Unit)

    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?>? =
        FetchListLambda(source, key, completion)

    /**
     * Never suspends: the blocking query runs on whatever thread the chosen dispatcher gives this
     * step.
     */
    override fun invokeSuspend(result: Any?): Any? {
        ResultChecks.throwOnFailure(result)
        return source.lookup(key)
    }
}
