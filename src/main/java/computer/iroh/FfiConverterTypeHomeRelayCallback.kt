package computer.iroh

import java.nio.ByteBuffer

/**
 * The [FfiConverter] to lift (receive) and lower (send) for this callback interface.
 * @suppress
 */
public object FfiConverterTypeHomeRelayCallback : FfiConverter<HomeRelayCallback, Long> {
    /**
     * Keeps Kotlin callback objects here while the other side holds only their Long handles.
     */
    internal val handleMap = UniffiHandleMap<HomeRelayCallback>()

    override fun lower(value: HomeRelayCallback): Long {
        if (value is HomeRelayCallbackImpl) {
            // Special case for the implementations defined in Rust.
            return value.uniffiCloneHandle()
        } else {
            // Kotlin implementations go into handleMap, and only the returned handle crosses over.
            return handleMap.insert(value)
        }
    }

    override fun lift(value: Long): HomeRelayCallback {
        // Handles with the low bit clear belong to Rust-side implementations.
        return if ((value and 1L) == 0L) {
            HomeRelayCallbackImpl(UniffiWithHandle, value)
        } else {
            // remove, not get: a handle from handleMap is turned back into its object once and
            // then dropped from the map.
            handleMap.remove(value)
        }
    }

    override fun read(buf: ByteBuffer) = lift(buf.getLong())

    override fun allocationSize(value: HomeRelayCallback) = 8UL

    override fun write(value: HomeRelayCallback, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
