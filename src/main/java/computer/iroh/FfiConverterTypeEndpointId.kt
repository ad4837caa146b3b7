/*
 * Converts an EndpointId to and from a Long handle, passed directly or stored as eight bytes in a
 * ByteBuffer.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeEndpointId: FfiConverter<EndpointId, Long> {

    override fun lower(value: EndpointId): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): EndpointId {
        // Wraps the received handle in a new EndpointId object as it is, without cloning it first.
        return EndpointId(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer) = lift(buf.getLong())

    override fun allocationSize(value: EndpointId) = 8UL

    override fun write(value: EndpointId, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
