/*
 * Passes Preset objects over the FFI boundary as 64-bit handles, either cloned from a PresetImpl
 * or registered in handleMap for any other implementation; lift chooses between the two by the
 * handle's low bit.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypePreset: FfiConverter<Preset, Long> {
    internal val handleMap = UniffiHandleMap<Preset>()

    override fun lower(value: Preset): Long {
        if (value is PresetImpl) {
            return value.uniffiCloneHandle()
        }
        return handleMap.insert(value)
    }

    override fun lift(value: Long): Preset {
        // Even handles wrap a Rust-side object; odd ones index the local handle map.
        if ((value and 1.toLong()) == 0.toLong()) {
            return PresetImpl(UniffiWithHandle, value)
        } else {
            return handleMap.remove(value)
        }
    }

    override fun read(buf: ByteBuffer): Preset {
        return lift(buf.getLong())
    }

    /**
     * putLong writes exactly 8 bytes for each handle.
     */
    override fun allocationSize(value: Preset) = 8UL

    override fun write(value: Preset, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
