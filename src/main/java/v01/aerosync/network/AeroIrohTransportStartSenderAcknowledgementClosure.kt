/*
 * Reads string messages from an Iroh receive stream until the recipient sends something other than
 * UNPACKING, then returns that message; each UNPACKING message first triggers a
 * recipient-unpacking status on the optional progress listener.
 */
package v01.aerosync.network

import computer.iroh.RecvStream
import kotlinx.coroutines.CoroutineScope
import v13.aerosync.network.AeroIrohTransport
import v13.aerosync.network.AeroMessage
import v13.aerosync.network.AeroSender

internal class AeroIrohTransportStartSenderAcknowledgementClosure(
    private val recv: RecvStream,
    private val listener: AeroSender.ProgressListener?,
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        var response = AeroIrohTransport.readString(recv)
        // The recipient reports "UNPACKING" until it sends its final answer
        while (response == "UNPACKING") {
            // When the listener is null, the loop still reads and skips each UNPACKING message.
            listener?.onStatusChange(AeroMessage.of("aerosync.status.recipient_unpacking"))
            response = AeroIrohTransport.readString(recv)
        }
        return response
    }
}
