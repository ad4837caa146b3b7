/*
 * Converts ProtocolHandler objects to and from 64-bit FFI handles: ProtocolHandlerImpl values pass
 * their cloned handle, other implementations go into handleMap, and lift picks the path by the low
 * bit.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeProtocolHandler: FfiConverter<ProtocolHandler, Long> {
    internal val handleMap = UniffiHandleMap<ProtocolHandler>()

    /**
     * The Impl check comes first, so an object that already wraps a handle is not given a second
     * one in handleMap.
     */
    override fun lower(value: ProtocolHandler): Long {
        if (value is ProtocolHandlerImpl) {
            return value.uniffiCloneHandle()
        }
        return handleMap.insert(value)
    }

    override fun lift(value: Long): ProtocolHandler {
        // Even handles wrap a Rust-side object; odd ones index the local handle map.
        if ((value and 1.toLong()) == 0.toLong()) {
            return ProtocolHandlerImpl(UniffiWithHandle, value)
        } else {
            return handleMap.remove(value)
        }
    }

    override fun read(buf: ByteBuffer): ProtocolHandler {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: ProtocolHandler) = 8UL

    override fun write(value: ProtocolHandler, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
