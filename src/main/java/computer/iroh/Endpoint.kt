/*
 * Wraps a native endpoint object, reached through a long handle, in a Kotlin class whose methods
 * forward each call across a foreign-function boundary. Each method converts arguments with
 * converter objects (lower), runs the native function inside callWithHandle with a freshly cloned
 * handle, and converts the result back (lift). Suspend methods pass a native future to
 * uniffiRustCallAsync together with the poll, complete and free functions for its result type. A
 * shared counter starting at 1 keeps the native object alive while calls run, and the cleaner
 * frees it once destroy and all in-flight calls have brought the counter to zero. Endpoint.bind
 * creates an instance from options, and FfiConverterTypeEndpoint moves instances across the
 * boundary as 8-byte handles.
 */
package computer.iroh

import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Contract that Endpoint implements, so code written against it can accept another implementation
 * in place of the native-backed class.
 */
interface EndpointInterface {
    suspend fun acceptNext(): Incoming?

    @Throws(IrohException::class)
    suspend fun addExternalAddr(addr: String)

    fun addr(): EndpointAddr

    fun boundSockets(): List<String>

    @Throws(IrohException::class)
    suspend fun shutdown()

    @Throws(IrohException::class)
    suspend fun connect(addr: EndpointAddr, alpn: ByteArray): Connection

    @Throws(IrohException::class)
    suspend fun connectPending(addr: EndpointAddr, alpn: ByteArray): Connecting

    fun id(): EndpointId

    @Throws(IrohException::class)
    suspend fun insertRelay(config: RelayConfig)

    fun isClosed(): Boolean

    suspend fun online()

    suspend fun remoteAddr(id: EndpointId): EndpointAddr?

    @Throws(IrohException::class)
    suspend fun removeExternalAddr(addr: String): Boolean

    @Throws(IrohException::class)
    suspend fun removeRelay(url: String): Boolean

    fun secretKey(): SecretKey

    fun setAlpns(alpns: List<ByteArray>)

    fun stats(): Map<String, CounterStats>

    fun watchAddr(callback: AddrChangeCallback): WatchHandle

    fun watchHomeRelay(callback: HomeRelayCallback): WatchHandle

    fun watchNetworkChange(callback: NetworkChangeCallback): WatchHandle
}

/**
 * Open class that owns one native endpoint handle; Disposable and AutoCloseable let callers
 * release it through destroy or close.
 */
open class Endpoint : Disposable, AutoCloseable, EndpointInterface {

    @Suppress("UNUSED_PARAMETER")
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * This constructor can be used to instantiate a fake object. Any
     * attempt to actually use an object constructed this way will fail as there is no
     * connected Rust object.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noHandle: NoHandle) {
        // A zero handle marks a NoHandle object: no cleanup action is registered, and
        // uniffiCloneHandle throws InternalException, so every real method call on it fails.
        this.handle = 0
        this.cleanable = null
    }

    /**
     * Kept for the object's lifetime and never passed to native methods directly; each call
     * receives a clone made by uniffiCloneHandle.
     */
    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed = AtomicBoolean(false)
    /**
     * Starts at 1 for the object's own reference, and each callWithHandle in progress adds 1.
     * Example: new object 1, a call begins 2, destroy drops it to 1, the call ends at 0 and that
     * decrement runs the cleaner. Zero therefore also means new calls must be refused.
     */
    private val callCounter = AtomicLong(1)

    /**
     * The compareAndSet lets only the first call drop the initial count. If calls are still
     * running, freeing waits for the last of them to decrement.
     */
    override fun destroy() {
        // Only allow a single call to this method.
        // TODO: maybe we should log a warning if called more than once?
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                // cleanable is null only for NoHandle objects, so for them this does nothing.
                cleanable?.clean()
            }
        }
    }

    /**
     * Delegates to destroy; repeated calls have no further effect because wasDestroyed is already
     * true.
     */
    @Synchronized
    override fun close() {
        this.destroy()
    }

    /**
     * Bumps the counter for the duration of block so destroy cannot free the native object
     * mid-call, then decrements in finally even if block throws. For suspend methods only the
     * future-creating call runs inside it, so the counter drops back before the future is awaited.
     */
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // Zero means destroy has run and the last decrement already freed the native object.
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Refuses the call rather than letting the increment wrap the counter to a negative
            // value.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The block receives a new clone of the handle, not the stored handle itself.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Use a static inner class instead of a closure so as not to accidentally
    // capture `this` as part of the cleanable's action.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        /**
         * Runs when clean is called from destroy or callWithHandle, or when the cleaner acts on an
         * unreachable Endpoint.
         */
        override fun run() {
            if (handle == 0L) {
                // Fake object created with `NoHandle`, don't try to free.
                return;
            }
            // The null error handler is used because freeing has no declared error type.
            val status = UniffiRustCallStatus()
            UniffiLib.uniffi_iroh_ffi_fn_free_endpoint(handle, status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    }

    /**
     * Asks the native side for a second handle to the same endpoint; used by callWithHandle and by
     * FfiConverterTypeEndpoint.lower.
     */
    fun uniffiCloneHandle(): Long {
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        return uniffiRustCall() { status ->
            UniffiLib.uniffi_iroh_ffi_fn_clone_endpoint(handle, status)
        }
    }

    /**
     * Polls a rust-buffer future and lifts it as an optional Incoming, so an absent value becomes
     * null; no IrohException handler is given for this call.
     */
    override suspend fun acceptNext(): Incoming?  {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_accept_next(
                    uniffiHandle,
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_rust_buffer(future) },
            // lift function
            { FfiConverterOptionalTypeIncoming.lift(it) },
            // Error FFI converter
            UniffiNullRustCallStatusErrorHandler,
        )
    }

    /**
     * A void future whose lift yields Unit; native errors are turned into IrohException by
     * IrohException.ErrorHandler.
     */
    @Throws(IrohException::class) override suspend fun addExternalAddr(addr: String) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_add_external_addr(
                    uniffiHandle,
                    FfiConverterString.lower(addr),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_void(future) },
            // lift function
            { Unit },
            // Error FFI converter
            IrohException.ErrorHandler,
        )
    }

    /**
     * Synchronous path: uniffiRustCall runs the native function with a status object, and the
     * returned value is lifted after callWithHandle has already released the counter.
     */
    override fun addr(): EndpointAddr {
        return FfiConverterTypeEndpointAddr.lift(
            callWithHandle {
                uniffiRustCall() { status ->
                    UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_addr(
                        it,
                        status
                    )
                }
            }
        )
    }

    /**
     * Lifts a sequence of strings returned by the native side.
     */
    override fun boundSockets(): List<String> {
        return FfiConverterSequenceString.lift(
            callWithHandle {
                uniffiRustCall() { status ->
                    UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_bound_sockets(
                        it,
                        status
                    )
                }
            }
        )
    }

    /**
     * Invokes the native close function on the endpoint; this differs from close(), which only
     * drops this object's reference to the handle.
     */
    @Throws(IrohException::class) override suspend fun shutdown()  {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_close(
                    uniffiHandle,
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_void(future) },
            // lift function
            { Unit },
            // Error FFI converter
            IrohException.ErrorHandler,
        )
    }

    /**
     * The u64 future result is a handle that FfiConverterTypeConnection turns into a Connection;
     * addr and alpn are lowered before the native call.
     */
    @Throws(IrohException::class) override suspend fun connect(addr: EndpointAddr, alpn: ByteArray): Connection  {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_connect(
                    uniffiHandle,
                    FfiConverterTypeEndpointAddr.lower(addr),
                    FfiConverterByteArray.lower(alpn),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_u64(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_u64(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_u64(future) },
            // lift function
            { FfiConverterTypeConnection.lift(it) },
            // Error FFI converter
            IrohException.ErrorHandler,
        )
    }

    /**
     * Same argument lowering as connect, but the u64 result is lifted into a Connecting object.
     */
    @Throws(IrohException::class) override suspend fun connectPending(addr: EndpointAddr, alpn: ByteArray): Connecting  {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_connect_pending(
                    uniffiHandle,
                    FfiConverterTypeEndpointAddr.lower(addr),
                    FfiConverterByteArray.lower(alpn),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_u64(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_u64(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_u64(future) },
            // lift function
            { FfiConverterTypeConnecting.lift(it) },
            // Error FFI converter
            IrohException.ErrorHandler,
        )
    }

    /**
     * Lifts the native result into an EndpointId without awaiting.
     */
    override fun id(): EndpointId {
        return FfiConverterTypeEndpointId.lift(
            callWithHandle {
                uniffiRustCall() { status ->
                    UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_id(
                        it,
                        status
                    )
                }
            }
        )
    }

    /**
     * The relay configuration is lowered to its native form; completion yields Unit or an
     * IrohException.
     */
    @Throws(IrohException::class) override suspend fun insertRelay(config: RelayConfig)  {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_insert_relay(
                    uniffiHandle,
                    FfiConverterTypeRelayConfig.lower(config),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_void(future) },
            // lift function
            { Unit },
            // Error FFI converter
            IrohException.ErrorHandler,
        )
    }

    /**
     * The native answer comes back as a raw value that FfiConverterBoolean lifts.
     */
    override fun isClosed(): Boolean {
        return FfiConverterBoolean.lift(
            callWithHandle {
                uniffiRustCall() { status ->
                    UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_is_closed(
                        it,
                        status
                    )
                }
            }
        )
    }

    /**
     * Awaits a void future; no IrohException handler is given, so this method declares no thrown
     * error.
     */
    override suspend fun online()  {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_online(
                    uniffiHandle,
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_void(future) },
            // lift function
            { Unit },
            // Error FFI converter
            UniffiNullRustCallStatusErrorHandler,
        )
    }

    /**
     * Looks up by lowered EndpointId and lifts an optional EndpointAddr, giving null when the
     * native side returns none.
     */
    override suspend fun remoteAddr(id: EndpointId): EndpointAddr? {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_remote_addr(
                    uniffiHandle,
                    FfiConverterTypeEndpointId.lower(id),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_rust_buffer(future) },
            // lift function
            { FfiConverterOptionalTypeEndpointAddr.lift(it) },
            // Error FFI converter
            UniffiNullRustCallStatusErrorHandler,
        )
    }

    /**
     * The i8 future result is lifted into a Boolean by FfiConverterBoolean.
     */
    @Throws(IrohException::class) override suspend fun removeExternalAddr(addr: String): Boolean  {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_remove_external_addr(
                    uniffiHandle,
                    FfiConverterString.lower(addr),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_i8(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_i8(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_i8(future) },
            // lift function
            { FfiConverterBoolean.lift(it) },
            // Error FFI converter
            IrohException.ErrorHandler,
        )
    }

    /**
     * Same shape as removeExternalAddr, passing a relay url string instead.
     */
    @Throws(IrohException::class) override suspend fun removeRelay(url: String): Boolean  {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_remove_relay(
                    uniffiHandle,
                    FfiConverterString.lower(url),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_i8(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_i8(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_i8(future) },
            // lift function
            { FfiConverterBoolean.lift(it) },
            // Error FFI converter
            IrohException.ErrorHandler,
        )
    }

    /**
     * Lifts the native result into a SecretKey object.
     */
    override fun secretKey(): SecretKey {
        return FfiConverterTypeSecretKey.lift(
            callWithHandle {
                uniffiRustCall() { status ->
                    UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_secret_key(
                        it,
                        status
                    )
                }
            }
        )
    }

    /**
     * No result is lifted; the whole list is lowered into one native sequence argument.
     */
    override fun setAlpns(alpns: List<ByteArray>) {
        callWithHandle {
            uniffiRustCall() { status ->
                UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_set_alpns(
                    it,
                    FfiConverterSequenceByteArray.lower(alpns),
                    status
                )
            }
        }
    }

    /**
     * Lifts a native map into a Kotlin Map keyed by string.
     */
    override fun stats(): Map<String, CounterStats> {
        return FfiConverterMapStringTypeCounterStats.lift(
            callWithHandle {
                uniffiRustCall() { status ->
                    UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_stats(
                        it,
                        status
                    )
                }
            }
        )
    }

    /**
     * The callback is lowered into native form and the returned WatchHandle represents that
     * registration.
     */
    override fun watchAddr(callback: AddrChangeCallback): WatchHandle {
        return FfiConverterTypeWatchHandle.lift(
            callWithHandle {
                uniffiRustCall() { status ->
                    UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_watch_addr(
                        it,
                        FfiConverterTypeAddrChangeCallback.lower(callback),
                        status
                    )
                }
            }
        )
    }

    /**
     * Same pattern as watchAddr, registering a HomeRelayCallback.
     */
    override fun watchHomeRelay(callback: HomeRelayCallback): WatchHandle {
        return FfiConverterTypeWatchHandle.lift(
            callWithHandle {
                uniffiRustCall() { status ->
                    UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_watch_home_relay(
                        it,
                        FfiConverterTypeHomeRelayCallback.lower(callback),
                        status
                    )
                }
            }
        )
    }

    /**
     * Same pattern as watchAddr, registering a NetworkChangeCallback.
     */
    override fun watchNetworkChange(callback: NetworkChangeCallback): WatchHandle {
        return FfiConverterTypeWatchHandle.lift(
            callWithHandle {
                uniffiRustCall() { status ->
                    UniffiLib.uniffi_iroh_ffi_fn_method_endpoint_watch_network_change(
                        it,
                        FfiConverterTypeNetworkChangeCallback.lower(callback),
                        status
                    )
                }
            }
        )
    }


    companion object {
        /**
         * No callWithHandle is needed because no instance exists yet; the u64 result is lifted
         * into a new Endpoint, which takes over that handle and registers its own cleanup.
         */
        @Throws(IrohException::class)
        suspend fun bind(options: EndpointOptions): Endpoint {
            return uniffiRustCallAsync(
                UniffiLib.uniffi_iroh_ffi_fn_constructor_endpoint_bind(
                    FfiConverterTypeEndpointOptions.lower(options),
                ),
                { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_u64(future, callback, continuation) },
                { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_u64(future, continuation) },
                { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_u64(future) },
                // lift function
                { FfiConverterTypeEndpoint.lift(it) },
                // Error FFI converter
                IrohException.ErrorHandler,
            )
        }

    }
}

/**
 * Converts between Endpoint objects and their handle form, either as a Long directly or as 8 bytes
 * in a ByteBuffer.
 */
public object FfiConverterTypeEndpoint: FfiConverter<Endpoint, Long> {
    /**
     * Passes a clone so the native side gets its own handle and the Kotlin object keeps its stored
     * one.
     */
    override fun lower(value: Endpoint): Long {
        return value.uniffiCloneHandle()
    }

    /**
     * Wraps the incoming handle in a new Endpoint that becomes responsible for freeing it.
     */
    override fun lift(value: Long): Endpoint {
        return Endpoint(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): Endpoint {
        // The Long type has the same size as Pointer on JNA so it's safe to do this conversion here.
        return lift(buf.getLong())
    }

    /**
     * Fixed at 8 bytes, the size written by putLong and read by getLong.
     */
    override fun allocationSize(value: Endpoint): ULong = 8UL

    /**
     * Writes a cloned handle, so each write gives the buffer a new handle.
     */
    override fun write(value: Endpoint, buf: ByteBuffer) {
        // The Long type has the same size as Pointer on JNA so it's safe to do this conversion here.
        buf.putLong(lower(value))
    }
}
