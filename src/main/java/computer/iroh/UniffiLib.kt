/*
 * Binds Kotlin to the native iroh_ffi library through JNA direct mapping, so that each external
 * function in this object calls the native symbol of the same name. Native objects cross the
 * boundary as Long handles, and structured or variable-length values cross as RustBuffer.ByValue
 * structs. Synchronous calls report failure through a UniffiRustCallStatus argument. Method and
 * constructor functions that take no status argument and return a Long start asynchronous work,
 * which is then driven through the ffi_iroh_ffi_rust_future_* families at the end of the object.
 * The init block must finish before any external here is callable, and it also registers the
 * callback interfaces so native code can call back into Kotlin.
 */
package computer.iroh

import com.sun.jna.Native

/**
 * Kotlin initializes this object on first access, so the first reference to any member, including
 * CLEANER or any external function, runs the init block below. If that block throws, the first
 * access fails with an initialization error, and every later access fails as well.
 */
internal object UniffiLib {
    /**
     * Built only on first read. Kotlin's default lazy delegate is synchronized, so concurrent
     * first reads still create exactly one cleaner, which is then shared by every reader.
     */
    internal val CLEANER: UniffiCleaner by lazy {
        UniffiCleaner.create()
    }

    init {
        // Binds every external function declared in this class to the library whose name
        // findLibraryName returns for the base name iroh_ffi. It comes first in init because any
        // external call made before it would have no native target. If loading or linking fails,
        // the exception escapes init and the object never initializes.
        Native.register(UniffiLib::class.java, findLibraryName("iroh_ffi"))
        
        // These registrations run only after Native.register, so any external function they reach
        // through this object is already linked. Eight interfaces are registered here, one for
        // each init_callback_vtable function declared below.
        uniffiCallbackInterfaceAddrChangeCallback.register(this)
        uniffiCallbackInterfaceHomeRelayCallback.register(this)
        uniffiCallbackInterfaceNetworkChangeCallback.register(this)
        uniffiCallbackInterfacePathChangeCallback.register(this)
        uniffiCallbackInterfacePathEventCallback.register(this)
        uniffiCallbackInterfacePreset.register(this)
        uniffiCallbackInterfaceProtocolCreator.register(this)
        uniffiCallbackInterfaceProtocolHandler.register(this)
        
    }

    /**
     * Each exported native type has a clone and free pair. clone returns a new Long handle to the
     * same native object, and free releases one handle. Each handle obtained should reach free
     * exactly once and must not be used after that. Both report failure only through the status
     * argument.
     */
    external fun uniffi_iroh_ffi_fn_clone_accepting(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_accepting(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * This function has no UniffiRustCallStatus parameter, so it is asynchronous: the Long it
     * returns is a future handle, not the result. The value and any error arrive only through the
     * matching ffi_iroh_ffi_rust_future_complete_* call after polling. The trailing comma before
     * the closing parenthesis is legal Kotlin, so ptr is the only parameter.
     */
    external fun uniffi_iroh_ffi_fn_method_accepting_alpn(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_accepting_connect(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_clone_connecting(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_connecting(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_method_connecting_alpn(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_connecting_connect(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_connecting_remote_id(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_clone_incoming(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_incoming(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * Accepting, ignoring, refusing and retrying an incoming connection are all asynchronous in
     * the same way. Each takes only the incoming object's handle and returns a future handle, so
     * none of them can fail at the moment of the call.
     */
    external fun uniffi_iroh_ffi_fn_method_incoming_accept(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_incoming_ignore(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_incoming_local_addr(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_incoming_refuse(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_incoming_remote_addr(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_incoming_remote_addr_validated(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_incoming_retry(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_clone_bistream(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_bistream(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * Unlike the stream operations of the stream types further down, these two are synchronous.
     * They take a status argument and directly return a Long handle to a native object. The caller
     * owns that handle and must release it through the matching free function.
     */
    external fun uniffi_iroh_ffi_fn_method_bistream_recv(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_method_bistream_send(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_clone_connection(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_connection(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * Stream acceptance and opening wait on the peer, so they are asynchronous. Each returns a
     * future whose completed value must be taken with the matching complete function.
     */
    external fun uniffi_iroh_ffi_fn_method_connection_accept_bi(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_connection_accept_uni(`ptr`: Long,
        
    ): Long
    /**
     * The result is a RustBuffer holding serialized data. Its memory belongs to the native
     * allocator, not the JVM heap, so after reading it the caller must pass it to
     * ffi_iroh_ffi_rustbuffer_free.
     */
    external fun uniffi_iroh_ffi_fn_method_connection_alpn(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    /**
     * Arguments are passed in declaration order: the connection handle, errorCode as a Long, then
     * reason as a RustBuffer the caller has already filled. The function returns Unit, so failure
     * is visible only through the status.
     */
    external fun uniffi_iroh_ffi_fn_method_connection_close(`ptr`: Long,
        `errorCode`: Long,
        `reason`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_method_connection_close_reason(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    external fun uniffi_iroh_ffi_fn_method_connection_closed(`ptr`: Long,
        
    ): Long
    /**
     * This value returns as a plain Long, while max_datagram_size below returns a RustBuffer. The
     * second value is therefore serialized and must be decoded and freed, not read directly.
     */
    external fun uniffi_iroh_ffi_fn_method_connection_datagram_send_buffer_space(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_method_connection_max_datagram_size(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    external fun uniffi_iroh_ffi_fn_method_connection_open_bi(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_connection_open_uni(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_connection_paths(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    external fun uniffi_iroh_ffi_fn_method_connection_read_datagram(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_connection_remote_id(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_method_connection_rtt(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    /**
     * This is the synchronous send, which returns once the call completes and reports failure
     * through the status. Its waiting variant below takes the same data but runs as a future.
     */
    external fun uniffi_iroh_ffi_fn_method_connection_send_datagram(`ptr`: Long,
        `data`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * This takes the same data RustBuffer as send_datagram but has no status parameter and returns
     * a Long. Completion and any error arrive only through the rust_future functions for this
     * handle.
     */
    external fun uniffi_iroh_ffi_fn_method_connection_send_datagram_wait(`ptr`: Long,
        `data`: RustBuffer.ByValue,
        
    ): Long
    /**
     * These setters return Unit and take a status, so they change the native connection in place
     * and signal rejection only through the status argument.
     */
    external fun uniffi_iroh_ffi_fn_method_connection_set_max_concurrent_bi_streams(`ptr`: Long,
        `count`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_method_connection_set_max_concurrent_uni_streams(`ptr`: Long,
        `count`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_method_connection_set_receive_window(`ptr`: Long,
        `bytes`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_method_connection_side(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    external fun uniffi_iroh_ffi_fn_method_connection_stable_id(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_method_connection_stats(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    /**
     * The callback arrives as a Long handle, not as a Kotlin object, so the Kotlin implementation
     * must already be converted into a handle the native side can call. That requires the matching
     * callback interface to have been registered in init. The Long result comes back
     * synchronously.
     */
    external fun uniffi_iroh_ffi_fn_method_connection_watch_path_events(`ptr`: Long,
        `callback`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_method_connection_watch_paths(`ptr`: Long,
        `callback`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_clone_endpoint(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_endpoint(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * This asynchronous constructor takes the options serialized in a RustBuffer. No endpoint
     * exists until the returned future is polled to readiness and completed, and completion yields
     * the endpoint handle or an error.
     */
    external fun uniffi_iroh_ffi_fn_constructor_endpoint_bind(`options`: RustBuffer.ByValue,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_endpoint_accept_next(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_endpoint_add_external_addr(`ptr`: Long,
        `addr`: RustBuffer.ByValue,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_endpoint_addr(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_method_endpoint_bound_sockets(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    external fun uniffi_iroh_ffi_fn_method_endpoint_close(`ptr`: Long,
        
    ): Long
    /**
     * connect and connect_pending have identical signatures: the target address as an object
     * handle and the alpn bytes in a RustBuffer. Both are asynchronous, so each returns a future
     * handle whose completion gives the result.
     */
    external fun uniffi_iroh_ffi_fn_method_endpoint_connect(`ptr`: Long,
        `addr`: Long,
        `alpn`: RustBuffer.ByValue,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_endpoint_connect_pending(`ptr`: Long,
        `addr`: Long,
        `alpn`: RustBuffer.ByValue,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_endpoint_id(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_method_endpoint_insert_relay(`ptr`: Long,
        `config`: RustBuffer.ByValue,
        
    ): Long
    /**
     * The boolean result crosses as a Byte. Under UniFFI's encoding, 0 means false and any nonzero
     * value means true. For example, 1 means the endpoint is closed.
     */
    external fun uniffi_iroh_ffi_fn_method_endpoint_is_closed(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Byte
    external fun uniffi_iroh_ffi_fn_method_endpoint_online(`ptr`: Long,
        
    ): Long
    /**
     * The remote id is passed as an object handle. The call is asynchronous even though it only
     * looks up data.
     */
    external fun uniffi_iroh_ffi_fn_method_endpoint_remote_addr(`ptr`: Long,
        `id`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_endpoint_remove_external_addr(`ptr`: Long,
        `addr`: RustBuffer.ByValue,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_endpoint_remove_relay(`ptr`: Long,
        `url`: RustBuffer.ByValue,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_endpoint_secret_key(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_method_endpoint_set_alpns(`ptr`: Long,
        `alpns`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_method_endpoint_stats(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    /**
     * The three watch functions all take a callback handle and synchronously return a Long. Each
     * one matches a callback interface registered in init: AddrChange, HomeRelay and NetworkChange
     * respectively.
     */
    external fun uniffi_iroh_ffi_fn_method_endpoint_watch_addr(`ptr`: Long,
        `callback`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_method_endpoint_watch_home_relay(`ptr`: Long,
        `callback`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_method_endpoint_watch_network_change(`ptr`: Long,
        `callback`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_clone_endpointbuilder(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_endpointbuilder(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * This synchronous constructor takes no inputs, and the Long it returns is the new builder's
     * handle. Every builder method below except bind returns Unit and takes a status, so it
     * changes that one native builder in place. bind alone is asynchronous and produces the
     * endpoint.
     */
    external fun uniffi_iroh_ffi_fn_constructor_endpointbuilder_new(
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_method_endpointbuilder_alpns(`ptr`: Long,
        `alpns`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_method_endpointbuilder_apply_minimal(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_method_endpointbuilder_apply_n0(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_method_endpointbuilder_apply_n0_disable_relay(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_method_endpointbuilder_bind(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_endpointbuilder_bind_addr(`ptr`: Long,
        `addr`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * The relay mode is passed as the handle of a relay-mode object built by one of the relaymode
     * constructors further down, not as a serialized value.
     */
    external fun uniffi_iroh_ffi_fn_method_endpointbuilder_relay_mode(`ptr`: Long,
        `mode`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_method_endpointbuilder_secret_key(`ptr`: Long,
        `bytes`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_clone_preset(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_preset(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * This takes the vtable structure directly instead of a handle. It has no status parameter and
     * returns Unit, so the native side cannot report a failure from this call.
     */
    external fun uniffi_iroh_ffi_fn_init_callback_vtable_preset(`vtable`: UniffiVTableCallbackInterfacePreset): Unit
    /**
     * The builder is passed as a handle, and the function returns Unit, so the preset changes that
     * builder in place. Failure appears only through the status.
     */
    external fun uniffi_iroh_ffi_fn_method_preset_apply(`ptr`: Long,
        `builder`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_clone_protocolcreator(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_protocolcreator(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_init_callback_vtable_protocolcreator(`vtable`: UniffiVTableCallbackInterfaceProtocolCreator): Unit
    /**
     * This runs synchronously. It takes an endpoint handle and returns a Long handle to the
     * created native object, which the caller must later free.
     */
    external fun uniffi_iroh_ffi_fn_method_protocolcreator_create(`ptr`: Long,
        `endpoint`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_clone_protocolhandler(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_protocolhandler(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_init_callback_vtable_protocolhandler(`vtable`: UniffiVTableCallbackInterfaceProtocolHandler): Unit
    /**
     * The connection is passed as a handle. Like shutdown below, this method is asynchronous, so
     * its outcome arrives only through the future functions.
     */
    external fun uniffi_iroh_ffi_fn_method_protocolhandler_accept(`ptr`: Long,
        `conn`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_protocolhandler_shutdown(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_clone_recvstream(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_recvstream(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_method_recvstream_bytes_read(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_recvstream_id(`ptr`: Long,
        
    ): Long
    /**
     * Size limits for reads cross as a 32-bit Int, unlike the Long error codes and counts used
     * elsewhere. All three read operations are asynchronous and deliver their data when the future
     * completes.
     */
    external fun uniffi_iroh_ffi_fn_method_recvstream_read(`ptr`: Long,
        `sizeLimit`: Int,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_recvstream_read_exact(`ptr`: Long,
        `size`: Int,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_recvstream_read_to_end(`ptr`: Long,
        `sizeLimit`: Int,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_recvstream_received_reset(`ptr`: Long,
        
    ): Long
    /**
     * The error code is passed as a Long. stop, like reset on the send side, is asynchronous and
     * returns a future handle.
     */
    external fun uniffi_iroh_ffi_fn_method_recvstream_stop(`ptr`: Long,
        `errorCode`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_clone_sendstream(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_sendstream(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_method_sendstream_finish(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_sendstream_id(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_sendstream_priority(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_sendstream_reset(`ptr`: Long,
        `errorCode`: Long,
        
    ): Long
    /**
     * The priority crosses as an Int. Setting it is asynchronous, like reading it back through
     * priority above.
     */
    external fun uniffi_iroh_ffi_fn_method_sendstream_set_priority(`ptr`: Long,
        `p`: Int,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_sendstream_stopped(`ptr`: Long,
        
    ): Long
    /**
     * The bytes to send travel in a RustBuffer the caller fills beforehand. Both write variants
     * are asynchronous, so their results and errors appear only on completion.
     */
    external fun uniffi_iroh_ffi_fn_method_sendstream_write(`ptr`: Long,
        `buf`: RustBuffer.ByValue,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_sendstream_write_all(`ptr`: Long,
        `buf`: RustBuffer.ByValue,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_clone_iroherror(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_iroherror(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * Every accessor on this error object is synchronous and returns text or a flag. This lets
     * Kotlin inspect an error while holding its handle, which the caller still releases with
     * free_iroherror.
     */
    external fun uniffi_iroh_ffi_fn_method_iroherror_debug_message(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    /**
     * The kind to test is passed serialized in a RustBuffer, and the answer comes back as a Byte
     * flag where 0 means false.
     */
    external fun uniffi_iroh_ffi_fn_method_iroherror_is_kind(`ptr`: Long,
        `kind`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Byte
    external fun uniffi_iroh_ffi_fn_method_iroherror_kind(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    external fun uniffi_iroh_ffi_fn_method_iroherror_message(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    /**
     * The uniffi_trait_* functions expose the native type's trait implementations. display and
     * debug return text in a RustBuffer, eq_eq and eq_ne compare two handles and return Byte
     * flags, and hash returns a Long.
     */
    external fun uniffi_iroh_ffi_fn_method_iroherror_uniffi_trait_debug(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    external fun uniffi_iroh_ffi_fn_clone_endpointid(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_endpointid(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * Both constructors parse caller input. An input that the native side rejects is reported
     * through the status rather than through the returned handle.
     */
    external fun uniffi_iroh_ffi_fn_constructor_endpointid_from_bytes(`bytes`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_constructor_endpointid_from_string(`s`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_method_endpointid_fmt_short(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    external fun uniffi_iroh_ffi_fn_method_endpointid_to_bytes(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    /**
     * This returns Unit, so the status argument is the only channel for a failed verification. The
     * signature is passed as an object handle, and the message as a RustBuffer.
     */
    external fun uniffi_iroh_ffi_fn_method_endpointid_verify(`ptr`: Long,
        `message`: RustBuffer.ByValue,
        `signature`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_method_endpointid_uniffi_trait_display(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    /**
     * The second object is passed as another handle. The comparison result is a Byte flag, with 0
     * meaning not equal here and, for eq_ne, 0 meaning equal.
     */
    external fun uniffi_iroh_ffi_fn_method_endpointid_uniffi_trait_eq_eq(`ptr`: Long,
        `other`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Byte
    external fun uniffi_iroh_ffi_fn_method_endpointid_uniffi_trait_eq_ne(`ptr`: Long,
        `other`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Byte
    external fun uniffi_iroh_ffi_fn_method_endpointid_uniffi_trait_hash(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_clone_secretkey(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_secretkey(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_constructor_secretkey_from_bytes(`bytes`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    /**
     * This constructor takes no input, so any failure to create the key can surface only through
     * the status.
     */
    external fun uniffi_iroh_ffi_fn_constructor_secretkey_generate(
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_method_secretkey_public(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    /**
     * The message goes in a RustBuffer, and the result is returned synchronously as the handle of
     * a signature object, which can later be passed to endpointid_verify.
     */
    external fun uniffi_iroh_ffi_fn_method_secretkey_sign(`ptr`: Long,
        `message`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_method_secretkey_to_bytes(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    external fun uniffi_iroh_ffi_fn_clone_signature(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_signature(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_constructor_signature_from_bytes(`bytes`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_method_signature_to_bytes(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    external fun uniffi_iroh_ffi_fn_method_signature_uniffi_trait_display(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    external fun uniffi_iroh_ffi_fn_method_signature_uniffi_trait_eq_eq(`ptr`: Long,
        `other`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Byte
    external fun uniffi_iroh_ffi_fn_method_signature_uniffi_trait_eq_ne(`ptr`: Long,
        `other`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Byte
    external fun uniffi_iroh_ffi_fn_method_signature_uniffi_trait_hash(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_clone_endpointaddr(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_endpointaddr(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * This builds an address from three inputs: the id as an object handle, and the relay URL and
     * the address list each serialized in a RustBuffer.
     */
    external fun uniffi_iroh_ffi_fn_constructor_endpointaddr_new(`id`: Long,
        `relayUrl`: RustBuffer.ByValue,
        `addresses`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_method_endpointaddr_direct_addresses(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    external fun uniffi_iroh_ffi_fn_method_endpointaddr_id(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_method_endpointaddr_relay_url(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    external fun uniffi_iroh_ffi_fn_method_endpointaddr_uniffi_trait_display(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    external fun uniffi_iroh_ffi_fn_method_endpointaddr_uniffi_trait_eq_eq(`ptr`: Long,
        `other`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Byte
    external fun uniffi_iroh_ffi_fn_method_endpointaddr_uniffi_trait_eq_ne(`ptr`: Long,
        `other`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Byte
    external fun uniffi_iroh_ffi_fn_method_endpointaddr_uniffi_trait_hash(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_clone_pathchangecallback(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_pathchangecallback(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_init_callback_vtable_pathchangecallback(`vtable`: UniffiVTableCallbackInterfacePathChangeCallback): Unit
    /**
     * These methods on the callback objects are asynchronous, like the other methods without a
     * status. The changed data crosses in a RustBuffer, or, for addrchangecallback, as a handle.
     */
    external fun uniffi_iroh_ffi_fn_method_pathchangecallback_on_change(`ptr`: Long,
        `paths`: RustBuffer.ByValue,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_clone_patheventcallback(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_patheventcallback(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_init_callback_vtable_patheventcallback(`vtable`: UniffiVTableCallbackInterfacePathEventCallback): Unit
    external fun uniffi_iroh_ffi_fn_method_patheventcallback_on_event(`ptr`: Long,
        `event`: RustBuffer.ByValue,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_clone_relaymap(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_relaymap(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * A relay map can start empty or from a serialized URL list. Later inserts and removes change
     * the same native map through its handle.
     */
    external fun uniffi_iroh_ffi_fn_constructor_relaymap_empty(
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_constructor_relaymap_from_urls(`urls`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_method_relaymap_contains(`ptr`: Long,
        `url`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Byte
    external fun uniffi_iroh_ffi_fn_method_relaymap_get(`ptr`: Long,
        `url`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    external fun uniffi_iroh_ffi_fn_method_relaymap_insert(`ptr`: Long,
        `config`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * Emptiness comes back as a Byte flag, while the length comes back as an Int. remove also
     * returns a Byte flag.
     */
    external fun uniffi_iroh_ffi_fn_method_relaymap_is_empty(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Byte
    external fun uniffi_iroh_ffi_fn_method_relaymap_len(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Int
    external fun uniffi_iroh_ffi_fn_method_relaymap_remove(`ptr`: Long,
        `url`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Byte
    external fun uniffi_iroh_ffi_fn_method_relaymap_urls(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    external fun uniffi_iroh_ffi_fn_method_relaymap_uniffi_trait_display(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    external fun uniffi_iroh_ffi_fn_clone_relaymode(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_relaymode(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * custom takes a relay-map handle. The other relaymode constructors take either serialized
     * URLs or nothing.
     */
    external fun uniffi_iroh_ffi_fn_constructor_relaymode_custom(`map`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_constructor_relaymode_custom_from_urls(`urls`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_constructor_relaymode_default_mode(
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_constructor_relaymode_disabled(
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_constructor_relaymode_staging(
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_method_relaymode_relay_map(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_method_relaymode_uniffi_trait_display(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    external fun uniffi_iroh_ffi_fn_clone_servicesclient(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_servicesclient(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * This asynchronous constructor needs an endpoint handle plus options in a RustBuffer. The
     * client handle exists only after its future completes.
     */
    external fun uniffi_iroh_ffi_fn_constructor_servicesclient_create(`endpoint`: Long,
        `options`: RustBuffer.ByValue,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_servicesclient_name(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_servicesclient_ping(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_servicesclient_push_metrics(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_method_servicesclient_set_name(`ptr`: Long,
        `name`: RustBuffer.ByValue,
        
    ): Long
    /**
     * A boolean argument is lowered to a Byte using UniFFI's encoding: 1 means true and 0 means
     * false.
     */
    external fun uniffi_iroh_ffi_fn_method_servicesclient_submit_network_diagnostics(`ptr`: Long,
        `send`: Byte,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_clone_endpointticket(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_endpointticket(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * A ticket can be built from an address handle or parsed from serialized text. A parse failure
     * is reported through the status.
     */
    external fun uniffi_iroh_ffi_fn_constructor_endpointticket_from_addr(`addr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_constructor_endpointticket_from_string(`str`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_method_endpointticket_endpoint_addr(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_method_endpointticket_uniffi_trait_display(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    external fun uniffi_iroh_ffi_fn_clone_addrchangecallback(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_addrchangecallback(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_init_callback_vtable_addrchangecallback(`vtable`: UniffiVTableCallbackInterfaceAddrChangeCallback): Unit
    external fun uniffi_iroh_ffi_fn_method_addrchangecallback_on_change(`ptr`: Long,
        `addr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_clone_homerelaycallback(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_homerelaycallback(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_init_callback_vtable_homerelaycallback(`vtable`: UniffiVTableCallbackInterfaceHomeRelayCallback): Unit
    external fun uniffi_iroh_ffi_fn_method_homerelaycallback_on_change(`ptr`: Long,
        `relayUrls`: RustBuffer.ByValue,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_clone_networkchangecallback(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_networkchangecallback(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    external fun uniffi_iroh_ffi_fn_init_callback_vtable_networkchangecallback(`vtable`: UniffiVTableCallbackInterfaceNetworkChangeCallback): Unit
    /**
     * The only argument is the callback's own handle, so this notification carries no data about
     * what changed.
     */
    external fun uniffi_iroh_ffi_fn_method_networkchangecallback_on_change(`ptr`: Long,
        
    ): Long
    external fun uniffi_iroh_ffi_fn_clone_watchhandle(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_free_watchhandle(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * Stopping a watch is asynchronous. The handle remains owned by the caller until
     * free_watchhandle is called.
     */
    external fun uniffi_iroh_ffi_fn_method_watchhandle_stop(`ptr`: Long,
        
    ): Long
    /**
     * This top-level function is not tied to any object handle. It takes the level as serialized
     * text and reports an invalid level through the status.
     */
    external fun uniffi_iroh_ffi_fn_func_set_log_level(`level`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * Each preset function returns the handle of a preset object. That preset can then be applied
     * to a builder through preset_apply.
     */
    external fun uniffi_iroh_ffi_fn_func_preset_minimal(
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_func_preset_n0(
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun uniffi_iroh_ffi_fn_func_preset_n0_disable_relay(
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    /**
     * This allocates a native buffer of size bytes for the caller to fill. It is the counterpart
     * of rustbuffer_free, which must later release the buffer.
     */
    external fun ffi_iroh_ffi_rustbuffer_alloc(`size`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    /**
     * This builds a new RustBuffer from bytes on the caller's side, which are described by a
     * ForeignBytes struct.
     */
    external fun ffi_iroh_ffi_rustbuffer_from_bytes(`bytes`: ForeignBytes.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    external fun ffi_iroh_ffi_rustbuffer_free(`buf`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    /**
     * This returns a buffer with room for additional more bytes. The result may be a different
     * buffer, so the caller must continue with the returned value rather than the old buf.
     */
    external fun ffi_iroh_ffi_rustbuffer_reserve(`buf`: RustBuffer.ByValue,
        `additional`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    /**
     * Each future result type has four functions. poll registers callback, which the native side
     * invokes with callbackData when the future can make progress. complete takes the value and
     * reports errors through status. cancel stops the work. free releases the handle and must be
     * called last, exactly once.
     */
    external fun ffi_iroh_ffi_rust_future_poll_u8(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit
    external fun ffi_iroh_ffi_rust_future_cancel_u8(`handle`: Long
        
    ): Unit
    external fun ffi_iroh_ffi_rust_future_free_u8(`handle`: Long
        
    ): Unit
    /**
     * Unsigned results are carried in signed Kotlin types: u8 and u16 come back as Int, u32 as Int
     * and u64 as Long. Signed results use their own width, such as i8 as Byte and i16 as Short.
     */
    external fun ffi_iroh_ffi_rust_future_complete_u8(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Int
    external fun ffi_iroh_ffi_rust_future_poll_i8(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit
    external fun ffi_iroh_ffi_rust_future_cancel_i8(`handle`: Long
        
    ): Unit
    external fun ffi_iroh_ffi_rust_future_free_i8(`handle`: Long
        
    ): Unit
    external fun ffi_iroh_ffi_rust_future_complete_i8(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Byte
    external fun ffi_iroh_ffi_rust_future_poll_u16(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit
    external fun ffi_iroh_ffi_rust_future_cancel_u16(`handle`: Long
        
    ): Unit
    external fun ffi_iroh_ffi_rust_future_free_u16(`handle`: Long
        
    ): Unit
    external fun ffi_iroh_ffi_rust_future_complete_u16(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Int
    external fun ffi_iroh_ffi_rust_future_poll_i16(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit
    external fun ffi_iroh_ffi_rust_future_cancel_i16(`handle`: Long
        
    ): Unit
    external fun ffi_iroh_ffi_rust_future_free_i16(`handle`: Long
        
    ): Unit
    external fun ffi_iroh_ffi_rust_future_complete_i16(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Short
    external fun ffi_iroh_ffi_rust_future_poll_u32(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit
    external fun ffi_iroh_ffi_rust_future_cancel_u32(`handle`: Long
        
    ): Unit
    external fun ffi_iroh_ffi_rust_future_free_u32(`handle`: Long
        
    ): Unit
    /**
     * A u32 result at or above 2147483648 arrives as a negative Int. For example, 4000000000 reads
     * as 4000000000 - 4294967296 = -294967296 until it is reinterpreted as unsigned.
     */
    external fun ffi_iroh_ffi_rust_future_complete_u32(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Int
    external fun ffi_iroh_ffi_rust_future_poll_i32(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit
    external fun ffi_iroh_ffi_rust_future_cancel_i32(`handle`: Long
        
    ): Unit
    external fun ffi_iroh_ffi_rust_future_free_i32(`handle`: Long
        
    ): Unit
    external fun ffi_iroh_ffi_rust_future_complete_i32(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Int
    external fun ffi_iroh_ffi_rust_future_poll_u64(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit
    external fun ffi_iroh_ffi_rust_future_cancel_u64(`handle`: Long
        
    ): Unit
    external fun ffi_iroh_ffi_rust_future_free_u64(`handle`: Long
        
    ): Unit
    /**
     * A u64 result above Long.MAX_VALUE appears negative in the same way. For example, 2^63
     * arrives as Long.MIN_VALUE, -9223372036854775808.
     */
    external fun ffi_iroh_ffi_rust_future_complete_u64(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun ffi_iroh_ffi_rust_future_poll_i64(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit
    external fun ffi_iroh_ffi_rust_future_cancel_i64(`handle`: Long
        
    ): Unit
    external fun ffi_iroh_ffi_rust_future_free_i64(`handle`: Long
        
    ): Unit
    external fun ffi_iroh_ffi_rust_future_complete_i64(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Long
    external fun ffi_iroh_ffi_rust_future_poll_f32(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit
    external fun ffi_iroh_ffi_rust_future_cancel_f32(`handle`: Long
        
    ): Unit
    external fun ffi_iroh_ffi_rust_future_free_f32(`handle`: Long
        
    ): Unit
    /**
     * Floating-point futures complete to Float here and to Double in the f64 family below, with no
     * widening or narrowing between them.
     */
    external fun ffi_iroh_ffi_rust_future_complete_f32(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Float
    external fun ffi_iroh_ffi_rust_future_poll_f64(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit
    external fun ffi_iroh_ffi_rust_future_cancel_f64(`handle`: Long
        
    ): Unit
    external fun ffi_iroh_ffi_rust_future_free_f64(`handle`: Long
        
    ): Unit
    external fun ffi_iroh_ffi_rust_future_complete_f64(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Double
    external fun ffi_iroh_ffi_rust_future_poll_rust_buffer(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit
    external fun ffi_iroh_ffi_rust_future_cancel_rust_buffer(`handle`: Long
        
    ): Unit
    external fun ffi_iroh_ffi_rust_future_free_rust_buffer(`handle`: Long
        
    ): Unit
    /**
     * This value is a RustBuffer owned by the native allocator. After decoding it, the caller must
     * release it through ffi_iroh_ffi_rustbuffer_free in addition to freeing the future.
     */
    external fun ffi_iroh_ffi_rust_future_complete_rust_buffer(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue
    external fun ffi_iroh_ffi_rust_future_poll_void(`handle`: Long,
        `callback`: UniffiRustFutureContinuationCallback,
        `callbackData`: Long
    ): Unit
    external fun ffi_iroh_ffi_rust_future_cancel_void(`handle`: Long
        
    ): Unit
    external fun ffi_iroh_ffi_rust_future_free_void(`handle`: Long
        
    ): Unit
    /**
     * This returns Unit. For futures with no value, complete only reports success or an error
     * through the status, and free must still follow it.
     */
    external fun ffi_iroh_ffi_rust_future_complete_void(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): Unit
    
}
