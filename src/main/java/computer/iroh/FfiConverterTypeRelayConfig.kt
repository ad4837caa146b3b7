/*
 * Converts a RelayConfig record to and from a ByteBuffer by reading or writing its three fields in
 * a fixed order: the url string, an optional port, then an optional token.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeRelayConfig : FfiConverterRustBuffer<RelayConfig> {
    override fun read(buf: ByteBuffer): RelayConfig =
        RelayConfig(
            FfiConverterString.read(buf),
            FfiConverterOptionalUShort.read(buf),
            FfiConverterOptionalString.read(buf),
        )

    override fun allocationSize(value: RelayConfig): ULong =
        (
            FfiConverterString.allocationSize(value.`url`) +
                FfiConverterOptionalUShort.allocationSize(value.`quicPort`) +
                FfiConverterOptionalString.allocationSize(value.`authToken`)
        )

    override fun write(
        value: RelayConfig,
        buf: ByteBuffer,
    ) {
        // The buffer carries no field names, so this order must match read exactly, and
        // allocationSize sums the same three parts.
        FfiConverterString.write(value.`url`, buf)
        FfiConverterOptionalUShort.write(value.`quicPort`, buf)
        FfiConverterOptionalString.write(value.`authToken`, buf)
    }
}
