/*
 * Reads strings from the receive stream until one is not "UNPACKING", and returns that string as
 * the final acknowledgement; each interim string is passed to the optional listener as a status
 * change.
 */
package v05.aerosync.network

import computer.iroh.RecvStream

import kotlinx.coroutines.CoroutineScope
import v13.aerosync.network.AeroIrohTransport
import v13.aerosync.network.AeroMessage
import v13.aerosync.network.AeroSender

internal class AeroIrohTransportStartSenderAcknowledgementClosure(
    private val recv: RecvStream,
    private val listener: AeroSender.ProgressListener?
) : suspend (CoroutineScope) -> String {

    override suspend fun invoke(scope: CoroutineScope): String {
        var response = AeroIrohTransport.readString(recv)

        // The recipient keeps reporting "UNPACKING" until it sends its final answer.
        while (response == "UNPACKING") {
            listener?.onStatusChange(
                AeroMessage.of("aerosync.status.recipient_unpacking")
            )
            // Each read takes one more string, so the loop ends only when the recipient sends
            // something else.
            response = AeroIrohTransport.readString(recv)
        }

        return response
    }
}
