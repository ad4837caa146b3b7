/*
 * Converts an EndpointBuilder to and from a Long handle, either passed directly or stored as eight
 * bytes in a ByteBuffer.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeEndpointBuilder: FfiConverter<EndpointBuilder, Long> {

    override fun lower(value: EndpointBuilder): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): EndpointBuilder {
        return EndpointBuilder(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer) = lift(buf.getLong())

    /**
     * The size is fixed at eight bytes, matching the single putLong in write.
     */
    override fun allocationSize(value: EndpointBuilder) = 8UL

    override fun write(value: EndpointBuilder, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
