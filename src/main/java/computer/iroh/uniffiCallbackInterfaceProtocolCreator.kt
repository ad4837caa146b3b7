/*
 * Provides the same handle-based callback bridge for ProtocolCreator. Native code passes a handle
 * plus an Endpoint, create runs on the Kotlin object found in
 * FfiConverterTypeProtocolCreator.handleMap, and its ProtocolHandler result goes back as a Long.
 */
package computer.iroh

import com.sun.jna.ptr.LongByReference

internal object uniffiCallbackInterfaceProtocolCreator {
    internal object create : UniffiCallbackInterfaceProtocolCreatorMethod0 {
        override fun callback(`uniffiHandle`: Long, `endpoint`: Long, `uniffiOutReturn`: LongByReference, uniffiCallStatus: UniffiRustCallStatus) {
            val uniffiObj = FfiConverterTypeProtocolCreator.handleMap.get(`uniffiHandle`)
            val makeCall = { ->
                uniffiObj.`create`(FfiConverterTypeEndpoint.lift(`endpoint`),
                )
            }
            // The ProtocolHandler is lowered to its Long form and stored in uniffiOutReturn, which
            // is how the result reaches the native caller.
            val writeReturn = { value: ProtocolHandler -> uniffiOutReturn.setValue(FfiConverterTypeProtocolHandler.lower(value)) }
            uniffiTraitInterfaceCall(uniffiCallStatus, makeCall, writeReturn)
        }
    }

    internal object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            FfiConverterTypeProtocolCreator.handleMap.remove(handle)
        }
    }

    internal object uniffiClone : UniffiCallbackInterfaceClone {
        @Throws(InternalException::class)
        override fun callback(handle: Long): Long {
            return FfiConverterTypeProtocolCreator.handleMap.clone(handle)
        }
    }

    /**
     * Constructor arguments are positional, so free, clone and create must stay in the order the
     * vtable type expects.
     */
    internal var vtable: UniffiVTableCallbackInterfaceProtocolCreator.UniffiByValue = UniffiVTableCallbackInterfaceProtocolCreator.UniffiByValue(
        uniffiFree,
        uniffiClone,
        create,
    )

    // Hands the callback vtable to the native library
    internal fun register(lib: UniffiLib) {
        lib.uniffi_iroh_ffi_fn_init_callback_vtable_protocolcreator(vtable)
    }
}
