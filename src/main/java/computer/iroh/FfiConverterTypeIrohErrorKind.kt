/*
 * Encodes an IrohErrorKind as a four-byte Int, its ordinal plus one, and decodes it back.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeIrohErrorKind : FfiConverterRustBuffer<IrohErrorKind> {
    override fun read(buf: ByteBuffer) = try {
        // Wire value 1 gives the first entry, while 0 or a value past the last entry is out of
        // range.
        IrohErrorKind.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: IrohErrorKind) = 4UL

    override fun write(value: IrohErrorKind, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
