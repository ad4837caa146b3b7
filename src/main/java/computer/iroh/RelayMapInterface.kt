/*
 * Declares the relay map operations: lookup, insertion and removal by url, size queries and
 * listing all urls.
 */
package computer.iroh

interface RelayMapInterface {
    fun `contains`(`url`: kotlin.String): kotlin.Boolean
    fun `get`(`url`: kotlin.String): RelayConfig?
    fun `insert`(`config`: RelayConfig)
    fun `isEmpty`(): kotlin.Boolean
    fun `len`(): kotlin.UInt
    fun `remove`(`url`: kotlin.String): kotlin.Boolean
    fun `urls`(): List<kotlin.String>
    
    companion object
}
