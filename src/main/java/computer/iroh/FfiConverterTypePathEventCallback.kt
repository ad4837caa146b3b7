/*
 * Moves PathEventCallback values across the FFI boundary as 64-bit handles: lower passes a
 * PathEventCallbackImpl's cloned handle or registers any other implementation in handleMap, and
 * lift reverses this.
 */
package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypePathEventCallback: FfiConverter<PathEventCallback, Long> {
    internal val handleMap = UniffiHandleMap<PathEventCallback>()

    override fun lower(value: PathEventCallback): Long {
        if (value is PathEventCallbackImpl) {
            return value.uniffiCloneHandle()
        }
        return handleMap.insert(value)
    }

    override fun lift(value: Long): PathEventCallback {
        // Even handles wrap a Rust-side object; odd ones index the local handle map.
        if ((value and 1.toLong()) == 0.toLong()) {
            return PathEventCallbackImpl(UniffiWithHandle, value)
        } else {
            return handleMap.remove(value)
        }
    }

    override fun read(buf: ByteBuffer): PathEventCallback {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: PathEventCallback) = 8UL

    override fun write(value: PathEventCallback, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
