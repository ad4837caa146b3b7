package computer.iroh

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Wraps a native endpoint id handle. callCounter starts at 1 for the owner. destroy() gives that
 * count back once, and each call adds one while it runs, so the native free happens only after the
 * owner and all in-flight calls are done.
 */
public open class EndpointId: Disposable, AutoCloseable, EndpointIdInterface
{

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
        // Zero marks an object with no native side. The clean action and uniffiCloneHandle() both
        // check for it.
        this.handle = 0
        this.cleanable = null
    }

    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed = AtomicBoolean(false)
    private val callCounter = AtomicLong(1)

    open override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // destroy() already ignores repeat calls, and @Synchronized also serializes concurrent close()
    // calls.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Refusing at Long.MAX_VALUE keeps c + 1 from wrapping to a negative count.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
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
    // capture `this` as the cleaner runs, which would prevent it from being GC'd.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            if (handle == 0.toLong()) {
                // Fake object created with `NoHandle`, don't try to free.
                return
            }
            uniffiRustCall { status ->
                UniffiLib.uniffi_iroh_ffi_fn_free_endpointid(handle, status)
            }
        }
    }

    fun uniffiCloneHandle(): Long {
        if (handle == 0.toLong()) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object")
        }
        return uniffiRustCall() { status ->
            UniffiLib.uniffi_iroh_ffi_fn_clone_endpointid(handle, status)
        }
    }

    companion object {
        /**
         * Both factories throw IrohException when the native side rejects the input.
         */
        @Throws(IrohException::class)
        fun `fromBytes`(`bytes`: kotlin.ByteArray): EndpointId {
            return FfiConverterTypeEndpointId.lift(uniffiRustCallWithError(
                IrohException) { status ->
                UniffiLib.uniffi_iroh_ffi_fn_constructor_endpointid_from_bytes(FfiConverterByteArray.lower(`bytes`), status)
            })
        }

        @Throws(IrohException::class)
        fun `fromString`(`s`: kotlin.String): EndpointId {
            return FfiConverterTypeEndpointId.lift(uniffiRustCallWithError(
                IrohException) { status ->
                UniffiLib.uniffi_iroh_ffi_fn_constructor_endpointid_from_string(FfiConverterString.lower(`s`), status)
            })
        }

    }

    override fun `fmtShort`(): kotlin.String {
            return FfiConverterString.lift(
            callWithHandle {
            uniffiRustCall() { status ->
                UniffiLib.uniffi_iroh_ffi_fn_method_endpointid_fmt_short(it,  status)
            }
        })
    }
    
    override fun `toBytes`(): kotlin.ByteArray {
            return FfiConverterByteArray.lift(
            callWithHandle {
            uniffiRustCall() { status ->
                UniffiLib.uniffi_iroh_ffi_fn_method_endpointid_to_bytes(it,  status)
            }
        })
    }
    
    @Throws(IrohException::class)override fun `verify`(`message`: kotlin.ByteArray, `signature`: Signature) {
            callWithHandle {
            uniffiRustCallWithError(IrohException) { status ->
                UniffiLib.uniffi_iroh_ffi_fn_method_endpointid_verify(it,  FfiConverterByteArray.lower(`message`), FfiConverterTypeSignature.lower(`signature`),status)
        }
    }
    }
    
    override fun toString(): String {
        return FfiConverterString.lift(
            callWithHandle {
            uniffiRustCall() { status ->
                UniffiLib.uniffi_iroh_ffi_fn_method_endpointid_uniffi_trait_display(it, status)
                    }
        })
    }
    
    // Only this object's handle is counted here. Like toString and hashCode, this throws
    // IllegalStateException once this object is destroyed.
    override fun `equals`(other: Any?): Boolean {
        if (other !is EndpointId) {
            return false
        }
        return FfiConverterBoolean.lift(
            callWithHandle {
            uniffiRustCall() { status ->
                UniffiLib.uniffi_iroh_ffi_fn_method_endpointid_uniffi_trait_eq_eq(
                    it, 
                    FfiConverterTypeEndpointId.lower(other), status)
            }
            })
    }
    
    // The native hash is an unsigned 64-bit value, and toInt() keeps only its low 32 bits, so
    // 0x1_0000_0005 becomes 5.
    override fun `hashCode`(): Int {
        return FfiConverterULong.lift(
            callWithHandle {
            uniffiRustCall() { status ->
                UniffiLib.uniffi_iroh_ffi_fn_method_endpointid_uniffi_trait_hash(
                    it, status)
            }
            }).toInt()
    }
    

}
