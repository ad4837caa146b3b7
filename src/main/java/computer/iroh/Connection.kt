package computer.iroh

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * A QUIC connection to a remote endpoint
 */
open class Connection: Disposable, AutoCloseable, ConnectionInterface
 {
    // The parameter only picks this overload; its value is never read.
    @Suppress("UNUSED_PARAMETER")
    /**
     * @suppress
     * Wraps an existing Rust handle; the handle is freed once the object is cleaned up.
     */
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        // The clean action holds only the handle, not this, so the object can still become
        // unreachable and be cleaned by the cleaner if destroy is never called.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    // The parameter only picks this overload; its value is never read.
    @Suppress("UNUSED_PARAMETER")
    /**
     * @suppress
     * Creates an object without a Rust handle; nothing is freed for it.
     */
    constructor(noHandle: NoHandle) {
        // 0 is the marker for "no handle". Both UniffiCleanAction and uniffiCloneHandle test for
        // it.
        this.handle = 0L
        this.cleanable = null
    }

    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    

    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // Starts at 1 for the reference the object holds on itself; destroy drops that one. While
    // calls are in flight the count stays above zero, so calls started after destroy still go
    // through until the last one finishes.
    private val callCounter: AtomicLong = AtomicLong(1L)

    // A second call to destroy, or a call after close, does nothing because of the
    // compare-and-set.
    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                // Runs only if no call is in flight. Otherwise the last call's finally block frees
                // the handle.
                this.cleanable?.clean()
            }
        }
    }

    // Closing the AutoCloseable only destroys this wrapper. It does not pass an error code or
    // reason; the close overload with arguments does that.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    // Every call holds one count for its whole duration, so a destroy that runs meanwhile cannot
    // free the Rust object under it. Whichever decrement reaches zero, this one or the one in
    // destroy, runs the cleanup.
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // Zero means the cleanup has run or is running. Incrementing from zero would revive a
            // freed handle, so the call is refused instead.
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Refused before incrementing, so the counter never wraps to a negative value that the
            // zero checks would miss.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The block gets the handle from uniffiCloneHandle, not the stored handle. For the
            // async methods the block only creates the future, so the count is released before the
            // future is awaited.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                // The counter goes back down even when the block throws, including the
                // InternalException from a NoHandle object.
                this.cleanable?.clean()
            }
        }
    }

    // Use a static inner class instead of a closure so as not to accidentally
    // capture `this` as part of the cleanable's action.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            if (handle == 0.toLong()) {
                // Object created with `NoHandle`, don't free it.
                return
            }
            uniffiRustCall() { status ->
                UniffiLib.uniffi_iroh_ffi_fn_free_connection(handle, status)
            }
        }
    }

    // Every method call gets its own cloned handle through here.
    fun uniffiCloneHandle(): Long {
        // A NoHandle object cannot run any method; callWithHandle surfaces this as
        // InternalException.
        if (handle == 0.toLong()) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        return uniffiRustCall() { status ->
            UniffiLib.uniffi_iroh_ffi_fn_clone_connection(handle, status)
        }
    }

    

    
    /**
     * Accept an incoming bidirectional stream.
     */
    @Throws(IrohException::class) override suspend fun `acceptBi`(): BiStream {
        // The block only starts the Rust future. Polling, completing and freeing it go through the
        // u64 variants, and the u64 result is lifted into a BiStream.
        return uniffiRustCallAsync(
            callWithHandle {
                UniffiLib.uniffi_iroh_ffi_fn_method_connection_accept_bi(
                    it)
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_u64(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_u64(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_u64(future) },
            // lift function
            { FfiConverterTypeBiStream.lift(it) },
            // Error FFI converter
            IrohException.ErrorHandler,
        )
    }
    

    
    /**
     * Accept an incoming unidirectional (receive only) stream.
     */
    @Throws(IrohException::class) override suspend fun `acceptUni`(): RecvStream {
        return uniffiRustCallAsync(
            callWithHandle {
                UniffiLib.uniffi_iroh_ffi_fn_method_connection_accept_uni(
                    it)
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_u64(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_u64(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_u64(future) },
            // lift function
            { FfiConverterTypeRecvStream.lift(it) },
            // Error FFI converter
            IrohException.ErrorHandler,
        )
    }
    

    
    /**
     * Return the negotiated ALPN protocol.
     */
    override fun `alpn`(): kotlin.ByteArray {
            // The ALPN bytes come back in a Rust buffer and are lifted into a new ByteArray.
            return FfiConverterByteArray.lift(
    callWithHandle {
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_iroh_ffi_fn_method_connection_alpn(
        it,  _status)
}
    }
    )
    }
        

    
    /**
     * Close the connection.
     */
    @Throws(IrohException::class) override fun `close`(`errorCode`: kotlin.Long, `reason`: kotlin.ByteArray)
        = 
    callWithHandle {
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_iroh_ffi_fn_method_connection_close(
        it,
        FfiConverterLong.lower(`errorCode`),FfiConverterByteArray.lower(`reason`),_status)
        // The explicit Unit makes the expression-bodied method return Unit rather than whatever
        // the FFI call yields.
        Unit
}
    }
    
        

    
    /**
     * Get close reason (None if still open).
     */
    override fun `closeReason`(): kotlin.String? {
            return FfiConverterOptionalString.lift(
    callWithHandle {
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_iroh_ffi_fn_method_connection_close_reason(
        it,  _status)
}
    }
    )
    }
        

    
    /**
     * Await connection closure (idempotent).
     */
    override suspend fun `closed`(): kotlin.String {
        // No typed error is declared for this call, so the null error handler is used and
        // IrohException is not expected here.
        return uniffiRustCallAsync(
            callWithHandle {
                UniffiLib.uniffi_iroh_ffi_fn_method_connection_closed(
                    it)
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_rust_buffer(future) },
            // lift function
            { FfiConverterString.lift(it) },
            // Error FFI converter
            UniffiNullRustCallStatusErrorHandler,
        )
    }
    

    
    /**
     * Get datagram send buffer space.
     */
    override fun `datagramSendBufferSpace`(): kotlin.ULong {
            // The value crosses the boundary as unsigned and is returned as ULong.
            return FfiConverterULong.lift(
    callWithHandle {
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_iroh_ffi_fn_method_connection_datagram_send_buffer_space(
        it,  _status)
}
    }
    )
    }
        

    
    /**
     * Get maximum datagram payload size.
     */
    override fun `maxDatagramSize`(): kotlin.ULong? {
            // Lifted through the optional converter, so null is a possible result.
            return FfiConverterOptionalULong.lift(
    callWithHandle {
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_iroh_ffi_fn_method_connection_max_datagram_size(
        it,  _status)
}
    }
    )
    }
        

    
    /**
     * Open a bidirectional stream.
     */
    @Throws(IrohException::class) override suspend fun `openBi`(): BiStream {
        return uniffiRustCallAsync(
            callWithHandle {
                UniffiLib.uniffi_iroh_ffi_fn_method_connection_open_bi(
                    it)
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_u64(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_u64(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_u64(future) },
            // lift function
            { FfiConverterTypeBiStream.lift(it) },
            // Error FFI converter
            IrohException.ErrorHandler,
        )
    }
    

    
    /**
     * Open a unidirectional (send only) stream.
     */
    @Throws(IrohException::class) override suspend fun `openUni`(): SendStream {
        return uniffiRustCallAsync(
            callWithHandle {
                UniffiLib.uniffi_iroh_ffi_fn_method_connection_open_uni(
                    it)
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_u64(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_u64(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_u64(future) },
            // lift function
            { FfiConverterTypeSendStream.lift(it) },
            // Error FFI converter
            IrohException.ErrorHandler,
        )
    }
    

    
    /**
     * Get the list of network paths used by this connection.
     *
     * A path represents a potential network route. The connection may have multiple
     * paths when the endpoint is bound to both IPv4 and IPv6 addresses, or during
     * path migration.
     */
    override fun `paths`(): List<PathSnapshot> {
            return FfiConverterSequenceTypePathSnapshot.lift(
    callWithHandle {
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_iroh_ffi_fn_method_connection_paths(
        it,  _status)
}
    }
    )
    }
        

    
    /**
     * Read an unreliable datagram.
     */
    @Throws(IrohException::class) override suspend fun `readDatagram`(): kotlin.ByteArray {
        return uniffiRustCallAsync(
            callWithHandle {
                UniffiLib.uniffi_iroh_ffi_fn_method_connection_read_datagram(
                    it)
            },
            { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_rust_buffer(future) },
            // lift function
            { FfiConverterByteArray.lift(it) },
            // Error FFI converter
            IrohException.ErrorHandler,
        )
    }
    

    
    /**
     * Get the remote peer's endpoint ID.
     */
    override fun `remoteId`(): EndpointId {
            return FfiConverterTypeEndpointId.lift(
    callWithHandle {
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_iroh_ffi_fn_method_connection_remote_id(
        it,  _status)
}
    }
    )
    }
        

    
    /**
     * Get current RTT.
     */
    override fun `rtt`(): kotlin.ULong? {
            // Lifted through the optional converter, so null is a possible result.
            return FfiConverterOptionalULong.lift(
    callWithHandle {
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_iroh_ffi_fn_method_connection_rtt(
        it,  _status)
}
    }
    )
    }
        

    
    /**
     * Send an unreliable datagram.
     */
    @Throws(IrohException::class) override fun `sendDatagram`(`data`: kotlin.ByteArray)
        = 
    callWithHandle {
    // The data is lowered before the call and a failure surfaces as IrohException. Unlike
    // sendDatagramWait, this returns without waiting for buffer space.
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_iroh_ffi_fn_method_connection_send_datagram(
        it,
        FfiConverterByteArray.lower(`data`),_status)
        Unit
}
    }
    
        

    
    /**
     * Send an unreliable datagram, waiting for buffer space.
     */
    @Throws(IrohException::class) override suspend fun `sendDatagramWait`(`data`: kotlin.ByteArray) {
        // Suspends until the datagram is accepted. The future yields no value, so the void
        // poll/complete/free functions are used and Unit is the lifted result.
        return uniffiRustCallAsync(
            callWithHandle {
                UniffiLib.uniffi_iroh_ffi_fn_method_connection_send_datagram_wait(
                    it,
                    FfiConverterByteArray.lower(`data`),)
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
     * Set maximum concurrent bidirectional streams.
     */
    @Throws(IrohException::class) override fun `setMaxConcurrentBiStreams`(`count`: kotlin.ULong)
        = 
    callWithHandle {
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_iroh_ffi_fn_method_connection_set_max_concurrent_bi_streams(
        it,
        FfiConverterULong.lower(`count`),_status)
        Unit
}
    }
    
        

    
    /**
     * Set maximum concurrent unidirectional streams.
     */
    @Throws(IrohException::class) override fun `setMaxConcurrentUniStreams`(`count`: kotlin.ULong)
        = 
    callWithHandle {
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_iroh_ffi_fn_method_connection_set_max_concurrent_uni_streams(
        it,
        FfiConverterULong.lower(`count`),_status)
        Unit
}
    }
    
        

    
    /**
     * Set connection receive window.
     */
    @Throws(IrohException::class) override fun `setReceiveWindow`(`bytes`: kotlin.ULong)
        = 
    callWithHandle {
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_iroh_ffi_fn_method_connection_set_receive_window(
        it,
        FfiConverterULong.lower(`bytes`),_status)
        Unit
}
    }
    
        

    
    /**
     * Get the connection side (client or server).
     */
    override fun `side`(): Side {
            return FfiConverterTypeSide.lift(
    callWithHandle {
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_iroh_ffi_fn_method_connection_side(
        it,  _status)
}
    }
    )
    }
        

    
    /**
     * Get the stable connection ID (for logging/debugging).
     */
    override fun `stableId`(): kotlin.ULong {
            return FfiConverterULong.lift(
    callWithHandle {
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_iroh_ffi_fn_method_connection_stable_id(
        it,  _status)
}
    }
    )
    }
        

    
    /**
     * Get connection statistics.
     */
    override fun `stats`(): ConnectionStats {
            return FfiConverterTypeConnectionStats.lift(
    callWithHandle {
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_iroh_ffi_fn_method_connection_stats(
        it,  _status)
}
    }
    )
    }
        

    
    /**
     * Watch for changes to the set of network paths on this connection.
     *
     * The callback is invoked whenever paths are added, removed, or their
     * open/closed status changes. Drop the returned [WatchHandle] to cancel.
     */
    override fun `watchPathEvents`(`callback`: PathEventCallback): WatchHandle {
            // The callback is lowered into Rust, so it can be invoked after this method returns,
            // for as long as the returned WatchHandle lives.
            return FfiConverterTypeWatchHandle.lift(
    callWithHandle {
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_iroh_ffi_fn_method_connection_watch_path_events(
        it,FfiConverterTypePathEventCallback.lower(`callback`),_status)
}
    }
    )
    }
        

    
    /**
     * Watch for changes to the set of network paths on this connection.
     *
     * The callback is invoked with the full current path snapshot each time
     * paths are added, removed, or their status changes. Drop the returned
     * [WatchHandle] to cancel.
     */
    override fun `watchPaths`(`callback`: PathChangeCallback): WatchHandle {
            return FfiConverterTypeWatchHandle.lift(
    callWithHandle {
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_iroh_ffi_fn_method_connection_watch_paths(
        it,FfiConverterTypePathChangeCallback.lower(`callback`),_status)
}
    }
    )
    }
        

    

    
    companion object
    
}
