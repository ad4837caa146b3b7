/*
 * Declares the suspend operations ServicesClient implements: name, ping, metrics push, renaming
 * and network diagnostics.
 */
package computer.iroh

interface ServicesClientInterface {
    
    suspend fun `name`(): String?
    
    suspend fun `ping`()
    
    suspend fun `pushMetrics`()
    
    suspend fun `setName`(`name`: kotlin.String)
    
    suspend fun `submitNetworkDiagnostics`(`send`: kotlin.Boolean): DiagnosticsSummary
    
    companion object
}
