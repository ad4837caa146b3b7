/*
 * Serializes a ServicesOptions record into a ByteBuffer and back, field by field in a fixed order;
 * all five fields go through optional converters, so each may be absent.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeServicesOptions : FfiConverterRustBuffer<ServicesOptions> {
    /**
     * Arguments are positional, so this read sequence must follow the constructor's parameter
     * order and mirror write exactly.
     */
    override fun read(buf: ByteBuffer): ServicesOptions =
        ServicesOptions(
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalBoolean.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalULong.read(buf),
        )

    /**
     * Each optional field's size comes from its own converter, and the total is their plain sum.
     */
    override fun allocationSize(value: ServicesOptions): ULong =
        (
            FfiConverterOptionalString.allocationSize(value.`apiSecret`) +
                FfiConverterOptionalBoolean.allocationSize(value.`apiSecretFromEnv`) +
                FfiConverterOptionalString.allocationSize(value.`sshKeyPem`) +
                FfiConverterOptionalString.allocationSize(value.`name`) +
                FfiConverterOptionalULong.allocationSize(value.`metricsIntervalMs`)
        )

    override fun write(
        value: ServicesOptions,
        buf: ByteBuffer,
    ) {
        // Write order is apiSecret, apiSecretFromEnv, sshKeyPem, name, then metricsIntervalMs;
        // changing it without changing read would shift every later field.
        FfiConverterOptionalString.write(value.`apiSecret`, buf)
        FfiConverterOptionalBoolean.write(value.`apiSecretFromEnv`, buf)
        FfiConverterOptionalString.write(value.`sshKeyPem`, buf)
        FfiConverterOptionalString.write(value.`name`, buf)
        FfiConverterOptionalULong.write(value.`metricsIntervalMs`, buf)
    }
}
