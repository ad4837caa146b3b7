package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypeNetworkChangeCallback: FfiConverter<NetworkChangeCallback, Long> {
    internal val handleMap = UniffiHandleMap<NetworkChangeCallback>()

    /**
     * A Rust-backed object passes a cloned handle. Any other implementation is inserted into
     * handleMap, and the matching lift removes it again.
     */
    override fun lower(value: NetworkChangeCallback): Long {
        if (value is NetworkChangeCallbackImpl) {
            // Rust-backed object, clone the handle
            return value.uniffiCloneHandle()
        } else {
            // Foreign implementation, store it in the handle map
            return handleMap.insert(value)
        }
    }

    override fun lift(value: Long): NetworkChangeCallback {
        // The low bit marks where a handle came from. Even handles are wrapped in a new Impl; odd
        // ones are taken out of handleMap.
        return if ((value and 1L) == 0L) {
            // Rust-generated handle, construct a new class that uses the handle to implement the interface
            NetworkChangeCallbackImpl(UniffiWithHandle, value)
        } else {
            // Foreign implementation, taken back out of the handle map
            handleMap.remove(value)
        }
    }

    override fun read(buf: ByteBuffer): NetworkChangeCallback {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: NetworkChangeCallback) = 8UL

    override fun write(value: NetworkChangeCallback, buf: ByteBuffer){
        // Handles are always written as 8 bytes.
        buf.putLong(lower(value))
    }
}
