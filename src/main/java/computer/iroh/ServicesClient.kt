/*
 * Wraps a native services-client object behind suspend methods, keeping the native object alive
 * while calls use it. Each method goes through callWithHandle, which counts the call and passes a
 * cloned handle to a native function that starts a future. uniffiRustCallAsync then drives that
 * future with the matching poll, complete and free functions and lifts the result or an
 * IrohException. callCounter starts at 1 for the owner's reference, and destroy or close drops
 * that reference once. When the count reaches zero, the registered clean action frees the native
 * object. New instances come from the suspend create factory.
 */
package computer.iroh

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class ServicesClient : Disposable, AutoCloseable, ServicesClientInterface {

    /**
     * The withHandle argument only selects this overload. The clean action captures just the
     * handle value, so registering it does not keep this wrapper reachable.
     */
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * A handle of 0 marks an object with no native side. The clean action and uniffiCloneHandle
     * both test for 0, and there is no cleanable to run.
     */
    constructor(noHandle: NoHandle) {
        this.handle = 0
        this.cleanable = null
    }

    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    /**
     * Holds 1 for the owner plus 1 per call in progress. For example, with two calls running the
     * count is 3. destroy makes it 2, and the second call to finish brings it to 0 and runs clean.
     */
    private val callCounter: AtomicLong = AtomicLong(1)

    open override fun destroy() {
        // The compare-and-set lets repeated destroy or close calls give up the owner's count only
        // once.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                // This is null for NoHandle objects, so nothing is freed for them.
                cleanable?.clean()
            }
        }
    }

    /**
     * close only delegates to destroy, so the object can be used with use or try-with-resources.
     */
    @Synchronized
    override fun close() {
        this.destroy()
    }

    /**
     * The block receives a fresh clone of the handle rather than the stored one. The count is
     * released as soon as the block returns. In the suspend methods below, that is once the native
     * call has been started, not when it finishes.
     */
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // A count of 0 means the owner's reference is gone and clean may already have run, so
            // the handle must not be used.
            if (c == 0L) {
                throw IllegalStateException("${this::class.simpleName} object has already been destroyed")
            }
            // Incrementing past Long.MAX_VALUE would wrap to a negative count and break the zero
            // test.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this::class.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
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
         * Frees the native object by its handle; it runs only when the counter reaches zero.
         */
        override fun run() {
            if (handle == 0.toLong()) {
                // Fake object created with `NoHandle`, don't try to free.
                return
            }
            uniffiRustCall() { status ->
                UniffiLib.uniffi_iroh_ffi_fn_free_servicesclient(handle, status)
            }
        }
    }

    /**
     * Asks the native library for another handle to the same object; this is the handle each
     * method passes to its native call.
     */
    fun uniffiCloneHandle(): Long {
        if (handle == 0.toLong()) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        return uniffiRustCall() { status ->
            UniffiLib.uniffi_iroh_ffi_fn_clone_servicesclient(handle, status)
        }
    }

    /**
     * The result arrives as a buffer and is lifted into a nullable String.
     */
    @Throws(IrohException::class) override suspend fun `name`() : String? {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_iroh_ffi_fn_method_servicesclient_name(
                    uniffiHandle,
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterOptionalString.lift(it) },
            // Error FFI converter
            IrohException,
        )
    }

    /**
     * There is no result to lift, so the lift lambda is empty; failures surface as IrohException.
     */
    @Throws(IrohException::class) override suspend fun `ping`()  {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_iroh_ffi_fn_method_servicesclient_ping(
                    uniffiHandle,
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_void(future) },
            { },
            // Error FFI converter
            IrohException,
        )
    }

    @Throws(IrohException::class) override suspend fun `pushMetrics`()  {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_iroh_ffi_fn_method_servicesclient_push_metrics(
                    uniffiHandle,
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_void(future) },
            { },
            // Error FFI converter
            IrohException,
        )
    }

    /**
     * The name is lowered into its native form before the future starts.
     */
    @Throws(IrohException::class) override suspend fun `setName`(`name`: kotlin.String)  {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_iroh_ffi_fn_method_servicesclient_set_name(
                    uniffiHandle,FfiConverterString.lower(`name`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_void(future) },
            { },
            // Error FFI converter
            IrohException,
        )
    }

    /**
     * The send flag is lowered for the native call, and the returned buffer is lifted into a
     * DiagnosticsSummary.
     */
    @Throws(IrohException::class) override suspend fun `submitNetworkDiagnostics`(`send`: kotlin.Boolean) : DiagnosticsSummary {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_iroh_ffi_fn_method_servicesclient_submit_network_diagnostics(
                    uniffiHandle,FfiConverterBoolean.lower(`send`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterTypeDiagnosticsSummary.lift(it) },
            // Error FFI converter
            IrohException,
        )
    }

    companion object {
        /**
         * No instance exists yet, so the constructor is called directly without callWithHandle.
         * Its u64 result is lifted into a new ServicesClient that owns that handle.
         */
        @Throws(IrohException::class) suspend fun `create`(`endpoint`: Endpoint, `options`: ServicesOptions) : ServicesClient {
            return uniffiRustCallAsync(
                UniffiLib.uniffi_iroh_ffi_fn_constructor_servicesclient_create(
                    FfiConverterTypeEndpoint.lower(`endpoint`),FfiConverterTypeServicesOptions.lower(`options`),
                ),
                { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_u64(future, callback, continuation) },
                { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_u64(future, continuation) },
                { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_u64(future) },
                { FfiConverterTypeServicesClient.lift(it) },
                // Error FFI converter
                IrohException,
            )
        }
    }
    
}
