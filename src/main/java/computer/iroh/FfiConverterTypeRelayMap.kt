/*
 * Carries a RelayMap across the boundary as one Long handle, wrapping a received handle in a new
 * RelayMap when lifting.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeRelayMap : FfiConverter<RelayMap, Long> {
    override fun lower(value: RelayMap): Long = value.uniffiCloneHandle()

    override fun lift(value: Long): RelayMap = RelayMap(UniffiWithHandle, value)

    override fun read(buf: ByteBuffer): RelayMap = lift(buf.getLong())

    /**
     * Fixed at 8 bytes, the size of the single Long that write puts.
     */
    override fun allocationSize(value: RelayMap) = 8UL

    override fun write(
        value: RelayMap,
        buf: ByteBuffer,
    ) {
        buf.putLong(lower(value))
    }
}
