/*
 * Passes a ServicesClient as a Long handle: lower takes it from uniffiCloneHandle, and lift wraps
 * a received handle.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeServicesClient : FfiConverter<ServicesClient, Long> {
    override fun lower(value: ServicesClient): Long = value.uniffiCloneHandle()

    override fun lift(value: Long): ServicesClient = ServicesClient(UniffiWithHandle, value)

    /**
     * Reads exactly one Long from the buffer and lifts it, matching the 8 bytes reported by
     * allocationSize.
     */
    override fun read(buf: ByteBuffer): ServicesClient = lift(buf.getLong())

    override fun allocationSize(value: ServicesClient) = 8UL

    override fun write(
        value: ServicesClient,
        buf: ByteBuffer,
    ) {
        buf.putLong(lower(value))
    }
}
