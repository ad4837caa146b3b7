/*
 * Converts ProtocolCreator objects to and from 64-bit FFI handles. lower clones the handle of a
 * ProtocolCreatorImpl and inserts any other implementation into handleMap; lift wraps even handles
 * in a new ProtocolCreatorImpl and takes odd ones back out of handleMap.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeProtocolCreator: FfiConverter<ProtocolCreator, Long> {
    internal val handleMap = UniffiHandleMap<ProtocolCreator>()

    override fun lower(value: ProtocolCreator): Long {
        if (value is ProtocolCreatorImpl) {
            return value.uniffiCloneHandle()
        }
        return handleMap.insert(value)
    }

    override fun lift(value: Long): ProtocolCreator {
        // Even handles wrap a Rust-side object; odd ones index the local handle map.
        if ((value and 1.toLong()) == 0.toLong()) {
            return ProtocolCreatorImpl(UniffiWithHandle, value)
        } else {
            return handleMap.remove(value)
        }
    }

    /**
     * read and write only move the handle through the buffer, while lift and lower do the
     * conversion.
     */
    override fun read(buf: ByteBuffer): ProtocolCreator {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: ProtocolCreator) = 8UL

    override fun write(value: ProtocolCreator, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
