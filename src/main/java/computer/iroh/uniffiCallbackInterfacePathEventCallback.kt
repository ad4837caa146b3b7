/*
 * Routes Rust calls for a path-event callback to a Kotlin object held under a numeric handle in
 * FfiConverterTypePathEventCallback.handleMap. register passes the native library a vtable of
 * free, clone and onEvent, and Rust then calls those entries with handles. onEvent lifts one path
 * event from the buffer and awaits the Kotlin method in a GlobalScope coroutine. It reports the
 * outcome later through the completion callback, so the native call itself returns at once.
 */
package computer.iroh

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// The ForeignCallback that is passed to Rust.
internal object uniffiCallbackInterfacePathEventCallback {
    object `onEvent`: UniffiCallbackInterfacePathEventCallbackMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `event`: RustBuffer.ByValue,
            uniffiFutureCallback: UniffiForeignFutureCompleteVoid,
            uniffiCallbackData: Long,
            uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct,
        ) {
            val uniffiObj = FfiConverterTypePathEventCallback.handleMap.get(uniffiHandle)
            val makeCall = suspend  {
                uniffiObj.`onEvent`( FfiConverterTypePathEvent.lift(`event`), )
            }

            // Success sends a default-constructed call status, unlike the codes 1 and 2 built for
            // failures, and writes the result struct before passing it to the completion callback.
            val uniffiHandleSuccess = { _: Unit ->
                val uniffiResult = UniffiForeignFutureResultVoid.UniffiByValue(
                    UniffiRustCallStatus.ByValue(),
                )
                uniffiResult.write()
                uniffiFutureCallback.callback(uniffiCallbackData, uniffiResult,)
            }

            val uniffiHandleError = { callStatus: UniffiRustCallStatus.ByValue ->
                uniffiFutureCallback.callback(
                    uniffiCallbackData,
                    UniffiForeignFutureResultVoid.UniffiByValue(
                        callStatus,
                    ),
                )
            }

            val job = GlobalScope.launch {
                val result = try {
                    makeCall()
                } catch(e: Exception) {
                    // CallbackException maps to status 1 as a typed error; any other exception
                    // maps to status 2 carrying only its toString() text.
                    if (e is CallbackException) {
                        uniffiHandleError(UniffiRustCallStatus.create(1, FfiConverterTypeCallbackError.lower(e)))
                    } else {
                        uniffiHandleError(UniffiRustCallStatus.create(2, FfiConverterString.lower(e.toString())))
                    }
                    // Without this return, a failed call would also be reported as a success.
                    return@launch
                }
                uniffiHandleSuccess(result)
            }

            // Registers the job under a new handle and hands that handle back to Rust through the
            // out-parameter, paired with uniffiForeignFutureDroppedCallbackImpl.
            val handle = uniffiForeignFutureHandleMap.insert(job)
            uniffiOutDroppedCallback.uniffiSetValue(
                UniffiForeignFutureDroppedCallbackStruct(
                    handle,
                    uniffiForeignFutureDroppedCallbackImpl,
                )
            )
        }
    }


    object uniffiFree: UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            // Removes the entry under this handle from the map that onEvent reads.
            FfiConverterTypePathEventCallback.handleMap.remove(handle)
        }
    }

    object uniffiClone: UniffiCallbackInterfaceClone {
        override fun callback(handle: Long): Long {
            // Returns to Rust whatever handle the map's clone produces for the given one.
            return FfiConverterTypePathEventCallback.handleMap.clone(handle)
        }
    }

    internal var vtable: UniffiVTableCallbackInterfacePathEventCallback.UniffiByValue =
        UniffiVTableCallbackInterfacePathEventCallback.UniffiByValue(
            uniffiFree,
            uniffiClone,
                `onEvent`,
        )

    // The ffiCallback which we pass to Rust.
    internal fun register(lib: UniffiLib) {
        lib.`uniffi_iroh_ffi_fn_init_callback_vtable_patheventcallback`(vtable)
    }
}
