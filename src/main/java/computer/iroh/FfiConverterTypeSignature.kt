/*
 * Handles Signature as a Long handle: write stores the lowered handle, and read lifts it back into
 * a new Signature.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeSignature : FfiConverter<Signature, Long> {
    override fun lower(value: Signature): Long = value.uniffiCloneHandle()

    override fun lift(value: Long): Signature = Signature(UniffiWithHandle, value)

    override fun read(buf: ByteBuffer): Signature = lift(buf.getLong())

    /**
     * Size is the 8 bytes of that one Long.
     */
    override fun allocationSize(value: Signature) = 8UL

    override fun write(
        value: Signature,
        buf: ByteBuffer,
    ) {
        buf.putLong(lower(value))
    }
}
