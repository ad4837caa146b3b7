/*
 * Encodes a CounterStats as its UInt value followed by its description string and decodes them in
 * that same order; allocationSize adds the two encoded sizes.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeCounterStats: FfiConverterRustBuffer<CounterStats> {
    override fun read(buf: ByteBuffer): CounterStats {
        // Order matters here: value first, then description, as write lays them out.
        return CounterStats(
            FfiConverterUInt.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: CounterStats) = (
        FfiConverterUInt.allocationSize(value.`value`) +
        FfiConverterString.allocationSize(value.`description`)
    )

    override fun write(value: CounterStats, buf: ByteBuffer) {
        FfiConverterUInt.write(value.`value`, buf)
        FfiConverterString.write(value.`description`, buf)
    }
}
