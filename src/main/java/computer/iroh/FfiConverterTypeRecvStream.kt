/*
 * Converts RecvStream to and from a 64-bit handle without any handle map: lower clones the
 * object's handle, and lift wraps any handle in a new RecvStream without checking its low bit.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeRecvStream: FfiConverter<RecvStream, Long> {
    override fun lower(value: RecvStream): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): RecvStream {
        return RecvStream(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): RecvStream {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: RecvStream) = 8UL

    override fun write(value: RecvStream, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
