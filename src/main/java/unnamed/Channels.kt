/*
 * Adapts kotlinx channels to callers that pass continuations explicitly and check for the
 * COROUTINE_SUSPENDED marker. ChannelCursor.hasNext either answers at once or returns the marker
 * and later resumes the given continuation, and next must follow a true hasNext. tryPoll turns an
 * empty or closed channel into a FailedResult instead of throwing. HandleValueLambda is the
 * per-element step: invoke builds a copy bound to the caller's continuation and runs its body
 * once.
 */
package unnamed

import kotlinx.coroutines.channels.ChannelIterator
import kotlinx.coroutines.channels.ReceiveChannel
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** A kotlinx channel of events, read by PageLoadCoroutine's branch 0. */
class EventChannel(private val channel: ReceiveChannel<Any?>) {
    /** A cursor over the channel's elements. */
    fun iterator(): ChannelCursor = ChannelCursor(channel.iterator())

    /** The next waiting element, or a [FailedResult] when none is waiting or the channel is closed. */
    fun tryPoll(): Any? = channel.tryReceive().let { if (it.isSuccess) it.getOrNull() else FailedResult(it.exceptionOrNull()) }
}

/** A channel iterator whose suspending hasNext takes an explicit continuation. */
class ChannelCursor(private val iterator: ChannelIterator<Any?>) {
    /** Whether an element follows, or the marker; [continuation] then receives the answer. */
    fun hasNext(continuation: Continuation<Any?>): Any? =
        suspend { iterator.hasNext() }.startCoroutineUninterceptedOrReturn(continuation)

    /** The element that hasNext found. */
    fun next(): Any? = iterator.next()
}

/** The caller's handler of channel values. */
fun interface EventHandler {
    /** Receives [value] with the two holders. */
    fun handle(value: Any?, stateA: StateHolder, stateB: StateHolder)
}

/**
 * Suspend lambda, launched per channel element, that hands [value] and the two holders to
 * [handler]. [id] is its id in its lambda group, where 1 is the only one.
 */
class HandleValueLambda(
    private val value: Any?,
    private val handler: EventHandler,
    private val stateA: StateHolder,
    private val stateB: StateHolder,
    completion: Continuation<Any?>?,
    private val id: Int,
) : SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * Function2 erases the continuation's type, so it is cast back here and becomes the new copy's
     * completion.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?, continuation: Any?): Any? =
        (create(continuation as Continuation<Any?>?, value) as HandleValueLambda).invokeSuspend(Unit)

    /**
     * Copies every captured field, so this instance stays a reusable template for each launch.
     */
    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?>? =
        HandleValueLambda(this.value, handler, stateA, stateB, completion, id)

    /**
     * Never suspends: the handler runs synchronously and Unit is returned, so resumeWith completes
     * at once. A failed resume is rethrown before the handler runs.
     */
    override fun invokeSuspend(result: Any?): Any? {
        ResultChecks.throwOnFailure(result)
        handler.handle(value, stateA, stateB)
        return Unit
    }
}
