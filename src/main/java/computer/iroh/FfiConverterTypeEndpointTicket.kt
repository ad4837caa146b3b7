/*
 * Converts an EndpointTicket to and from a Long handle, passed directly or stored as eight bytes
 * in a ByteBuffer.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeEndpointTicket: FfiConverter<EndpointTicket, Long> {

    override fun lower(value: EndpointTicket): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): EndpointTicket {
        // Wraps the given handle in a new EndpointTicket object as it is, without cloning it.
        return EndpointTicket(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer) = lift(buf.getLong())

    override fun allocationSize(value: EndpointTicket) = 8UL

    override fun write(value: EndpointTicket, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
