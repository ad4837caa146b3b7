package v09.aerosync.network

import computer.iroh.Endpoint
import computer.iroh.Incoming
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/** Waits for the next incoming connection on the shared endpoint. */
internal class AeroIrohTransportStartSenderIncomingClosure(
    private val endpoint: AtomicReference<Endpoint?>
) : suspend (CoroutineScope) -> Incoming {
    /**
     * The endpoint must be set before this runs; a null reference throws NullPointerException here
     * instead of waiting.
     */
    override suspend fun invoke(scope: CoroutineScope): Incoming =
        endpoint.get()!!.acceptNext()!!
}
