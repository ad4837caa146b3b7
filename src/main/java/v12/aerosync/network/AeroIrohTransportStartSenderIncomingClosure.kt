/*
 * Suspends until the endpoint held in the shared atomic reference accepts its next incoming
 * connection, and returns that connection.
 */
package v12.aerosync.network

import computer.iroh.Endpoint
import computer.iroh.Incoming
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

internal class AeroIrohTransportStartSenderIncomingClosure(
    private val endpoint: AtomicReference<Endpoint?>,
) : suspend (CoroutineScope) -> Incoming {
    /**
     * The endpoint is read when invoked, not at construction; the !! throws NullPointerException
     * if none is set or acceptNext returns null.
     */
    override suspend fun invoke(scope: CoroutineScope): Incoming =
        endpoint.get()!!.acceptNext()!!
}
