/*
 * Lets native code call back into Kotlin Preset objects. Each callback finds the Kotlin object by
 * its Long handle in FfiConverterTypePreset.handleMap, and the free, clone and apply objects are
 * bundled into one vtable that register hands to the native library.
 */
package computer.iroh

import com.sun.jna.Pointer

internal object uniffiCallbackInterfacePreset {
    internal object apply : UniffiCallbackInterfacePresetMethod0 {
        override fun callback(`uniffiHandle`: Long, `builder`: Long, `uniffiOutReturn`: Pointer, uniffiCallStatus: UniffiRustCallStatus) {
            val uniffiObj = FfiConverterTypePreset.handleMap.get(`uniffiHandle`)
            val makeCall = { ->
                uniffiObj.`apply`(FfiConverterTypeEndpointBuilder.lift(`builder`),
                )
            }
            // apply returns Unit, so nothing is written through uniffiOutReturn.
            val writeReturn = { _: Unit -> Unit }
            uniffiTraitInterfaceCall(uniffiCallStatus, makeCall, writeReturn)
        }
    }

    internal object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            // Drops the map entry, so this handle no longer resolves to the object.
            FfiConverterTypePreset.handleMap.remove(handle)
        }
    }

    internal object uniffiClone : UniffiCallbackInterfaceClone {
        @Throws(InternalException::class)
        override fun callback(handle: Long): Long {
            return FfiConverterTypePreset.handleMap.clone(handle)
        }
    }

    internal var vtable: UniffiVTableCallbackInterfacePreset.UniffiByValue = UniffiVTableCallbackInterfacePreset.UniffiByValue(
        uniffiFree,
        uniffiClone,
        apply,
    )

    // Hands the callback vtable to the native library
    internal fun register(lib: UniffiLib) {
        lib.uniffi_iroh_ffi_fn_init_callback_vtable_preset(vtable)
    }
}
