package v13.aerosync.network

import computer.iroh.Endpoint
import computer.iroh.Incoming
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/** Waits for the next incoming connection on the shared endpoint. */
internal class AeroIrohTransportStartSenderIncomingClosure(
    private val endpoint: AtomicReference<Endpoint?>,
) : suspend (CoroutineScope) -> Incoming {

    /**
     * Also throws when acceptNext returns null, so callers never receive a null Incoming.
     */
    override suspend fun invoke(scope: CoroutineScope): Incoming {
        // The endpoint reference must already be set when this runs; a null value throws before
        // any connection is awaited.
        return endpoint.get()!!.acceptNext()!!
    }
}
