/*
 * Hands back the next incoming connection accepted by the endpoint currently held in the shared
 * reference.
 */
package v11.aerosync.network

import computer.iroh.Endpoint
import computer.iroh.Incoming
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

internal class AeroIrohTransportStartSenderIncomingClosure(
    private val endpoint: AtomicReference<Endpoint?>,
) : suspend (CoroutineScope) -> Incoming {
    /**
     * Throws NullPointerException if no endpoint is stored or if acceptNext returns null.
     */
    override suspend fun invoke(scope: CoroutineScope): Incoming = endpoint.get()!!.acceptNext()!!
}
