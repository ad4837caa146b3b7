/*
 * Suspends until the endpoint in the shared reference accepts its next incoming connection, then
 * returns it.
 */
package v04.aerosync.network

import computer.iroh.Endpoint
import computer.iroh.Incoming
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/** Awaits the next incoming connection on the endpoint. */
internal class AeroIrohTransportStartSenderIncomingClosure(
    private val endpoint: AtomicReference<Endpoint?>,
) : suspend (CoroutineScope) -> Incoming {
    /**
     * Reads the reference at call time, so a null endpoint or a null accept result throws
     * NullPointerException.
     */
    override suspend fun invoke(scope: CoroutineScope): Incoming = endpoint.get()!!.acceptNext()!!
}
