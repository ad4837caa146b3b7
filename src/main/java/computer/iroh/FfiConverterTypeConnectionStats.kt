/*
 * Serializes ConnectionStats as six consecutive Long values in a buffer and rebuilds it from them
 * in the same order; allocationSize sums the per-field sizes so a buffer can be sized before write
 * fills it.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeConnectionStats: FfiConverterRustBuffer<ConnectionStats> {
    override fun read(buf: ByteBuffer): ConnectionStats {
        // Arguments are positional, so this order must match both the constructor's parameters and
        // write's order, udpTxDatagrams first through lostBytes last; a mismatch would silently
        // swap counters.
        return ConnectionStats(
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: ConnectionStats) = (
        FfiConverterLong.allocationSize(value.udpTxDatagrams) +
        FfiConverterLong.allocationSize(value.udpTxBytes) +
        FfiConverterLong.allocationSize(value.udpRxDatagrams) +
        FfiConverterLong.allocationSize(value.udpRxBytes) +
        FfiConverterLong.allocationSize(value.lostPackets) +
        FfiConverterLong.allocationSize(value.lostBytes)
    )

    override fun write(value: ConnectionStats, buf: ByteBuffer) {
        FfiConverterLong.write(value.udpTxDatagrams, buf)
        FfiConverterLong.write(value.udpTxBytes, buf)
        FfiConverterLong.write(value.udpRxDatagrams, buf)
        FfiConverterLong.write(value.udpRxBytes, buf)
        FfiConverterLong.write(value.lostPackets, buf)
        FfiConverterLong.write(value.lostBytes, buf)
    }
}
