/*
 * Reads strings in a loop from one receive stream, sends one listener callback per status string,
 * and returns the first string that is not a status.
 */
package v02.aerosync.network

import computer.iroh.RecvStream
import kotlinx.coroutines.CoroutineScope
import v13.aerosync.network.AeroIrohTransport
import v13.aerosync.network.AeroMessage
import v13.aerosync.network.AeroSender

/** Wait for the recipient's reply, reporting each UNPACKING status before reading on. */
internal class AeroIrohTransportStartSenderAcknowledgementClosure(
    private val recv: RecvStream,
    private val listener: AeroSender.ProgressListener?,
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        var response = AeroIrohTransport.readString(recv)
        // Zero or more UNPACKING strings may come before the reply; for example, UNPACKING,
        // UNPACKING, OK gives two callbacks and returns OK.
        while (response == "UNPACKING") {
            listener?.onStatusChange(
                AeroMessage.of("aerosync.status.recipient_unpacking")
            )
            response = AeroIrohTransport.readString(recv)
        }
        return response
    }
}
