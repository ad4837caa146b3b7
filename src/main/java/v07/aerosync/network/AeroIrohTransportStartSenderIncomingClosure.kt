/*
 * Suspends until the endpoint currently held in the shared reference yields its next incoming
 * connection.
 */
package v07.aerosync.network

import computer.iroh.Endpoint
import computer.iroh.Incoming
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

/** Ждёт следующее входящее соединение на точке подключения. */
internal class AeroIrohTransportStartSenderIncomingClosure(
    private val endpoint: AtomicReference<Endpoint?>,
) : suspend (CoroutineScope) -> Incoming {
    override suspend fun invoke(scope: CoroutineScope): Incoming {
        // The reference is read at call time, and a null endpoint or null accept result throws
        // NullPointerException.
        return endpoint.get()!!.acceptNext()!!
    }
}
