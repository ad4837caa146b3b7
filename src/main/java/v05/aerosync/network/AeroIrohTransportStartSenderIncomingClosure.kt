/*
 * Suspends until the endpoint held in the shared reference accepts its next Incoming, then returns
 * it.
 */
package v05.aerosync.network

import computer.iroh.Endpoint
import computer.iroh.Incoming

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope

internal class AeroIrohTransportStartSenderIncomingClosure(
    private val endpoint: AtomicReference<Endpoint?>
) : suspend (CoroutineScope) -> Incoming {

    /**
     * The endpoint must be set before this runs; either !! throws NullPointerException if the
     * endpoint or acceptNext's result is null.
     */
    override suspend fun invoke(scope: CoroutineScope): Incoming =
        endpoint.get()!!.acceptNext()!!
}
