/*
 * Suspends until the endpoint in the shared reference accepts its next incoming connection, then
 * returns it.
 */
package v08.aerosync.network

import computer.iroh.Endpoint
import computer.iroh.Incoming
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class AeroIrohTransportStartSenderIncomingClosure(
    private val endpoint: AtomicReference<Endpoint?>,
) : suspend (CoroutineScope) -> Incoming {
    /**
     * Throws NullPointerException if the reference is still empty or acceptNext returns null, so
     * the endpoint must be stored before this runs.
     */
    override suspend fun invoke(scope: CoroutineScope): Incoming = endpoint.get()!!.acceptNext()!!
}
