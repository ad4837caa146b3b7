/*
 * Serializes EndpointOptions into a ByteBuffer and back, field by field, with each field optional
 * and handled by its own converter. read, allocationSize and write all visit the six fields in the
 * same order: preset, bindAddr, secretKey, alpns, relayMode, protocols.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeEndpointOptions: FfiConverterRustBuffer<EndpointOptions> {
    override fun read(buf: ByteBuffer): EndpointOptions {
        // The constructor arguments are positional and the buffer holds no field tags, so this
        // order must match write exactly or each value lands in the wrong field.
        return EndpointOptions(
            FfiConverterOptionalTypePreset.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalByteArray.read(buf),
            FfiConverterOptionalSequenceByteArray.read(buf),
            FfiConverterOptionalTypeRelayMode.read(buf),
            FfiConverterOptionalMapByteArrayTypeProtocolCreator.read(buf),
        )
    }

    /**
     * The total is the sum of each optional field's own encoded size, so a buffer sized from it
     * fits exactly what write emits.
     */
    override fun allocationSize(value: EndpointOptions) = (
            FfiConverterOptionalTypePreset.allocationSize(value.`preset`)
            + FfiConverterOptionalString.allocationSize(value.`bindAddr`)
            + FfiConverterOptionalByteArray.allocationSize(value.`secretKey`)
            + FfiConverterOptionalSequenceByteArray.allocationSize(value.`alpns`)
            + FfiConverterOptionalTypeRelayMode.allocationSize(value.`relayMode`)
            + FfiConverterOptionalMapByteArrayTypeProtocolCreator.allocationSize(value.`protocols`)
    )

    /**
     * The write order must stay in step with read and allocationSize.
     */
    override fun write(value: EndpointOptions, buf: ByteBuffer) {
        FfiConverterOptionalTypePreset.write(value.`preset`, buf)
        FfiConverterOptionalString.write(value.`bindAddr`, buf)
        FfiConverterOptionalByteArray.write(value.`secretKey`, buf)
        FfiConverterOptionalSequenceByteArray.write(value.`alpns`, buf)
        FfiConverterOptionalTypeRelayMode.write(value.`relayMode`, buf)
        FfiConverterOptionalMapByteArrayTypeProtocolCreator.write(value.`protocols`, buf)
    }
}
