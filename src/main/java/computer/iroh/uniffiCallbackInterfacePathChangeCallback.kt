/*
 * Lets Rust invoke a Kotlin path-change callback object that is looked up by a numeric handle in
 * FfiConverterTypePathChangeCallback.handleMap. register hands the native library a vtable of
 * three entries (free, clone and onChange), after which Rust drives them by handle. onChange lifts
 * the incoming buffer into a sequence of path snapshots and runs the Kotlin method inside a
 * GlobalScope coroutine. It reports success or an error status later through the completion
 * callback it was given, while free and clone edit the same handle map that onChange reads.
 */
package computer.iroh

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// The ForeignCallback that is passed to Rust.
internal object uniffiCallbackInterfacePathChangeCallback {
    object `onChange`: UniffiCallbackInterfacePathChangeCallbackMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `paths`: RustBuffer.ByValue,
            uniffiFutureCallback: UniffiForeignFutureCompleteVoid,
            uniffiCallbackData: Long,
            uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct,
        ) {
            val uniffiObj = FfiConverterTypePathChangeCallback.handleMap.get(uniffiHandle)
            val makeCall = suspend  {
                uniffiObj.`onChange`( FfiConverterSequenceTypePathSnapshot.lift(`paths`), )
            }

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

            // The coroutine runs on its own, so this callback returns to Rust before onChange
            // finishes; the outcome arrives only through uniffiFutureCallback.
            val job = GlobalScope.launch {
                val result = try {
                    makeCall()
                } catch(e: Exception) {
                    // A CallbackException is lowered as a typed error under status 1; any other
                    // Exception becomes status 2 carrying just its toString() text.
                    if (e is CallbackException) {
                        uniffiHandleError(UniffiRustCallStatus.create(1, FfiConverterTypeCallbackError.lower(e)))
                    } else {
                        uniffiHandleError(UniffiRustCallStatus.create(2, FfiConverterString.lower(e.toString())))
                    }
                    // Leaves the coroutine so that a failed call never also reaches
                    // uniffiHandleSuccess.
                    return@launch
                }
                uniffiHandleSuccess(result)
            }

            // The job gets its own handle, which is written together with
            // uniffiForeignFutureDroppedCallbackImpl into the out-parameter Rust supplied.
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
            FfiConverterTypePathChangeCallback.handleMap.remove(handle)
        }
    }

    object uniffiClone: UniffiCallbackInterfaceClone {
        override fun callback(handle: Long): Long {
            return FfiConverterTypePathChangeCallback.handleMap.clone(handle)
        }
    }

    internal var vtable: UniffiVTableCallbackInterfacePathChangeCallback.UniffiByValue =
        UniffiVTableCallbackInterfacePathChangeCallback.UniffiByValue(
            uniffiFree,
            uniffiClone,
                `onChange`,
        )

    // The ffiCallback which we pass to Rust.
    internal fun register(lib: UniffiLib) {
        lib.`uniffi_iroh_ffi_fn_init_callback_vtable_pathchangecallback`(vtable)
    }
}
