package computer.iroh

import java.nio.ByteBuffer

// Helper functions for pulling values out of buffers.
public object FfiConverterTypeCallbackError : FfiConverterRustBuffer<CallbackException> {
    override fun read(buf: ByteBuffer): CallbackException {
        
            // The tag 1 is the only variant. Any other tag means both sides disagree on the enum,
            // so reading fails rather than guessing.
            return when(buf.getInt()) {
            1 -> CallbackException.Exception()
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
        
    }

    /**
     * Only the 4-byte tag is written, since the variant has no fields.
     */
    override fun allocationSize(value: CallbackException) = when(value) {
        is CallbackException.Exception -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
        
    }

    override fun write(value: CallbackException, buf: ByteBuffer) {
        when(value) {
            is CallbackException.Exception -> {
                buf.putInt(1)
                Unit
            }
        }
    }

}
