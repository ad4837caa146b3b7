/*
 * Converts a SendStream to a Long handle and back, storing that handle in the buffer as one 8-byte
 * Long.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeSendStream : FfiConverter<SendStream, Long> {
    override fun lower(value: SendStream): Long = value.uniffiCloneHandle()

    /**
     * Builds a new SendStream object around the given handle value.
     */
    override fun lift(value: Long): SendStream = SendStream(UniffiWithHandle, value)

    override fun read(buf: ByteBuffer): SendStream = lift(buf.getLong())

    override fun allocationSize(value: SendStream) = 8UL

    override fun write(
        value: SendStream,
        buf: ByteBuffer,
    ) {
        buf.putLong(lower(value))
    }
}
