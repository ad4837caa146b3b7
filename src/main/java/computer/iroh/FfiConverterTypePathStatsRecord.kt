/*
 * Serializes a PathStatsRecord, made of nine ULong counters followed by one UInt, to and from a
 * byte buffer. The three members keep one fixed field order, and PathSnapshot's converter calls
 * them for its stats field, so this layout is also part of that record's layout.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypePathStatsRecord: FfiConverterRustBuffer<PathStatsRecord> {
    override fun read(buf: ByteBuffer): PathStatsRecord {
        // Fields come back in write order, nine ULongs and then the UInt that becomes currentMtu;
        // reading the UInt any earlier would misalign every later field.
        return PathStatsRecord(
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterUInt.read(buf),
        )
    }

    /**
     * No field has a variable length, so every value has the same size: nine ULong sizes plus one
     * UInt size.
     */
    override fun allocationSize(value: PathStatsRecord) = (
            FfiConverterULong.allocationSize(value.`rttMs`) +
            FfiConverterULong.allocationSize(value.`udpTxDatagrams`) +
            FfiConverterULong.allocationSize(value.`udpTxBytes`) +
            FfiConverterULong.allocationSize(value.`udpRxDatagrams`) +
            FfiConverterULong.allocationSize(value.`udpRxBytes`) +
            FfiConverterULong.allocationSize(value.`cwnd`) +
            FfiConverterULong.allocationSize(value.`congestionEvents`) +
            FfiConverterULong.allocationSize(value.`lostPackets`) +
            FfiConverterULong.allocationSize(value.`lostBytes`) +
            FfiConverterUInt.allocationSize(value.`currentMtu`)
    )

    override fun write(value: PathStatsRecord, buf: ByteBuffer) {
            FfiConverterULong.write(value.`rttMs`, buf)
            FfiConverterULong.write(value.`udpTxDatagrams`, buf)
            FfiConverterULong.write(value.`udpTxBytes`, buf)
            FfiConverterULong.write(value.`udpRxDatagrams`, buf)
            FfiConverterULong.write(value.`udpRxBytes`, buf)
            FfiConverterULong.write(value.`cwnd`, buf)
            FfiConverterULong.write(value.`congestionEvents`, buf)
            FfiConverterULong.write(value.`lostPackets`, buf)
            FfiConverterULong.write(value.`lostBytes`, buf)
            FfiConverterUInt.write(value.`currentMtu`, buf)
    }
}
