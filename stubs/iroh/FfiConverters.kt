// Stand-in for the missing half of iroh's generated Kotlin binding (package computer.iroh): the
// converters the generated files call, written from those callers. Values in a buffer are
// big-endian; a String argument or result is its bare UTF-8 bytes, in a buffer it has an Int length;
// a ByteArray always has an Int length; an optional value a 0/1 byte first; a list or map an Int count.
package computer.iroh

import java.nio.ByteBuffer
import java.nio.ByteOrder

interface FfiConverter<KotlinType, FfiType> {
    fun lift(value: FfiType): KotlinType
    fun lower(value: KotlinType): FfiType
    fun read(buf: ByteBuffer): KotlinType
    fun allocationSize(value: KotlinType): ULong
    fun write(value: KotlinType, buf: ByteBuffer)

    fun lowerIntoRustBuffer(value: KotlinType): RustBuffer.ByValue {
        val rbuf = RustBuffer.alloc(allocationSize(value))
        val bbuf = rbuf.data!!.getByteBuffer(0, rbuf.capacity).order(ByteOrder.BIG_ENDIAN)
        // If write throws, rbuf stays allocated in this stub; UniFFI's generated version frees it
        // before rethrowing.
        write(value, bbuf)
        rbuf.len = bbuf.position().toLong()
        return rbuf
    }

    fun liftFromRustBuffer(rbuf: RustBuffer.ByValue): KotlinType {
        val byteBuf = rbuf.asByteBuffer()
        try {
            val item = read(byteBuf)
            if (byteBuf.hasRemaining()) throw RuntimeException("junk remaining in buffer after lifting")
            return item
        } finally {
            RustBuffer.free(rbuf)
        }
    }
}

interface FfiConverterRustBuffer<KotlinType> : FfiConverter<KotlinType, RustBuffer.ByValue> {
    override fun lift(value: RustBuffer.ByValue) = liftFromRustBuffer(value)
    override fun lower(value: KotlinType) = lowerIntoRustBuffer(value)
}

object FfiConverterInt : FfiConverter<Int, Int> {
    override fun lift(value: Int) = value
    override fun lower(value: Int) = value
    override fun read(buf: ByteBuffer) = buf.getInt()
    override fun allocationSize(value: Int) = 4UL
    override fun write(value: Int, buf: ByteBuffer) {
        buf.putInt(value)
    }
}

object FfiConverterUInt : FfiConverter<UInt, Int> {
    override fun lift(value: Int) = value.toUInt()
    override fun lower(value: UInt) = value.toInt()
    override fun read(buf: ByteBuffer) = lift(buf.getInt())
    override fun allocationSize(value: UInt) = 4UL
    override fun write(value: UInt, buf: ByteBuffer) {
        buf.putInt(lower(value))
    }
}

object FfiConverterUShort : FfiConverter<UShort, Short> {
    override fun lift(value: Short) = value.toUShort()
    override fun lower(value: UShort) = value.toShort()
    override fun read(buf: ByteBuffer) = lift(buf.getShort())
    override fun allocationSize(value: UShort) = 2UL
    override fun write(value: UShort, buf: ByteBuffer) {
        buf.putShort(lower(value))
    }
}

object FfiConverterLong : FfiConverter<Long, Long> {
    override fun lift(value: Long) = value
    override fun lower(value: Long) = value
    override fun read(buf: ByteBuffer) = buf.getLong()
    override fun allocationSize(value: Long) = 8UL
    override fun write(value: Long, buf: ByteBuffer) {
        buf.putLong(value)
    }
}

object FfiConverterULong : FfiConverter<ULong, Long> {
    override fun lift(value: Long) = value.toULong()
    override fun lower(value: ULong) = value.toLong()
    override fun read(buf: ByteBuffer) = lift(buf.getLong())
    override fun allocationSize(value: ULong) = 8UL
    override fun write(value: ULong, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}

object FfiConverterBoolean : FfiConverter<Boolean, Byte> {
    override fun lift(value: Byte) = value.toInt() != 0
    override fun lower(value: Boolean): Byte = if (value) 1 else 0
    override fun read(buf: ByteBuffer) = lift(buf.get())
    override fun allocationSize(value: Boolean) = 1UL
    override fun write(value: Boolean, buf: ByteBuffer) {
        buf.put(lower(value))
    }
}

object FfiConverterString : FfiConverter<String, RustBuffer.ByValue> {
    override fun lift(value: RustBuffer.ByValue): String {
        try {
            val bytes = ByteArray(value.len.toInt())
            value.asByteBuffer().get(bytes)
            return bytes.toString(Charsets.UTF_8)
        } finally {
            RustBuffer.free(value)
        }
    }

    override fun lower(value: String): RustBuffer.ByValue {
        val bytes = value.toByteArray(Charsets.UTF_8)
        val rbuf = RustBuffer.alloc(bytes.size.toULong())
        rbuf.data!!.write(0, bytes, 0, bytes.size)
        rbuf.len = bytes.size.toLong()
        return rbuf
    }

    override fun read(buf: ByteBuffer): String = FfiConverterByteArray.read(buf).toString(Charsets.UTF_8)
    /**
     * This stub reserves the exact UTF-8 length plus the 4-byte prefix, so "é" takes 4 + 2 = 6
     * bytes. UniFFI's generated version reserves 3 bytes per UTF-16 char and may over-allocate.
     * Either way, lowerIntoRustBuffer takes len from the bytes actually written.
     */
    override fun allocationSize(value: String) = 4UL + value.toByteArray(Charsets.UTF_8).size.toULong()
    override fun write(value: String, buf: ByteBuffer) = FfiConverterByteArray.write(value.toByteArray(Charsets.UTF_8), buf)
}

object FfiConverterByteArray : FfiConverterRustBuffer<ByteArray> {
    override fun read(buf: ByteBuffer) = ByteArray(buf.getInt()).also { buf.get(it) }
    override fun allocationSize(value: ByteArray) = 4UL + value.size.toULong()
    override fun write(value: ByteArray, buf: ByteBuffer) {
        buf.putInt(value.size)
        buf.put(value)
    }
}

open class FfiConverterOptional<T>(private val inner: FfiConverter<T, *>) : FfiConverterRustBuffer<T?> {
    override fun read(buf: ByteBuffer): T? = if (buf.get().toInt() == 0) null else inner.read(buf)
    override fun allocationSize(value: T?) = if (value == null) 1UL else 1UL + inner.allocationSize(value)
    override fun write(value: T?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            inner.write(value, buf)
        }
    }
}

open class FfiConverterSequence<T>(private val inner: FfiConverter<T, *>) : FfiConverterRustBuffer<List<T>> {
    override fun read(buf: ByteBuffer) = List(buf.getInt()) { inner.read(buf) }
    override fun allocationSize(value: List<T>) = value.fold(4UL) { size, item -> size + inner.allocationSize(item) }
    override fun write(value: List<T>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach { inner.write(it, buf) }
    }
}

open class FfiConverterMap<K, V>(private val keyConverter: FfiConverter<K, *>, private val valueConverter: FfiConverter<V, *>) :
    FfiConverterRustBuffer<Map<K, V>> {
    override fun read(buf: ByteBuffer): Map<K, V> = buildMap { repeat(buf.getInt()) { put(keyConverter.read(buf), valueConverter.read(buf)) } }
    override fun allocationSize(value: Map<K, V>) =
        value.entries.fold(4UL) { size, (k, v) -> size + keyConverter.allocationSize(k) + valueConverter.allocationSize(v) }
    override fun write(value: Map<K, V>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach { (k, v) ->
            keyConverter.write(k, buf)
            valueConverter.write(v, buf)
        }
    }
}

object FfiConverterOptionalString : FfiConverterOptional<String>(FfiConverterString)
object FfiConverterOptionalBoolean : FfiConverterOptional<Boolean>(FfiConverterBoolean)
object FfiConverterOptionalULong : FfiConverterOptional<ULong>(FfiConverterULong)
object FfiConverterOptionalUShort : FfiConverterOptional<UShort>(FfiConverterUShort)
object FfiConverterOptionalByteArray : FfiConverterOptional<ByteArray>(FfiConverterByteArray)
object FfiConverterOptionalSequenceByteArray : FfiConverterOptional<List<ByteArray>>(FfiConverterSequenceByteArray)
object FfiConverterOptionalTypePreset : FfiConverterOptional<Preset>(FfiConverterTypePreset)
object FfiConverterOptionalTypeRelayMode : FfiConverterOptional<RelayMode>(FfiConverterTypeRelayMode)
object FfiConverterOptionalTypeRelayConfig : FfiConverterOptional<RelayConfig>(FfiConverterTypeRelayConfig)
object FfiConverterOptionalTypeIncoming : FfiConverterOptional<Incoming>(FfiConverterTypeIncoming)
object FfiConverterOptionalTypeEndpointAddr : FfiConverterOptional<EndpointAddr>(FfiConverterTypeEndpointAddr)
object FfiConverterOptionalMapByteArrayTypeProtocolCreator :
    FfiConverterOptional<Map<ByteArray, ProtocolCreator>>(FfiConverterMapByteArrayTypeProtocolCreator)

object FfiConverterSequenceString : FfiConverterSequence<String>(FfiConverterString)
object FfiConverterSequenceByteArray : FfiConverterSequence<ByteArray>(FfiConverterByteArray)
object FfiConverterSequenceTypePathSnapshot : FfiConverterSequence<PathSnapshot>(FfiConverterTypePathSnapshot)

object FfiConverterMapStringTypeCounterStats : FfiConverterMap<String, CounterStats>(FfiConverterString, FfiConverterTypeCounterStats)
object FfiConverterMapByteArrayTypeProtocolCreator :
    FfiConverterMap<ByteArray, ProtocolCreator>(FfiConverterByteArray, FfiConverterTypeProtocolCreator)

/** A native object travels as its handle, 8 bytes in a buffer. */
open class FfiConverterObject<T : UniffiObject>(private val wrap: (Long) -> T) : FfiConverter<T, Long> {
    override fun lower(value: T) = value.uniffiCloneHandle()
    override fun lift(value: Long) = wrap(value)
    override fun read(buf: ByteBuffer) = lift(buf.getLong())
    override fun allocationSize(value: T) = 8UL
    override fun write(value: T, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}

object FfiConverterTypeBiStream : FfiConverterObject<BiStream>({ BiStream(UniffiWithHandle, it) })
object FfiConverterTypeWatchHandle : FfiConverterObject<WatchHandle>({ WatchHandle(UniffiWithHandle, it) })

object FfiConverterTypeAddrChangeCallback : FfiConverter<AddrChangeCallback, Long> {
    internal val handleMap = UniffiHandleMap<AddrChangeCallback>()

    override fun lower(value: AddrChangeCallback) =
        if (value is AddrChangeCallbackImpl) value.uniffiCloneHandle() else handleMap.insert(value)

    override fun lift(value: Long) =
        if ((value and 1L) == 0L) AddrChangeCallbackImpl(UniffiWithHandle, value) else handleMap.remove(value)

    override fun read(buf: ByteBuffer) = lift(buf.getLong())
    override fun allocationSize(value: AddrChangeCallback) = 8UL
    override fun write(value: AddrChangeCallback, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
