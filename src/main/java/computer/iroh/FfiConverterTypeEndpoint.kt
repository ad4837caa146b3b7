package computer.iroh

import java.nio.ByteBuffer

// Helper functions for pulling values out of buffers.
public object FfiConverterTypeEndpoint: FfiConverter<Endpoint, Long> {
    /**
     * Lowering sends the value from uniffiCloneHandle, not the object itself.
     */
    override fun lower(value: Endpoint): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): Endpoint {
        return Endpoint(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): Endpoint {
        return lift(buf.getLong())
    }

    /**
     * A handle travels as one 8-byte Long, matching getLong and putLong.
     */
    override fun allocationSize(value: Endpoint) = 8UL

    override fun write(value: Endpoint, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }

    
}
