package v06.aerosync.network

import computer.iroh.Endpoint
import computer.iroh.Incoming

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope

/**
 * Accepts the next incoming connection from the shared Iroh [Endpoint].
 */
internal class AeroIrohTransportStartSenderIncomingClosure(
    private val endpoint: AtomicReference<Endpoint?>,
) : suspend (CoroutineScope) -> Incoming? {

    /**
     * Throws NullPointerException when the shared endpoint reference is null. A null result is
     * passed straight to the caller.
     */
    override suspend fun invoke(scope: CoroutineScope): Incoming? = endpoint.get()!!.acceptNext()
}
