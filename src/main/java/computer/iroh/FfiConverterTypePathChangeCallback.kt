package computer.iroh

import java.nio.ByteBuffer

public object FfiConverterTypePathChangeCallback: FfiConverter<PathChangeCallback, Long> {
    internal val handleMap = UniffiHandleMap<PathChangeCallback>()

    /**
     * NetworkChangeCallback uses the same scheme. PathChangeCallbackImpl passes a cloned handle,
     * and a foreign implementation is stored in handleMap until it is lifted.
     */
    override fun lower(value: PathChangeCallback): Long {
        if (value is PathChangeCallbackImpl) {
            // Rust-backed object, clone the handle
            return value.uniffiCloneHandle()
        } else {
            // Foreign implementation, store it in the handle map
            return handleMap.insert(value)
        }
    }

    override fun lift(value: Long): PathChangeCallback {
        // Low bit 0 means the handle came from Rust and is wrapped. Low bit 1 means it is removed
        // from handleMap.
        return if ((value and 1L) == 0L) {
            // Rust-generated handle, construct a new class that uses the handle to implement the interface
            PathChangeCallbackImpl(UniffiWithHandle, value)
        } else {
            // Foreign implementation, taken back out of the handle map
            handleMap.remove(value)
        }
    }

    override fun read(buf: ByteBuffer): PathChangeCallback {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: PathChangeCallback) = 8UL

    override fun write(value: PathChangeCallback, buf: ByteBuffer){
        // Handles are always written as 8 bytes.
        buf.putLong(lower(value))
    }
}
