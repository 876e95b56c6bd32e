/*
 * Runs suspend lambdas directly on kotlinx.coroutines internals, which the file-wide suppression
 * makes reachable. startCoroutine calls a receiver lambda at once and reports a synchronous result
 * or exception through the completion itself. executeSuspend runs a lambda against a
 * ScopeCoroutine and turns the outcome into what a suspend function returns: the suspension
 * marker, the unboxed result, or a thrown cause.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

object CoroutineUtils {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <R, T> startCoroutine(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
        val actualCompletion = probeCoroutineCreated(completion)
        val value = try {
            val context = completion.context
            // The thread-context elements of the completion's context are in place only for the
            // synchronous part of the call, and the finally block restores them even when the
            // lambda throws.
            val contextValues = updateThreadContext(context, null)
            try {
                (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, actualCompletion)
            } finally {
                restoreThreadContext(context, contextValues)
            }
        } catch (e: Throwable) {
            actualCompletion.resumeWith(Result.failure(e))
            return
        }
        if (value !== COROUTINE_SUSPENDED) {
            actualCompletion.resumeWith(Result.success(value as T))
        }
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    internal fun <T, R> executeSuspend(
        continuation: ScopeCoroutine<T>,
        receiver: R,
        block: suspend R.() -> T
    ): Any? {
        val result = try {
            (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, continuation)
        } catch (e: Throwable) {
            CompletedExceptionally(e)
        }
        if (result === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }
        // makeCompletingOnce gives the job the plain result or the CompletedExceptionally wrapper
        // built by the catch above, and returns a waiting marker while children still run.
        val state = continuation.makeCompletingOnce(result)
        // Completion still waits for child jobs
        if (state === COMPLETING_WAITING_CHILDREN) {
            return COROUTINE_SUSPENDED
        }
        if (state is CompletedExceptionally) {
            throw state.cause
        }
        return state.unboxState()
    }
}
