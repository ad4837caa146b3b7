/*
 * Converts an Incoming object to and from a Long handle, passed directly or stored as eight bytes.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeIncoming: FfiConverter<Incoming, Long> {

    override fun lower(value: Incoming): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): Incoming {
        return Incoming(UniffiWithHandle, value)
    }

    /**
     * Reads the eight bytes that write stores and lifts them back into an Incoming.
     */
    override fun read(buf: ByteBuffer) = lift(buf.getLong())

    override fun allocationSize(value: Incoming) = 8UL

    override fun write(value: Incoming, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
