package computer.iroh

/**
 * Suspending members must be called from a coroutine. The others return without suspending.
 */
public interface EndpointInterface {
    
    /**
     * The result is nullable, so callers must handle null instead of assuming a connection.
     */
    suspend fun `acceptNext`(): Incoming?
    
    suspend fun `addExternalAddr`(`addr`: String)
    
    fun `addr`(): EndpointAddr
    
    fun `boundSockets`(): List<String>
    
    suspend fun `shutdown`()
    
    suspend fun `connect`(`addr`: EndpointAddr, `alpn`: kotlin.ByteArray): Connection
    
    suspend fun `connectPending`(`addr`: EndpointAddr, `alpn`: kotlin.ByteArray): Connecting
    
    fun `id`(): EndpointId
    
    suspend fun `insertRelay`(`config`: RelayConfig)
    
    fun `isClosed`(): kotlin.Boolean
    
    suspend fun `online`()
    
    suspend fun `remoteAddr`(`id`: EndpointId): EndpointAddr
    
    suspend fun `removeExternalAddr`(`addr`: String): kotlin.Boolean
    
    suspend fun `removeRelay`(`url`: String): kotlin.Boolean
    
    fun `secretKey`(): SecretKey
    
    fun `setAlpns`(`alpns`: List<kotlin.ByteArray>)
    
    fun `stats`(): Map<String, CounterStats>
    
    fun `watchAddr`(`callback`: AddrChangeCallback): WatchHandle
    
    fun `watchHomeRelay`(`callback`: HomeRelayCallback): WatchHandle
    
    fun `watchNetworkChange`(`callback`: NetworkChangeCallback): WatchHandle
    
    companion object
}
