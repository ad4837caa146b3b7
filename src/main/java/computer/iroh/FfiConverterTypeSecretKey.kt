/*
 * Moves a SecretKey across the boundary as a Long handle, never as key bytes; lift wraps the
 * received handle.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeSecretKey : FfiConverter<SecretKey, Long> {
    override fun lower(value: SecretKey): Long = value.uniffiCloneHandle()

    override fun lift(value: Long): SecretKey = SecretKey(UniffiWithHandle, value)

    override fun read(buf: ByteBuffer): SecretKey = lift(buf.getLong())

    /**
     * Eight bytes covers the single Long handle written below.
     */
    override fun allocationSize(value: SecretKey) = 8UL

    override fun write(
        value: SecretKey,
        buf: ByteBuffer,
    ) {
        buf.putLong(lower(value))
    }
}
