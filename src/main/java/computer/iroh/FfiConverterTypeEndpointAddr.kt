/*
 * Carries an EndpointAddr over the FFI boundary as a Long handle, converted directly by lower and
 * lift or stored in a buffer as eight bytes by write and read.
 */
package computer.iroh

import java.nio.ByteBuffer

// Helper functions for pulling values out of buffers.
public object FfiConverterTypeEndpointAddr: FfiConverter<EndpointAddr, Long> {
    override fun lower(value: EndpointAddr): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): EndpointAddr {
        return EndpointAddr(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): EndpointAddr {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: EndpointAddr) = 8UL

    override fun write(value: EndpointAddr, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }

    
}
