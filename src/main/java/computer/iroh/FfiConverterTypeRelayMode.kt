/*
 * Carries a RelayMode as a single Long handle; read and write move that handle through the buffer
 * using lift and lower.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeRelayMode : FfiConverter<RelayMode, Long> {
    override fun lower(value: RelayMode): Long = value.uniffiCloneHandle()

    override fun lift(value: Long): RelayMode = RelayMode(UniffiWithHandle, value)

    override fun read(buf: ByteBuffer): RelayMode = lift(buf.getLong())

    /**
     * Always 8, matching the one putLong in write.
     */
    override fun allocationSize(value: RelayMode) = 8UL

    override fun write(
        value: RelayMode,
        buf: ByteBuffer,
    ) {
        buf.putLong(lower(value))
    }
}
