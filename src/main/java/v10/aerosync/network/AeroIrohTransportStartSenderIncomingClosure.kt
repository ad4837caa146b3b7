package v10.aerosync.network

import computer.iroh.Endpoint
import computer.iroh.Incoming
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/** Waits for the next incoming connection on the shared endpoint. */
internal class AeroIrohTransportStartSenderIncomingClosure(
    private val endpoint: AtomicReference<Endpoint?>
) : suspend (CoroutineScope) -> Incoming {

    /**
     * Read once per call: a waiting call keeps its endpoint if the reference later changes. A null
     * from acceptNext also throws.
     */
    override suspend fun invoke(scope: CoroutineScope): Incoming {
        // The endpoint must already be set when this runs; a null reference throws here rather
        // than waiting. Each call takes exactly one incoming connection.
        return endpoint.get()!!.acceptNext()!!
    }
}
