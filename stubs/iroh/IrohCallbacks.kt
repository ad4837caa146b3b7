// Stand-in for the missing half of iroh's generated Kotlin binding (package computer.iroh): the
// callback interfaces, their native-backed implementations (*Impl), the vtable method types and the
// callback registrations UniffiLib's init calls that the generated files lack. Written from callers.
package computer.iroh

import com.sun.jna.Callback
import com.sun.jna.Pointer
import com.sun.jna.Structure
import com.sun.jna.ptr.LongByReference

interface AddrChangeCallback {
    suspend fun onChange(addr: EndpointAddr)
}

interface HomeRelayCallback {
    suspend fun onChange(relayUrls: List<String>)
}

interface NetworkChangeCallback {
    suspend fun onChange()
}

interface PathChangeCallback {
    suspend fun onChange(paths: List<PathSnapshot>)
}

interface PathEventCallback {
    suspend fun onEvent(event: PathEvent)
}

interface Preset {
    fun apply(builder: EndpointBuilder)
}

interface ProtocolCreator {
    fun create(endpoint: Endpoint): ProtocolHandler
}

interface ProtocolHandler {
    suspend fun accept(conn: Connection)
    suspend fun shutdown()
}

open class AddrChangeCallbackImpl(@Suppress("UNUSED_PARAMETER") withHandle: UniffiWithHandle, handle: Long) :
    UniffiObject(handle, UniffiLib::uniffi_iroh_ffi_fn_clone_addrchangecallback, UniffiLib::uniffi_iroh_ffi_fn_free_addrchangecallback),
    AddrChangeCallback {
    override suspend fun onChange(addr: EndpointAddr) = uniffiAwaitVoid(callWithHandle {
        UniffiLib.uniffi_iroh_ffi_fn_method_addrchangecallback_on_change(it, FfiConverterTypeEndpointAddr.lower(addr))
    }, CallbackException)
}

open class HomeRelayCallbackImpl(@Suppress("UNUSED_PARAMETER") withHandle: UniffiWithHandle, handle: Long) :
    UniffiObject(handle, UniffiLib::uniffi_iroh_ffi_fn_clone_homerelaycallback, UniffiLib::uniffi_iroh_ffi_fn_free_homerelaycallback),
    HomeRelayCallback {
    override suspend fun onChange(relayUrls: List<String>) = uniffiAwaitVoid(callWithHandle {
        UniffiLib.uniffi_iroh_ffi_fn_method_homerelaycallback_on_change(it, FfiConverterSequenceString.lower(relayUrls))
    }, CallbackException)
}

open class NetworkChangeCallbackImpl(@Suppress("UNUSED_PARAMETER") withHandle: UniffiWithHandle, handle: Long) :
    UniffiObject(handle, UniffiLib::uniffi_iroh_ffi_fn_clone_networkchangecallback, UniffiLib::uniffi_iroh_ffi_fn_free_networkchangecallback),
    NetworkChangeCallback {
    override suspend fun onChange() = uniffiAwaitVoid(callWithHandle {
        UniffiLib.uniffi_iroh_ffi_fn_method_networkchangecallback_on_change(it)
    }, CallbackException)
}

open class PathChangeCallbackImpl(@Suppress("UNUSED_PARAMETER") withHandle: UniffiWithHandle, handle: Long) :
    UniffiObject(handle, UniffiLib::uniffi_iroh_ffi_fn_clone_pathchangecallback, UniffiLib::uniffi_iroh_ffi_fn_free_pathchangecallback),
    PathChangeCallback {
    override suspend fun onChange(paths: List<PathSnapshot>) = uniffiAwaitVoid(callWithHandle {
        UniffiLib.uniffi_iroh_ffi_fn_method_pathchangecallback_on_change(it, FfiConverterSequenceTypePathSnapshot.lower(paths))
    }, CallbackException)
}

open class PathEventCallbackImpl(@Suppress("UNUSED_PARAMETER") withHandle: UniffiWithHandle, handle: Long) :
    UniffiObject(handle, UniffiLib::uniffi_iroh_ffi_fn_clone_patheventcallback, UniffiLib::uniffi_iroh_ffi_fn_free_patheventcallback),
    PathEventCallback {
    override suspend fun onEvent(event: PathEvent) = uniffiAwaitVoid(callWithHandle {
        UniffiLib.uniffi_iroh_ffi_fn_method_patheventcallback_on_event(it, FfiConverterTypePathEvent.lower(event))
    }, CallbackException)
}

open class PresetImpl(@Suppress("UNUSED_PARAMETER") withHandle: UniffiWithHandle, handle: Long) :
    UniffiObject(handle, UniffiLib::uniffi_iroh_ffi_fn_clone_preset, UniffiLib::uniffi_iroh_ffi_fn_free_preset), Preset {
    override fun apply(builder: EndpointBuilder) = callWithHandle { h ->
        uniffiRustCall { UniffiLib.uniffi_iroh_ffi_fn_method_preset_apply(h, FfiConverterTypeEndpointBuilder.lower(builder), it) }
    }
}

open class ProtocolCreatorImpl(@Suppress("UNUSED_PARAMETER") withHandle: UniffiWithHandle, handle: Long) :
    UniffiObject(handle, UniffiLib::uniffi_iroh_ffi_fn_clone_protocolcreator, UniffiLib::uniffi_iroh_ffi_fn_free_protocolcreator),
    ProtocolCreator {
    override fun create(endpoint: Endpoint): ProtocolHandler = FfiConverterTypeProtocolHandler.lift(callWithHandle { h ->
        uniffiRustCall { UniffiLib.uniffi_iroh_ffi_fn_method_protocolcreator_create(h, FfiConverterTypeEndpoint.lower(endpoint), it) }
    })
}

open class ProtocolHandlerImpl(@Suppress("UNUSED_PARAMETER") withHandle: UniffiWithHandle, handle: Long) :
    UniffiObject(handle, UniffiLib::uniffi_iroh_ffi_fn_clone_protocolhandler, UniffiLib::uniffi_iroh_ffi_fn_free_protocolhandler),
    ProtocolHandler {
    override suspend fun accept(conn: Connection) = uniffiAwaitVoid(callWithHandle {
        UniffiLib.uniffi_iroh_ffi_fn_method_protocolhandler_accept(it, FfiConverterTypeConnection.lower(conn))
    }, CallbackException)

    override suspend fun shutdown() = uniffiAwaitVoid(callWithHandle {
        UniffiLib.uniffi_iroh_ffi_fn_method_protocolhandler_shutdown(it)
    }, CallbackException)
}

// Vtable method types: the foreign side of each callback method, as native code calls it.

internal interface UniffiCallbackInterfacePresetMethod0 : Callback {
    fun callback(uniffiHandle: Long, builder: Long, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus)
}

internal interface UniffiCallbackInterfaceProtocolCreatorMethod0 : Callback {
    fun callback(uniffiHandle: Long, endpoint: Long, uniffiOutReturn: LongByReference, uniffiCallStatus: UniffiRustCallStatus)
}

internal interface UniffiCallbackInterfaceAddrChangeCallbackMethod0 : Callback {
    fun callback(uniffiHandle: Long, addr: Long, uniffiFutureCallback: UniffiForeignFutureCompleteVoid, uniffiCallbackData: Long,
                 uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct)
}

internal interface UniffiCallbackInterfaceHomeRelayCallbackMethod0 : Callback {
    fun callback(uniffiHandle: Long, relayUrls: RustBuffer.ByValue, uniffiFutureCallback: UniffiForeignFutureCompleteVoid,
                 uniffiCallbackData: Long, uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct)
}

internal interface UniffiCallbackInterfaceNetworkChangeCallbackMethod0 : Callback {
    fun callback(uniffiHandle: Long, uniffiFutureCallback: UniffiForeignFutureCompleteVoid, uniffiCallbackData: Long,
                 uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct)
}

internal interface UniffiCallbackInterfacePathChangeCallbackMethod0 : Callback {
    fun callback(uniffiHandle: Long, paths: RustBuffer.ByValue, uniffiFutureCallback: UniffiForeignFutureCompleteVoid,
                 uniffiCallbackData: Long, uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct)
}

internal interface UniffiCallbackInterfacePathEventCallbackMethod0 : Callback {
    fun callback(uniffiHandle: Long, event: RustBuffer.ByValue, uniffiFutureCallback: UniffiForeignFutureCompleteVoid,
                 uniffiCallbackData: Long, uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct)
}

internal interface UniffiCallbackInterfaceProtocolHandlerMethod0 : Callback {
    fun callback(uniffiHandle: Long, conn: Long, uniffiFutureCallback: UniffiForeignFutureCompleteVoid, uniffiCallbackData: Long,
                 uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct)
}

internal interface UniffiCallbackInterfaceProtocolHandlerMethod1 : Callback {
    fun callback(uniffiHandle: Long, uniffiFutureCallback: UniffiForeignFutureCompleteVoid, uniffiCallbackData: Long,
                 uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct)
}

@Structure.FieldOrder("uniffiFree", "uniffiClone", "onChange")
internal open class UniffiVTableCallbackInterfaceAddrChangeCallback(
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField internal var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField internal var onChange: UniffiCallbackInterfaceAddrChangeCallbackMethod0? = null,
) : Structure() {
    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        onChange: UniffiCallbackInterfaceAddrChangeCallbackMethod0? = null,
    ) : UniffiVTableCallbackInterfaceAddrChangeCallback(uniffiFree, uniffiClone, onChange), Structure.ByValue
}

internal object uniffiCallbackInterfaceAddrChangeCallback {
    internal object onChange : UniffiCallbackInterfaceAddrChangeCallbackMethod0 {
        override fun callback(uniffiHandle: Long, addr: Long, uniffiFutureCallback: UniffiForeignFutureCompleteVoid, uniffiCallbackData: Long,
                              uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct) {
            val uniffiObj = FfiConverterTypeAddrChangeCallback.handleMap.get(uniffiHandle)
            uniffiForeignFutureVoid(uniffiFutureCallback, uniffiCallbackData, uniffiOutDroppedCallback) {
                uniffiObj.onChange(FfiConverterTypeEndpointAddr.lift(addr))
            }
        }
    }

    internal var vtable = UniffiVTableCallbackInterfaceAddrChangeCallback.UniffiByValue(
        UniffiFreeCallback(FfiConverterTypeAddrChangeCallback.handleMap), UniffiCloneCallback(FfiConverterTypeAddrChangeCallback.handleMap), onChange)

    internal fun register(lib: UniffiLib) = lib.uniffi_iroh_ffi_fn_init_callback_vtable_addrchangecallback(vtable)
}

internal object uniffiCallbackInterfaceHomeRelayCallback {
    internal object onChange : UniffiCallbackInterfaceHomeRelayCallbackMethod0 {
        override fun callback(uniffiHandle: Long, relayUrls: RustBuffer.ByValue, uniffiFutureCallback: UniffiForeignFutureCompleteVoid,
                              uniffiCallbackData: Long, uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct) {
            val uniffiObj = FfiConverterTypeHomeRelayCallback.handleMap.get(uniffiHandle)
            uniffiForeignFutureVoid(uniffiFutureCallback, uniffiCallbackData, uniffiOutDroppedCallback) {
                uniffiObj.onChange(FfiConverterSequenceString.lift(relayUrls))
            }
        }
    }

    internal var vtable = UniffiVTableCallbackInterfaceHomeRelayCallback.UniffiByValue(
        UniffiFreeCallback(FfiConverterTypeHomeRelayCallback.handleMap), UniffiCloneCallback(FfiConverterTypeHomeRelayCallback.handleMap), onChange)

    internal fun register(lib: UniffiLib) = lib.uniffi_iroh_ffi_fn_init_callback_vtable_homerelaycallback(vtable)
}

internal object uniffiCallbackInterfaceNetworkChangeCallback {
    internal object onChange : UniffiCallbackInterfaceNetworkChangeCallbackMethod0 {
        override fun callback(uniffiHandle: Long, uniffiFutureCallback: UniffiForeignFutureCompleteVoid, uniffiCallbackData: Long,
                              uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct) {
            val uniffiObj = FfiConverterTypeNetworkChangeCallback.handleMap.get(uniffiHandle)
            uniffiForeignFutureVoid(uniffiFutureCallback, uniffiCallbackData, uniffiOutDroppedCallback) { uniffiObj.onChange() }
        }
    }

    internal var vtable = UniffiVTableCallbackInterfaceNetworkChangeCallback.UniffiByValue(
        UniffiFreeCallback(FfiConverterTypeNetworkChangeCallback.handleMap), UniffiCloneCallback(FfiConverterTypeNetworkChangeCallback.handleMap),
        onChange)

    internal fun register(lib: UniffiLib) = lib.uniffi_iroh_ffi_fn_init_callback_vtable_networkchangecallback(vtable)
}

internal object uniffiCallbackInterfaceProtocolHandler {
    internal object accept : UniffiCallbackInterfaceProtocolHandlerMethod0 {
        override fun callback(uniffiHandle: Long, conn: Long, uniffiFutureCallback: UniffiForeignFutureCompleteVoid, uniffiCallbackData: Long,
                              uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct) {
            val uniffiObj = FfiConverterTypeProtocolHandler.handleMap.get(uniffiHandle)
            uniffiForeignFutureVoid(uniffiFutureCallback, uniffiCallbackData, uniffiOutDroppedCallback) {
                uniffiObj.accept(FfiConverterTypeConnection.lift(conn))
            }
        }
    }

    internal object shutdown : UniffiCallbackInterfaceProtocolHandlerMethod1 {
        override fun callback(uniffiHandle: Long, uniffiFutureCallback: UniffiForeignFutureCompleteVoid, uniffiCallbackData: Long,
                              uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct) {
            val uniffiObj = FfiConverterTypeProtocolHandler.handleMap.get(uniffiHandle)
            uniffiForeignFutureVoid(uniffiFutureCallback, uniffiCallbackData, uniffiOutDroppedCallback) { uniffiObj.shutdown() }
        }
    }

    internal var vtable = UniffiVTableCallbackInterfaceProtocolHandler.UniffiByValue(
        UniffiFreeCallback(FfiConverterTypeProtocolHandler.handleMap), UniffiCloneCallback(FfiConverterTypeProtocolHandler.handleMap),
        accept, shutdown)

    internal fun register(lib: UniffiLib) = lib.uniffi_iroh_ffi_fn_init_callback_vtable_protocolhandler(vtable)
}
