/*
 * Wraps the shared endpoint's acceptNext as a suspend function of a coroutine scope, so callers
 * await one incoming connection.
 */
package v02.aerosync.network

import computer.iroh.Endpoint
import computer.iroh.Incoming
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/** Accept the next incoming recipient connection. */
internal class AeroIrohTransportStartSenderIncomingClosure(
    private val endpoint: AtomicReference<Endpoint?>,
) : suspend (CoroutineScope) -> Incoming {
    /**
     * Reads the endpoint at call time; if it is unset, or acceptNext yields null, this throws
     * NullPointerException.
     */
    override suspend fun invoke(scope: CoroutineScope): Incoming = endpoint.get()!!.acceptNext()!!
}
