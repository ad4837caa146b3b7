package computer.iroh

import java.nio.ByteBuffer

import kotlin.ULong

public object FfiConverterTypeIncomingAddr : FfiConverterRustBuffer<IncomingAddr> {
    /**
     * A 4-byte Int tag selects the variant: 1 is Ip, 2 is Relay, 3 is Custom. Any other tag
     * throws.
     */
    override fun read(buf: ByteBuffer): IncomingAddr = when(buf.getInt()) {
        1 -> IncomingAddr.Ip(
            FfiConverterString.read(buf),
        )
        2 -> IncomingAddr.Relay(
            FfiConverterString.read(buf),
            FfiConverterTypeEndpointId.read(buf),
        )
        3 -> IncomingAddr.Custom(
            FfiConverterString.read(buf),
        )
        else -> throw RuntimeException("invalid enum value, something is very wrong!!")
    }

    /**
     * For example, Relay needs 4 tag bytes, plus the url size, plus 8 bytes for the EndpointId
     * handle.
     */
    override fun allocationSize(value: IncomingAddr): ULong = when(value) {
        is IncomingAddr.Ip -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.`addr`)
        )
        is IncomingAddr.Relay -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.`url`)
            + FfiConverterTypeEndpointId.allocationSize(value.`endpointId`)
        )
        is IncomingAddr.Custom -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.`description`)
        )
    }

    override fun write(value: IncomingAddr, buf: ByteBuffer) {
        when(value) {
            is IncomingAddr.Ip -> {
                buf.putInt(1)
                FfiConverterString.write(value.`addr`, buf)
                Unit
            }
            is IncomingAddr.Relay -> {
                // Tags written here must match the ones read() accepts, or the other side decodes
                // the wrong variant.
                buf.putInt(2)
                FfiConverterString.write(value.`url`, buf)
                // url goes before endpointId, the same order read() uses for Relay.
                FfiConverterTypeEndpointId.write(value.`endpointId`, buf)
                Unit
            }
            is IncomingAddr.Custom -> {
                buf.putInt(3)
                FfiConverterString.write(value.`description`, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
