/*
 * Wraps a native send-stream handle and exposes its operations as suspend functions. Each
 * operation goes through callWithHandle, which raises a shared call counter, starts the native
 * call with a cloned handle, then lowers the counter again. The counter starts at 1 for the
 * object's own reference, and destroy drops that one reference. Whichever decrement reaches zero
 * runs the registered cleanable, which frees the handle. Each async method hands the started
 * native future to uniffiRustCallAsync, together with matching poll, complete and free functions,
 * a lift function for the result and an error handler.
 */
package computer.iroh

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/** Send-direction stream of a connection. */
@Suppress("UNCHECKED_CAST", "UNUSED_VARIABLE", "ClassName", "REDUNDANT_PROJECTION")
open class SendStream :
  Disposable,
  AutoCloseable,
  SendStreamInterface {
  /**
   * Native handle. It is 0 only for objects built with the NoHandle constructor.
   */
  protected val handle: Long
  /**
   * Null for NoHandle objects, so the safe calls in destroy and callWithHandle do nothing for
   * them.
   */
  protected val cleanable: UniffiCleaner.Cleanable?

  private val wasDestroyed = AtomicBoolean(false)
  /**
   * Live-reference count: 1 for the object itself plus 1 per call in progress. For example,
   * destroy during a call moves it from 2 to 1, and the call's finally then reaches 0 and cleans.
   */
  private val callCounter = AtomicLong(1L)

  /**
   * Frees the native handle when the cleanable runs. It holds only the handle, not the SendStream.
   */
  private class UniffiCleanAction(private val handle: Long) : Runnable {
    override fun run() {
      // A zero handle has no native object behind it, so there is nothing to free.
      if (handle == 0.toLong()) {
        return
      }
      uniffiRustCall { status ->
        UniffiLib.uniffi_iroh_ffi_fn_free_sendstream(handle, status)
      }
    }
  }

  /**
   * The withHandle argument is unused and only selects this overload.
   */
  constructor(
    withHandle: UniffiWithHandle,
    handle: Long,
  ) {
    this.handle = handle
    // destroy and callWithHandle invoke the cleanable returned here once the counter reaches zero.
    this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
  }

  /**
   * Creates an object with no Rust object behind it. Any attempt to actually use an
   * object constructed this way will fail.
   */
  @Suppress("UNUSED_PARAMETER")
  constructor(noHandle: NoHandle) {
    this.handle = 0
    this.cleanable = null
  }

  override fun destroy() {
    // The flag lets only the first destroy call drop the object's own reference, so repeated
    // destroy or close calls cannot push the counter below zero.
    if (this.wasDestroyed.compareAndSet(false, true)) {
      if (this.callCounter.decrementAndGet() == 0L) {
        cleanable?.clean()
      }
    }
  }

  /**
   * Delegates to destroy, so a use block releases the handle the same way an explicit destroy
   * does.
   */
  @Synchronized
  override fun close() {
    this.destroy()
  }

  internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
    // Retries until the increment succeeds against an unchanged value, so a concurrent destroy
    // cannot slip between the check and the increment.
    do {
        val c = this.callCounter.get()
        // Zero means the handle was already released, so no new call may start.
        if (c == 0L) {
            throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
        }
        if (c == Long.MAX_VALUE) {
            throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
        }
    } while (!this.callCounter.compareAndSet(c, c + 1L))
    try {
      // The block receives a fresh clone rather than the stored handle.
      return block(this.uniffiCloneHandle())
    } finally {
      // If destroy ran while this call held the counter, this decrement is the one that reaches
      // zero and frees the handle.
      if (this.callCounter.decrementAndGet() == 0L) {
        cleanable?.clean()
      }
    }
  }

  /**
   * Asks the native side for a new handle to the same object for each call.
   */
  fun uniffiCloneHandle(): Long {
    if (handle == 0.toLong()) {
        throw InternalException("uniffiCloneHandle() called on NoHandle object");
    }
    return uniffiRustCall() { status ->
      UniffiLib.uniffi_iroh_ffi_fn_clone_sendstream(handle, status)
    }
  }

    
  /**
   * callWithHandle wraps only the synchronous call that starts the native future, so the counter
   * is back down before the await. The void poll, complete and free functions are used, and the
   * result lifts to Unit.
   */
  @Throws(IrohException::class)
      override suspend fun `finish`() {
      return uniffiRustCallAsync(
        callWithHandle {
          UniffiLib.uniffi_iroh_ffi_fn_method_sendstream_finish(
            it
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
       * Reads the result from a Rust buffer as a String. It uses the null error handler instead of
       * IrohException.ErrorHandler.
       */
      override suspend fun `id`(): kotlin.String {
      return uniffiRustCallAsync(
        callWithHandle {
          UniffiLib.uniffi_iroh_ffi_fn_method_sendstream_id(
            it
          )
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
   * Uses the i32 future functions and lifts the 32-bit result into an Int.
   */
  @Throws(IrohException::class)
      override suspend fun `priority`(): kotlin.Int {
      return uniffiRustCallAsync(
        callWithHandle {
          UniffiLib.uniffi_iroh_ffi_fn_method_sendstream_priority(
            it
          )
        },
        UniffiLib::ffi_iroh_ffi_rust_future_poll_i32,
        UniffiLib::ffi_iroh_ffi_rust_future_complete_i32,
        UniffiLib::ffi_iroh_ffi_rust_future_free_i32,
        // lift function
        { FfiConverterInt.lift(it) },
        // Error FFI converter
        IrohException.ErrorHandler,
      )
    
  }
    
  /**
   * The ULong error code is lowered before it crosses to native code.
   */
  @Throws(IrohException::class)
      override suspend fun `reset`(`errorCode`: kotlin.ULong) {
      return uniffiRustCallAsync(
        callWithHandle {
          UniffiLib.uniffi_iroh_ffi_fn_method_sendstream_reset(
            it, 
            FfiConverterULong.lower(`errorCode`),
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
   * Passes the Int priority lowered by FfiConverterInt and completes with no value.
   */
  @Throws(IrohException::class)
      override suspend fun `setPriority`(`p`: kotlin.Int) {
      return uniffiRustCallAsync(
        callWithHandle {
          UniffiLib.uniffi_iroh_ffi_fn_method_sendstream_set_priority(
            it, 
            FfiConverterInt.lower(`p`),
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
   * The buffer lifts through the optional converter, so the result is null when no value is
   * present.
   */
  @Throws(IrohException::class)
      override suspend fun `stopped`(): kotlin.ULong? {
      return uniffiRustCallAsync(
        callWithHandle {
          UniffiLib.uniffi_iroh_ffi_fn_method_sendstream_stopped(
            it
          )
        },
        { future, callback, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_iroh_ffi_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_iroh_ffi_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterOptionalULong.lift(it) },
        // Error FFI converter
        IrohException.ErrorHandler,
      )
    
  }
    
  /**
   * Lowers the byte array, then lifts the u64 result to a ULong.
   */
  @Throws(IrohException::class)
      override suspend fun `write`(`buf`: kotlin.ByteArray): kotlin.ULong {
      return uniffiRustCallAsync(
        callWithHandle {
          UniffiLib.uniffi_iroh_ffi_fn_method_sendstream_write(
            it, 
            FfiConverterByteArray.lower(`buf`),
          )
        },
        UniffiLib::ffi_iroh_ffi_rust_future_poll_u64,
        UniffiLib::ffi_iroh_ffi_rust_future_complete_u64,
        UniffiLib::ffi_iroh_ffi_rust_future_free_u64,
        // lift function
        { FfiConverterULong.lift(it) },
        // Error FFI converter
        IrohException.ErrorHandler,
      )
    
  }
    
  /**
   * Uses the same lowering as write but the void future functions, so nothing is returned.
   */
  @Throws(IrohException::class)
      override suspend fun `writeAll`(`buf`: kotlin.ByteArray) {
      return uniffiRustCallAsync(
        callWithHandle {
          UniffiLib.uniffi_iroh_ffi_fn_method_sendstream_write_all(
            it, 
            FfiConverterByteArray.lower(`buf`),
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
   * Empty companion object.
   */
  companion object
}
