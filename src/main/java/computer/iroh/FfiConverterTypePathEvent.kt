package computer.iroh

import java.nio.ByteBuffer

/**
 * Encodes PathEvent as a 4-byte tag (1 Opened, 2 Closed, 3 Selected, 4 Lagged), then the variant's
 * fields. Read, write and allocationSize must agree on both tags and field order.
 */
public object FfiConverterTypePathEvent : FfiConverterRustBuffer<PathEvent> {
    /**
     * Fields are read in the order they were written. Three consecutive strings share one
     * encoding, so swapping two reads would silently swap remoteAddr and localAddr.
     */
    override fun read(buf: ByteBuffer): PathEvent = when(buf.getInt()) {
        1 -> PathEvent.Opened(
            id = FfiConverterString.read(buf),
            remoteAddr = FfiConverterString.read(buf),
            localAddr = FfiConverterString.read(buf),
            )
        // Closed carries the same three strings as Opened, followed by a stats record.
        2 -> PathEvent.Closed(
            id = FfiConverterString.read(buf),
            remoteAddr = FfiConverterString.read(buf),
            localAddr = FfiConverterString.read(buf),
            lastStats = FfiConverterTypePathStatsRecord.read(buf),
            )
        3 -> PathEvent.Selected(
            id = FfiConverterString.read(buf),
            remoteAddr = FfiConverterString.read(buf),
            localAddr = FfiConverterString.read(buf),
            )
        // Lagged carries only one unsigned 64-bit value.
        4 -> PathEvent.Lagged(
            missed = FfiConverterULong.read(buf),
            )
        else -> throw RuntimeException("invalid enum value, something is very wrong!!")
    }

    /**
     * Each size is 4 tag bytes plus every field's encoded size. It must agree exactly with what
     * write emits, or the buffer is sized wrong.
     */
    override fun allocationSize(value: PathEvent) = when(value) {
        is PathEvent.Opened -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.id)
                + FfiConverterString.allocationSize(value.remoteAddr)
                + FfiConverterString.allocationSize(value.localAddr)
            )
        }
        is PathEvent.Closed -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.id)
                + FfiConverterString.allocationSize(value.remoteAddr)
                + FfiConverterString.allocationSize(value.localAddr)
                + FfiConverterTypePathStatsRecord.allocationSize(value.lastStats)
            )
        }
        is PathEvent.Selected -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.id)
                + FfiConverterString.allocationSize(value.remoteAddr)
                + FfiConverterString.allocationSize(value.localAddr)
            )
        }
        is PathEvent.Lagged -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterULong.allocationSize(value.missed)
            )
        }
    }

    /**
     * These tags must match read. A mismatch decodes as another variant or reaches the error
     * branch.
     */
    override fun write(value: PathEvent, buf: ByteBuffer) {
        when(value) {
            is PathEvent.Opened -> {
                buf.putInt(1)
                FfiConverterString.write(value.id, buf)
                FfiConverterString.write(value.remoteAddr, buf)
                FfiConverterString.write(value.localAddr, buf)
                Unit
            }
            is PathEvent.Closed -> {
                // Closed writes lastStats after the three strings, matching the read order.
                buf.putInt(2)
                FfiConverterString.write(value.id, buf)
                FfiConverterString.write(value.remoteAddr, buf)
                FfiConverterString.write(value.localAddr, buf)
                FfiConverterTypePathStatsRecord.write(value.lastStats, buf)
                Unit
            }
            is PathEvent.Selected -> {
                buf.putInt(3)
                FfiConverterString.write(value.id, buf)
                FfiConverterString.write(value.remoteAddr, buf)
                FfiConverterString.write(value.localAddr, buf)
                Unit
            }
            is PathEvent.Lagged -> {
                buf.putInt(4)
                FfiConverterULong.write(value.missed, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
