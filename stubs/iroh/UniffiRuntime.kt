// Stand-in for the missing half of iroh's generated Kotlin binding (package computer.iroh): the
// runtime the generated files call (buffers, call status, handles, async calls, callback plumbing),
// written from those callers. Wire format (big-endian) as stubs/iroh-native/iroh_ffi.c reads it.
package computer.iroh

import com.sun.jna.Callback
import com.sun.jna.Pointer
import com.sun.jna.Structure
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.resume

/** The native library to load: the path in the system property iroh.ffi.library, else the plain name. */
internal fun findLibraryName(componentName: String): String =
    System.getProperty("iroh.ffi.library") ?: componentName

@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    @JvmField var capacity: Long = 0
    @JvmField var len: Long = 0
    @JvmField var data: Pointer? = null

    class ByValue : RustBuffer(), Structure.ByValue

    internal fun asByteBuffer(): ByteBuffer = (data?.getByteBuffer(0, len) ?: ByteBuffer.allocate(0)).order(ByteOrder.BIG_ENDIAN)

    companion object {
        internal fun alloc(size: ULong): ByValue =
            uniffiRustCall { UniffiLib.ffi_iroh_ffi_rustbuffer_alloc(size.toLong(), it) }

        internal fun free(buf: ByValue) = uniffiRustCall { UniffiLib.ffi_iroh_ffi_rustbuffer_free(buf, it) }
    }
}

@Structure.FieldOrder("len", "data")
open class ForeignBytes : Structure() {
    @JvmField var len: Int = 0
    @JvmField var data: Pointer? = null

    class ByValue : ForeignBytes(), Structure.ByValue
}

/** code 0 success, 1 a typed error in error_buf, 2 an internal error whose message is error_buf. */
@Structure.FieldOrder("code", "error_buf")
open class UniffiRustCallStatus : Structure() {
    @JvmField var code: Byte = 0
    @JvmField var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()

    class ByValue : UniffiRustCallStatus(), Structure.ByValue

    companion object {
        fun create(code: Byte, errorBuf: RustBuffer.ByValue) = ByValue().also {
            it.code = code
            it.error_buf = errorBuf
        }
    }
}

class InternalException(message: String) : kotlin.Exception(message)

interface UniffiRustCallStatusErrorHandler<E> {
    fun lift(error_buf: RustBuffer.ByValue): E
}

object UniffiNullRustCallStatusErrorHandler : UniffiRustCallStatusErrorHandler<InternalException> {
    override fun lift(error_buf: RustBuffer.ByValue): InternalException {
        RustBuffer.free(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}

internal fun <E : Exception> uniffiCheckCallStatus(errorHandler: UniffiRustCallStatusErrorHandler<E>, status: UniffiRustCallStatus) {
    when (status.code.toInt()) {
        0 -> return
        1 -> throw errorHandler.lift(status.error_buf)
        // An error status with an empty buffer gives the message "native panic" here, where the
        // uniffi-generated runtime says "Rust panic".
        2 -> throw InternalException(if (status.error_buf.len > 0) FfiConverterString.lift(status.error_buf) else "native panic")
        else -> throw InternalException("Unknown native call status: ${status.code}")
    }
}

internal fun <U, E : Exception> uniffiRustCallWithError(errorHandler: UniffiRustCallStatusErrorHandler<E>, callback: (UniffiRustCallStatus) -> U): U {
    val status = UniffiRustCallStatus()
    val result = callback(status)
    uniffiCheckCallStatus(errorHandler, status)
    return result
}

internal fun <U> uniffiRustCall(callback: (UniffiRustCallStatus) -> U): U =
    uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback)

/** Runs a foreign (Kotlin) implementation for native code, reporting a throw through callStatus. */
internal fun <T> uniffiTraitInterfaceCall(callStatus: UniffiRustCallStatus, makeCall: () -> T, writeReturn: (T) -> Unit) {
    try {
        writeReturn(makeCall())
    } catch (e: Exception) {
        callStatus.code = 2
        callStatus.error_buf = FfiConverterString.lower(e.toString())
    }
}

interface Disposable {
    fun destroy()
}

object NoHandle

class UniffiCleaner private constructor(private val cleaner: java.lang.ref.Cleaner) {
    fun interface Cleanable {
        fun clean()
    }

    fun register(value: Any, cleanUpTask: Runnable): Cleanable = Cleanable(cleaner.register(value, cleanUpTask)::clean)

    companion object {
        // The stub always uses java.lang.ref.Cleaner, while the uniffi-generated runtime falls
        // back to JNA's cleaner where that class is not available.
        fun create() = UniffiCleaner(java.lang.ref.Cleaner.create())
    }
}

/** Kotlin objects handed to native code by handle. Handles are odd: an even one is a native object's. */
internal class UniffiHandleMap<T : Any> {
    private val map = ConcurrentHashMap<Long, T>()
    private val counter = AtomicLong(1)

    fun insert(obj: T): Long = counter.getAndAdd(2).also { map[it] = obj }
    fun get(handle: Long): T = map[handle] ?: throw InternalException("UniffiHandleMap: invalid handle $handle")
    fun remove(handle: Long): T = map.remove(handle) ?: throw InternalException("UniffiHandleMap: invalid handle $handle")
    fun clone(handle: Long): Long = insert(get(handle))
}

/** Frees a native handle; holds the handle only, so the cleaner can still collect its owner. */
internal class UniffiFreeAction(private val handle: Long, private val freeFn: (Long, UniffiRustCallStatus) -> Unit) : Runnable {
    override fun run() = uniffiRustCall { freeFn(handle, it) }
}

/**
 * Handle bookkeeping shared by the native-backed objects written here: a count that starts at 1 for
 * the owner; each call holds one more and gets its own clone of the handle, which the callee consumes.
 */
abstract class UniffiObject internal constructor(
    protected val handle: Long,
    private val cloneFn: (Long, UniffiRustCallStatus) -> Long,
    freeFn: (Long, UniffiRustCallStatus) -> Unit,
) : Disposable, AutoCloseable {
    protected val cleanable: UniffiCleaner.Cleanable? =
        if (handle == 0L) null else UniffiLib.CLEANER.register(this, UniffiFreeAction(handle, freeFn))
    private val wasDestroyed = AtomicBoolean(false)
    private val callCounter = AtomicLong(1)

    override fun destroy() {
        if (wasDestroyed.compareAndSet(false, true) && callCounter.decrementAndGet() == 0L) cleanable?.clean()
    }

    override fun close() = destroy()

    internal fun <R> callWithHandle(block: (handle: Long) -> R): R {
        do {
            val c = callCounter.get()
            if (c == 0L) throw IllegalStateException("${javaClass.simpleName} object has already been destroyed")
        } while (!callCounter.compareAndSet(c, c + 1L))
        try {
            return block(uniffiCloneHandle())
        } finally {
            if (callCounter.decrementAndGet() == 0L) cleanable?.clean()
        }
    }

    fun uniffiCloneHandle(): Long {
        if (handle == 0L) throw InternalException("uniffiCloneHandle() called on NoHandle object")
        return uniffiRustCall { cloneFn(handle, it) }
    }
}

// Async calls: a native call returns a future handle; poll hands it a continuation that native
// code calls (from any thread) with 0 once the result can be taken with complete.

internal const val UNIFFI_RUST_FUTURE_POLL_READY: Byte = 0

internal interface UniffiRustFutureContinuationCallback : Callback {
    fun callback(data: Long, pollResult: Byte)
}

private val uniffiContinuationHandleMap = UniffiHandleMap<CancellableContinuation<Byte>>()

internal object uniffiRustFutureContinuationCallbackImpl : UniffiRustFutureContinuationCallback {
    override fun callback(data: Long, pollResult: Byte) = uniffiContinuationHandleMap.remove(data).resume(pollResult)
}

internal suspend fun <T, F, E : Exception> uniffiRustCallAsync(
    rustFuture: Long,
    pollFunc: (Long, UniffiRustFutureContinuationCallback, Long) -> Unit,
    completeFunc: (Long, UniffiRustCallStatus) -> F,
    freeFunc: (Long) -> Unit,
    liftFunc: (F) -> T,
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
): T {
    try {
        do {
            val pollResult = suspendCancellableCoroutine<Byte> { continuation ->
                pollFunc(rustFuture, uniffiRustFutureContinuationCallbackImpl, uniffiContinuationHandleMap.insert(continuation))
            }
        } while (pollResult != UNIFFI_RUST_FUTURE_POLL_READY)
        return liftFunc(uniffiRustCallWithError(errorHandler) { completeFunc(rustFuture, it) })
    } finally {
        freeFunc(rustFuture)
    }
}

internal suspend fun <E : Exception> uniffiAwaitU64(future: Long, errorHandler: UniffiRustCallStatusErrorHandler<E>): Long =
    uniffiRustCallAsync(future, UniffiLib::ffi_iroh_ffi_rust_future_poll_u64, UniffiLib::ffi_iroh_ffi_rust_future_complete_u64,
        UniffiLib::ffi_iroh_ffi_rust_future_free_u64, { it }, errorHandler)

internal suspend fun <E : Exception> uniffiAwaitBuffer(future: Long, errorHandler: UniffiRustCallStatusErrorHandler<E>): RustBuffer.ByValue =
    uniffiRustCallAsync(future, UniffiLib::ffi_iroh_ffi_rust_future_poll_rust_buffer, UniffiLib::ffi_iroh_ffi_rust_future_complete_rust_buffer,
        UniffiLib::ffi_iroh_ffi_rust_future_free_rust_buffer, { it }, errorHandler)

internal suspend fun <E : Exception> uniffiAwaitVoid(future: Long, errorHandler: UniffiRustCallStatusErrorHandler<E>): Unit =
    uniffiRustCallAsync(future, UniffiLib::ffi_iroh_ffi_rust_future_poll_void, UniffiLib::ffi_iroh_ffi_rust_future_complete_void,
        UniffiLib::ffi_iroh_ffi_rust_future_free_void, { }, errorHandler)

// Async callbacks: native code calls a Kotlin method with a completion callback; the Kotlin side runs
// it as a coroutine and hands back a handle by which native code may drop (cancel) it.

internal interface UniffiCallbackInterfaceFree : Callback {
    fun callback(handle: Long)
}

internal interface UniffiCallbackInterfaceClone : Callback {
    fun callback(handle: Long): Long
}

internal class UniffiFreeCallback(private val map: UniffiHandleMap<*>) : UniffiCallbackInterfaceFree {
    override fun callback(handle: Long) {
        map.remove(handle)
    }
}

internal class UniffiCloneCallback(private val map: UniffiHandleMap<*>) : UniffiCallbackInterfaceClone {
    override fun callback(handle: Long) = map.clone(handle)
}

@Structure.FieldOrder("callStatus")
internal open class UniffiForeignFutureResultVoid(
    @JvmField internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    class UniffiByValue(callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue()) :
        UniffiForeignFutureResultVoid(callStatus), Structure.ByValue
}

internal interface UniffiForeignFutureCompleteVoid : Callback {
    fun callback(callbackData: Long, result: UniffiForeignFutureResultVoid.UniffiByValue)
}

internal interface UniffiForeignFutureDroppedCallback : Callback {
    fun callback(handle: Long)
}

@Structure.FieldOrder("handle", "free")
internal open class UniffiForeignFutureDroppedCallbackStruct(
    @JvmField internal var handle: Long = 0,
    @JvmField internal var free: UniffiForeignFutureDroppedCallback? = null,
) : Structure() {
    internal fun uniffiSetValue(other: UniffiForeignFutureDroppedCallbackStruct) {
        handle = other.handle
        free = other.free
    }
}

internal val uniffiForeignFutureHandleMap = UniffiHandleMap<Job>()

internal object uniffiForeignFutureDroppedCallbackImpl : UniffiForeignFutureDroppedCallback {
    override fun callback(handle: Long) = uniffiForeignFutureHandleMap.remove(handle).cancel()
}

/** The shared body of the async void callback methods written here (same steps as PathChangeCallback's). */
internal fun uniffiForeignFutureVoid(
    futureCallback: UniffiForeignFutureCompleteVoid,
    callbackData: Long,
    outDropped: UniffiForeignFutureDroppedCallbackStruct,
    makeCall: suspend () -> Unit,
) {
    val job = GlobalScope.launch {
        val status = try {
            makeCall()
            UniffiRustCallStatus.ByValue()
        } catch (e: Exception) {
            if (e is CallbackException) UniffiRustCallStatus.create(1, FfiConverterTypeCallbackError.lower(e))
            else UniffiRustCallStatus.create(2, FfiConverterString.lower(e.toString()))
        }
        futureCallback.callback(callbackData, UniffiForeignFutureResultVoid.UniffiByValue(status))
    }
    outDropped.uniffiSetValue(UniffiForeignFutureDroppedCallbackStruct(uniffiForeignFutureHandleMap.insert(job), uniffiForeignFutureDroppedCallbackImpl))
}
