/*
 * Encodes a DiagnosticsSummary as eight fields written back to back in a buffer, from the endpoint
 * id through the three optional booleans, and decodes them in the same order. allocationSize
 * totals each field's encoded size, which for the strings, the string list and the optional values
 * depends on their content.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeDiagnosticsSummary: FfiConverterRustBuffer<DiagnosticsSummary> {
    override fun read(buf: ByteBuffer): DiagnosticsSummary {
        // Each read consumes its field's bytes and advances the buffer, so these calls must stay
        // in write's order and match the constructor's parameter order; reordering would misread
        // every later field.
        return DiagnosticsSummary(
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalBoolean.read(buf),
            FfiConverterOptionalBoolean.read(buf),
            FfiConverterOptionalBoolean.read(buf),
        )
    }

    override fun allocationSize(value: DiagnosticsSummary) = (
        FfiConverterString.allocationSize(value.`endpointId`) +
        FfiConverterSequenceString.allocationSize(value.`directAddrs`) +
        FfiConverterString.allocationSize(value.`irohVersion`) +
        FfiConverterString.allocationSize(value.`irohServicesVersion`) +
        FfiConverterBoolean.allocationSize(value.`hasNetReport`) +
        FfiConverterOptionalBoolean.allocationSize(value.`upnp`) +
        FfiConverterOptionalBoolean.allocationSize(value.`pcp`) +
        FfiConverterOptionalBoolean.allocationSize(value.`natPmp`)
    )

    override fun write(value: DiagnosticsSummary, buf: ByteBuffer) {
        FfiConverterString.write(value.`endpointId`, buf)
        FfiConverterSequenceString.write(value.`directAddrs`, buf)
        FfiConverterString.write(value.`irohVersion`, buf)
        FfiConverterString.write(value.`irohServicesVersion`, buf)
        FfiConverterBoolean.write(value.`hasNetReport`, buf)
        FfiConverterOptionalBoolean.write(value.`upnp`, buf)
        FfiConverterOptionalBoolean.write(value.`pcp`, buf)
        FfiConverterOptionalBoolean.write(value.`natPmp`, buf)
    }
}
