/*
 * Lists the operations EndpointId implements over its native handle: short text, raw bytes and
 * signature checks.
 */
package computer.iroh

public interface EndpointIdInterface {
    
    fun `fmtShort`(): kotlin.String
    
    fun `toBytes`(): kotlin.ByteArray
    
    fun `verify`(`message`: kotlin.ByteArray, `signature`: Signature)
    
    companion object
}
