/*
 * Moves a Connecting across the FFI boundary as one Long handle: lower and lift convert directly,
 * while write and read store that same handle as eight bytes in a buffer.
 */
package computer.iroh

import java.nio.ByteBuffer

// Helper functions for pulling values out of buffers.
public object FfiConverterTypeConnecting: FfiConverter<Connecting, Long> {
    override fun lower(value: Connecting): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): Connecting {
        return Connecting(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): Connecting {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: Connecting) = 8UL

    override fun write(value: Connecting, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }

    
}
