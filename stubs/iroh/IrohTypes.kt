// Stand-in for the missing half of iroh's generated Kotlin binding (package computer.iroh): the
// types the generated files use (objects, records, enums, errors), each with the members its callers
// use, plus what a transfer between two endpoints needs (Incoming.accept, BiStream, RecvStream reads,
// EndpointTicket both ways). Written from those callers and the signatures in UniffiLib.kt.
package computer.iroh

/** A native error; its message comes from the native side. */
class IrohException(@Suppress("UNUSED_PARAMETER") withHandle: UniffiWithHandle, private val handle: Long) :
    kotlin.Exception(irohErrorMessage(handle)) {
    init {
        UniffiLib.CLEANER.register(this, UniffiFreeAction(handle, UniffiLib::uniffi_iroh_ffi_fn_free_iroherror))
    }

    fun uniffiCloneHandle(): Long = uniffiRustCall { UniffiLib.uniffi_iroh_ffi_fn_clone_iroherror(handle, it) }

    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<IrohException> {
        override fun lift(error_buf: RustBuffer.ByValue) = FfiConverterTypeIrohError.liftFromRustBuffer(error_buf)
    }
}

private fun irohErrorMessage(handle: Long): String = FfiConverterString.lift(uniffiRustCall {
    UniffiLib.uniffi_iroh_ffi_fn_method_iroherror_message(uniffiRustCall { s -> UniffiLib.uniffi_iroh_ffi_fn_clone_iroherror(handle, s) }, it)
})

sealed class CallbackException : kotlin.Exception() {
    class Exception : CallbackException()

    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<CallbackException> {
        override fun lift(error_buf: RustBuffer.ByValue) = FfiConverterTypeCallbackError.lift(error_buf)
    }
}

open class Incoming(@Suppress("UNUSED_PARAMETER") withHandle: UniffiWithHandle, handle: Long) :
    UniffiObject(handle, UniffiLib::uniffi_iroh_ffi_fn_clone_incoming, UniffiLib::uniffi_iroh_ffi_fn_free_incoming) {
    /** Completes the handshake and returns the connection. */
    @Throws(IrohException::class)
    suspend fun accept(): Connection = FfiConverterTypeConnection.lift(
        uniffiAwaitU64(callWithHandle { UniffiLib.uniffi_iroh_ffi_fn_method_incoming_accept(it) }, IrohException))
}

open class BiStream(@Suppress("UNUSED_PARAMETER") withHandle: UniffiWithHandle, handle: Long) :
    UniffiObject(handle, UniffiLib::uniffi_iroh_ffi_fn_clone_bistream, UniffiLib::uniffi_iroh_ffi_fn_free_bistream) {
    fun send(): SendStream = FfiConverterTypeSendStream.lift(
        callWithHandle { h -> uniffiRustCall { UniffiLib.uniffi_iroh_ffi_fn_method_bistream_send(h, it) } })

    fun recv(): RecvStream = FfiConverterTypeRecvStream.lift(
        callWithHandle { h -> uniffiRustCall { UniffiLib.uniffi_iroh_ffi_fn_method_bistream_recv(h, it) } })
}

open class RecvStream(@Suppress("UNUSED_PARAMETER") withHandle: UniffiWithHandle, handle: Long) :
    UniffiObject(handle, UniffiLib::uniffi_iroh_ffi_fn_clone_recvstream, UniffiLib::uniffi_iroh_ffi_fn_free_recvstream) {
    /** Up to sizeLimit bytes as they arrive; empty once the peer has finished the stream. */
    @Throws(IrohException::class)
    suspend fun read(sizeLimit: UInt): ByteArray = FfiConverterByteArray.lift(uniffiAwaitBuffer(
        callWithHandle { UniffiLib.uniffi_iroh_ffi_fn_method_recvstream_read(it, FfiConverterUInt.lower(sizeLimit)) }, IrohException))

    @Throws(IrohException::class)
    suspend fun readExact(size: UInt): ByteArray = FfiConverterByteArray.lift(uniffiAwaitBuffer(
        callWithHandle { UniffiLib.uniffi_iroh_ffi_fn_method_recvstream_read_exact(it, FfiConverterUInt.lower(size)) }, IrohException))

    /** Everything until the peer finishes the stream; fails past sizeLimit bytes. */
    @Throws(IrohException::class)
    suspend fun readToEnd(sizeLimit: UInt): ByteArray = FfiConverterByteArray.lift(uniffiAwaitBuffer(
        callWithHandle { UniffiLib.uniffi_iroh_ffi_fn_method_recvstream_read_to_end(it, FfiConverterUInt.lower(sizeLimit)) }, IrohException))
}

open class EndpointAddr(@Suppress("UNUSED_PARAMETER") withHandle: UniffiWithHandle, handle: Long) :
    UniffiObject(handle, UniffiLib::uniffi_iroh_ffi_fn_clone_endpointaddr, UniffiLib::uniffi_iroh_ffi_fn_free_endpointaddr)

/** An endpoint address as a shareable string (toString) and back (fromString). */
open class EndpointTicket(@Suppress("UNUSED_PARAMETER") withHandle: UniffiWithHandle, handle: Long) :
    UniffiObject(handle, UniffiLib::uniffi_iroh_ffi_fn_clone_endpointticket, UniffiLib::uniffi_iroh_ffi_fn_free_endpointticket) {
    fun endpointAddr(): EndpointAddr = FfiConverterTypeEndpointAddr.lift(
        callWithHandle { h -> uniffiRustCall { UniffiLib.uniffi_iroh_ffi_fn_method_endpointticket_endpoint_addr(h, it) } })

    override fun toString(): String = FfiConverterString.lift(
        callWithHandle { h -> uniffiRustCall { UniffiLib.uniffi_iroh_ffi_fn_method_endpointticket_uniffi_trait_display(h, it) } })

    companion object {
        fun fromAddr(addr: EndpointAddr): EndpointTicket = FfiConverterTypeEndpointTicket.lift(uniffiRustCall {
            UniffiLib.uniffi_iroh_ffi_fn_constructor_endpointticket_from_addr(FfiConverterTypeEndpointAddr.lower(addr), it)
        })

        @Throws(IrohException::class)
        fun fromString(str: String): EndpointTicket = FfiConverterTypeEndpointTicket.lift(uniffiRustCallWithError(IrohException) {
            UniffiLib.uniffi_iroh_ffi_fn_constructor_endpointticket_from_string(FfiConverterString.lower(str), it)
        })
    }
}

open class Connecting(@Suppress("UNUSED_PARAMETER") withHandle: UniffiWithHandle, handle: Long) :
    UniffiObject(handle, UniffiLib::uniffi_iroh_ffi_fn_clone_connecting, UniffiLib::uniffi_iroh_ffi_fn_free_connecting)

open class EndpointBuilder(@Suppress("UNUSED_PARAMETER") withHandle: UniffiWithHandle, handle: Long) :
    UniffiObject(handle, UniffiLib::uniffi_iroh_ffi_fn_clone_endpointbuilder, UniffiLib::uniffi_iroh_ffi_fn_free_endpointbuilder)

open class SecretKey(@Suppress("UNUSED_PARAMETER") withHandle: UniffiWithHandle, handle: Long) :
    UniffiObject(handle, UniffiLib::uniffi_iroh_ffi_fn_clone_secretkey, UniffiLib::uniffi_iroh_ffi_fn_free_secretkey)

open class Signature(@Suppress("UNUSED_PARAMETER") withHandle: UniffiWithHandle, handle: Long) :
    UniffiObject(handle, UniffiLib::uniffi_iroh_ffi_fn_clone_signature, UniffiLib::uniffi_iroh_ffi_fn_free_signature)

open class RelayMode(@Suppress("UNUSED_PARAMETER") withHandle: UniffiWithHandle, handle: Long) :
    UniffiObject(handle, UniffiLib::uniffi_iroh_ffi_fn_clone_relaymode, UniffiLib::uniffi_iroh_ffi_fn_free_relaymode)

open class WatchHandle(@Suppress("UNUSED_PARAMETER") withHandle: UniffiWithHandle, handle: Long) :
    UniffiObject(handle, UniffiLib::uniffi_iroh_ffi_fn_clone_watchhandle, UniffiLib::uniffi_iroh_ffi_fn_free_watchhandle)

interface ConnectionInterface {
    suspend fun acceptBi(): BiStream
    suspend fun acceptUni(): RecvStream
    fun alpn(): ByteArray
    fun close(errorCode: Long, reason: ByteArray)
    fun closeReason(): String?
    suspend fun closed(): String
    fun datagramSendBufferSpace(): ULong
    fun maxDatagramSize(): ULong?
    suspend fun openBi(): BiStream
    suspend fun openUni(): SendStream
    fun paths(): List<PathSnapshot>
    suspend fun readDatagram(): ByteArray
    fun remoteId(): EndpointId
    fun rtt(): ULong?
    fun sendDatagram(data: ByteArray)
    suspend fun sendDatagramWait(data: ByteArray)
    fun setMaxConcurrentBiStreams(count: ULong)
    fun setMaxConcurrentUniStreams(count: ULong)
    fun setReceiveWindow(bytes: ULong)
    fun side(): Side
    fun stableId(): ULong
    fun stats(): ConnectionStats
    fun watchPathEvents(callback: PathEventCallback): WatchHandle
    fun watchPaths(callback: PathChangeCallback): WatchHandle
}

interface SendStreamInterface {
    suspend fun finish()
    suspend fun id(): String
    suspend fun priority(): Int
    suspend fun reset(errorCode: ULong)
    suspend fun setPriority(p: Int)
    suspend fun stopped(): ULong?
    suspend fun write(buf: ByteArray): ULong
    suspend fun writeAll(buf: ByteArray)
}

data class EndpointOptions(
    val preset: Preset? = null,
    val bindAddr: String? = null,
    val secretKey: ByteArray? = null,
    val alpns: List<ByteArray>? = null,
    val relayMode: RelayMode? = null,
    val protocols: Map<ByteArray, ProtocolCreator>? = null,
)

data class ConnectionStats(
    val udpTxDatagrams: Long,
    val udpTxBytes: Long,
    val udpRxDatagrams: Long,
    val udpRxBytes: Long,
    val lostPackets: Long,
    val lostBytes: Long,
)

data class CounterStats(val value: UInt, val description: String)

data class DiagnosticsSummary(
    val endpointId: String,
    val directAddrs: List<String>,
    val irohVersion: String,
    val irohServicesVersion: String,
    val hasNetReport: Boolean,
    val upnp: Boolean?,
    val pcp: Boolean?,
    val natPmp: Boolean?,
)

data class PathSnapshot(
    val id: String,
    val isSelected: Boolean,
    val remoteAddr: String,
    val isIp: Boolean,
    val isRelay: Boolean,
    val rttMs: ULong,
    val stats: PathStatsRecord,
)

data class PathStatsRecord(
    val rttMs: ULong,
    val udpTxDatagrams: ULong,
    val udpTxBytes: ULong,
    val udpRxDatagrams: ULong,
    val udpRxBytes: ULong,
    val cwnd: ULong,
    val congestionEvents: ULong,
    val lostPackets: ULong,
    val lostBytes: ULong,
    val currentMtu: UInt,
)

data class RelayConfig(val url: String, val quicPort: UShort? = null, val authToken: String? = null)

data class ServicesOptions(
    val apiSecret: String? = null,
    val apiSecretFromEnv: Boolean? = null,
    val sshKeyPem: String? = null,
    val name: String? = null,
    val metricsIntervalMs: ULong? = null,
)

sealed class IncomingAddr {
    data class Ip(val addr: String) : IncomingAddr()
    data class Relay(val url: String, val endpointId: EndpointId) : IncomingAddr()
    data class Custom(val description: String) : IncomingAddr()
}

sealed class IncomingLocalAddr {
    data class Ip(val addr: String?) : IncomingLocalAddr()
    data class Relay(val url: String) : IncomingLocalAddr()
    data class Custom(val description: String?) : IncomingLocalAddr()
}

sealed class PathEvent {
    data class Opened(val id: String, val remoteAddr: String, val localAddr: String) : PathEvent()
    data class Closed(val id: String, val remoteAddr: String, val localAddr: String, val lastStats: PathStatsRecord) : PathEvent()
    data class Selected(val id: String, val remoteAddr: String, val localAddr: String) : PathEvent()
    data class Lagged(val missed: ULong) : PathEvent()
}

enum class Side { CLIENT, SERVER }

enum class LogLevel { TRACE, DEBUG, INFO, WARN, ERROR, OFF }

/** No caller reads a particular kind; one entry stands for all. */
enum class IrohErrorKind { OTHER }
