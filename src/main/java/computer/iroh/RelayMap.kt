/*
 * Wraps a native relay map, reached through a Long handle, in a Kotlin object whose queries and
 * updates each run as one native call. Every method goes through callWithHandle, which raises a
 * shared call counter before the call and lowers it afterwards, while destroy or close lowers the
 * initial count once. Whichever decrement reaches zero runs the registered cleaner, which frees
 * the native object. The native object therefore stays alive until destroy has run and every
 * in-flight call has finished. Instances come from the companion constructors or the handle
 * constructor, and NoHandle instances hold handle 0 with nothing to free.
 */
package computer.iroh

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class RelayMap : Disposable, AutoCloseable, RelayMapInterface
{

    // Registers the free action with the cleaner, and clean() is invoked by whichever decrement of
    // the call counter reaches zero.
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    // Handle 0 marks this instance as having no native object, so nothing is registered for
    // cleanup.
    constructor(noHandle: NoHandle) {
        this.handle = 0
        this.cleanable = null
    }

    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed = AtomicBoolean(false)
    // Starts at 1 for the owning reference, and each active call adds 1. For example, a call
    // raises it to 2, destroy lowers it to 1, and the call's finally block lowers it to 0 and
    // cleans.
    private val callCounter = AtomicLong(1)

    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Repeated close calls do nothing further, because destroy acts only on its first call.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // Zero means destroy and all pending calls have finished, so the cleaner may already
            // have freed the handle.
            if (c == 0L) {
                throw IllegalStateException("${this::class.simpleName} object has already been destroyed")
            }
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this::class.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The block receives a handle from uniffiCloneHandle rather than the stored one. If
            // that throws, the finally block still lowers the counter.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            // Guards the free call so that a NoHandle instance never passes handle 0 to the native
            // free function.
            if (handle == 0.toLong()) {
                // Fake object created with `NoHandle`, don't try to free.
                return;
            }
            uniffiRustCall { status ->
                UniffiLib.uniffi_iroh_ffi_fn_free_relaymap(handle, status)
            }
        }
    }

    fun uniffiCloneHandle(): Long {
        // Any method called on a NoHandle instance fails here with InternalException.
        if (handle == 0.toLong()) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        
        return uniffiRustCall() { status ->
            UniffiLib.uniffi_iroh_ffi_fn_clone_relaymap(handle, status)
        }
    }

    @Throws(IrohException::class)
    override fun `contains`(`url`: kotlin.String)
        : kotlin.Boolean =
        callWithHandle {
            // Native errors are turned into IrohException by its ErrorHandler, which is why these
            // methods carry @Throws.
            uniffiRustCallWithError(IrohException.ErrorHandler) { status ->
                UniffiLib.uniffi_iroh_ffi_fn_method_relaymap_contains(
                    it,
                    FfiConverterString.lower(`url`), status)
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }
    

    @Throws(IrohException::class)
    override fun `get`(`url`: kotlin.String)
        : RelayConfig? =
        callWithHandle {
            uniffiRustCallWithError(IrohException.ErrorHandler) { status ->
                UniffiLib.uniffi_iroh_ffi_fn_method_relaymap_get(
                    it,
                    FfiConverterString.lower(`url`), status)
            }
        }.let {
            // Lifts an optional value, so get returns null when the native side returns none.
            FfiConverterOptionalTypeRelayConfig.lift(it)
        }
    

    @Throws(IrohException::class)
    override fun `insert`(`config`: RelayConfig)
        = 
        callWithHandle {
            uniffiRustCallWithError(IrohException.ErrorHandler) { status ->
                UniffiLib.uniffi_iroh_ffi_fn_method_relaymap_insert(
                    it,
                    FfiConverterTypeRelayConfig.lower(`config`), status)
            }
        }
    

    override fun `isEmpty`()
        : kotlin.Boolean =
        callWithHandle {
            // This method and len, urls and toString use uniffiRustCall without an error handler,
            // so they declare no IrohException.
            uniffiRustCall() { status ->
                UniffiLib.uniffi_iroh_ffi_fn_method_relaymap_is_empty(
                    it,
                    status)
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }
    

    override fun `len`()
        : kotlin.UInt =
        callWithHandle {
            uniffiRustCall() { status ->
                UniffiLib.uniffi_iroh_ffi_fn_method_relaymap_len(
                    it,
                    status)
            }
        }.let {
            FfiConverterUInt.lift(it)
        }
    

    @Throws(IrohException::class)
    override fun `remove`(`url`: kotlin.String)
        : kotlin.Boolean =
        callWithHandle {
            uniffiRustCallWithError(IrohException.ErrorHandler) { status ->
                UniffiLib.uniffi_iroh_ffi_fn_method_relaymap_remove(
                    it,
                    FfiConverterString.lower(`url`), status)
            }
        }.let {
            FfiConverterBoolean.lift(it)
        }
    

    override fun `urls`()
        : List<kotlin.String> =
        callWithHandle {
            uniffiRustCall() { status ->
                UniffiLib.uniffi_iroh_ffi_fn_method_relaymap_urls(
                    it,
                    status)
            }
        }.let {
            FfiConverterSequenceString.lift(it)
        }
    

    override fun toString(): String {
        // The text comes from the native display call, so toString throws IllegalStateException
        // after destroy.
        return callWithHandle {
            uniffiRustCall() { status ->
                UniffiLib.uniffi_iroh_ffi_fn_method_relaymap_uniffi_trait_display(
                    it,
                    status)
            }
        }
            .let {
                FfiConverterString.lift(it)
            }
    }
    

    
    companion object {
        

        fun `empty`(): RelayMap {
            // Each companion constructor wraps the handle returned by the native constructor
            // through FfiConverterTypeRelayMap.lift.
            return FfiConverterTypeRelayMap.lift(
            uniffiRustCall() { status ->
    UniffiLib.uniffi_iroh_ffi_fn_constructor_relaymap_empty(
    
    status)
})
        }
    
        @Throws(IrohException::class)
        fun `fromUrls`(`urls`: List<kotlin.String>): RelayMap {
            // The url list is lowered as one sequence, and a native error surfaces as
            // IrohException.
            return FfiConverterTypeRelayMap.lift(
            uniffiRustCallWithError(IrohException.ErrorHandler) { status ->
    UniffiLib.uniffi_iroh_ffi_fn_constructor_relaymap_from_urls(
        FfiConverterSequenceString.lower(`urls`),
    
    status)
})
        }
    
    }

    

    
}
