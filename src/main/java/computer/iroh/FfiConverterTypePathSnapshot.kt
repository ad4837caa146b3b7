/*
 * Serializes a PathSnapshot to and from a byte buffer, field after field, with no tags or lengths
 * of its own; read, allocationSize and write all walk the seven fields in one order, ending with
 * the nested PathStatsRecord.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypePathSnapshot: FfiConverterRustBuffer<PathSnapshot> {
    override fun read(buf: ByteBuffer): PathSnapshot {
        // Arguments are positional, so this order must match write exactly; swapping two fields on
        // either side shifts every field read after them.
        return PathSnapshot(
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterTypePathStatsRecord.read(buf),
        )
    }

    /**
     * The total is the sum of the seven fields' own sizes; the two strings make it differ from one
     * value to the next.
     */
    override fun allocationSize(value: PathSnapshot) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterBoolean.allocationSize(value.isSelected) +
            FfiConverterString.allocationSize(value.remoteAddr) +
            FfiConverterBoolean.allocationSize(value.isIp) +
            FfiConverterBoolean.allocationSize(value.isRelay) +
            FfiConverterULong.allocationSize(value.`rttMs`) +
            FfiConverterTypePathStatsRecord.allocationSize(value.`stats`)
    )

    override fun write(value: PathSnapshot, buf: ByteBuffer) {
            FfiConverterString.write(value.`id`, buf)
            FfiConverterBoolean.write(value.`isSelected`, buf)
            FfiConverterString.write(value.`remoteAddr`, buf)
            FfiConverterBoolean.write(value.`isIp`, buf)
            FfiConverterBoolean.write(value.`isRelay`, buf)
            FfiConverterULong.write(value.`rttMs`, buf)
            FfiConverterTypePathStatsRecord.write(value.`stats`, buf)
    }
}
