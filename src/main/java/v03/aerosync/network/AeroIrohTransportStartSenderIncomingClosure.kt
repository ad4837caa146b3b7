/*
 * Wraps a shared endpoint reference as a suspending function that returns the endpoint's next
 * incoming connection.
 */
package v03.aerosync.network

import computer.iroh.Endpoint
import computer.iroh.Incoming
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class AeroIrohTransportStartSenderIncomingClosure(
    private val endpoint: AtomicReference<Endpoint?>,
) : suspend (CoroutineScope) -> Incoming? {
    /**
     * The endpoint is read at call time, and a null value throws NullPointerException through the
     * not-null assertion.
     */
    override suspend fun invoke(scope: CoroutineScope): Incoming? = endpoint.get()!!.acceptNext()
}
