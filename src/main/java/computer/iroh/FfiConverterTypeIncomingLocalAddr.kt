package computer.iroh

import java.nio.ByteBuffer

/**
 * Encodes IncomingLocalAddr as a 4-byte variant tag (1 Ip, 2 Relay, 3 Custom), then that variant's
 * single field.
 */
public object FfiConverterTypeIncomingLocalAddr : FfiConverterRustBuffer<IncomingLocalAddr> {
    /**
     * Tags start at 1. Any other value, including 0, means reader and writer are out of step, so
     * this fails instead of guessing.
     */
    override fun read(buf: ByteBuffer): IncomingLocalAddr = when (buf.getInt()) {
        1 -> IncomingLocalAddr.Ip(
            addr = FfiConverterOptionalString.read(buf),
        )
        2 -> IncomingLocalAddr.Relay(
            url = FfiConverterString.read(buf),
        )
        3 -> IncomingLocalAddr.Custom(
            description = FfiConverterOptionalString.read(buf),
        )
        else -> throw RuntimeException("invalid enum value, something is very wrong!!")
    }

    /**
     * Must match write byte for byte. For example, Relay takes 4 tag bytes plus the url string's
     * own encoded size.
     */
    override fun allocationSize(value: IncomingLocalAddr) = when (value) {
        is IncomingLocalAddr.Ip -> {
             // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterOptionalString.allocationSize(value.addr)
            )
        }
        is IncomingLocalAddr.Relay -> {
             // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.url)
            )
        }
        is IncomingLocalAddr.Custom -> {
             // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterOptionalString.allocationSize(value.description)
            )
        }
    }

    /**
     * The tag numbers here must equal those in read, or values decode as the wrong variant.
     */
    override fun write(value: IncomingLocalAddr, buf: ByteBuffer) {
        when(value) {
            is IncomingLocalAddr.Ip -> {
                buf.putInt(1)
                FfiConverterOptionalString.write(value.addr, buf)
                Unit
            }
            is IncomingLocalAddr.Relay -> {
                buf.putInt(2)
                FfiConverterString.write(value.url, buf)
                Unit
            }
            is IncomingLocalAddr.Custom -> {
                buf.putInt(3)
                FfiConverterOptionalString.write(value.description, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
