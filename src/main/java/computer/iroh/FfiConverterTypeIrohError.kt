/*
 * Passes an IrohException across the boundary as a 64-bit handle, which read and write carry as
 * eight buffer bytes.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeIrohError : FfiConverter<IrohException, Long> {
    /**
     * Sends the handle from uniffiCloneHandle rather than the exception's own.
     */
    override fun lower(value: IrohException): Long = value.uniffiCloneHandle()
    override fun lift(value: Long): IrohException = IrohException(UniffiWithHandle, value)

    override fun read(buf: ByteBuffer) = lift(buf.getLong())

    override fun allocationSize(value: IrohException) = 8UL

    override fun write(value: IrohException, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
