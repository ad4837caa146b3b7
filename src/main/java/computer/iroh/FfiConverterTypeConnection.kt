/*
 * Moves a Connection across the FFI boundary as one Long handle: lower and lift convert directly,
 * and write and read keep that handle as eight bytes in a buffer.
 */
package computer.iroh

import java.nio.ByteBuffer

// Helper functions for pulling values out of buffers.
public object FfiConverterTypeConnection: FfiConverter<Connection, Long> {
    override fun lower(value: Connection): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): Connection {
        return Connection(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): Connection {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: Connection) = 8UL

    override fun write(value: Connection, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }

    
}
