/*
 * Encodes the Side enum as a 4-byte int holding its 1-based ordinal.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeSide : FfiConverterRustBuffer<Side> {
    override fun read(buf: ByteBuffer) =
        try {
            // The wire value is one greater than the ordinal, so 1 reads as the first constant,
            // while 0 or any value past the last constant throws.
            Side.values()[buf.getInt() - 1]
        } catch (e: IndexOutOfBoundsException) {
            throw RuntimeException("invalid enum value, something is very wrong!!", e)
        }

    override fun allocationSize(value: Side) = 4UL

    override fun write(
        value: Side,
        buf: ByteBuffer,
    ) {
        buf.putInt(value.ordinal + 1)
    }
}
