/*
 * Reads the recipient's reply from the stream, repeats the read while each reply is "UNPACKING",
 * and returns the first other reply; the coroutine scope argument goes unused.
 */
package v12.aerosync.network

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
        // The recipient keeps reporting "UNPACKING" until it has a final answer.
        while (response == "UNPACKING") {
            // With no listener, the status change goes unreported, but the loop still reads the
            // next reply.
            listener?.onStatusChange(AeroMessage.of("aerosync.status.recipient_unpacking"))
            response = AeroIrohTransport.readString(recv)
        }
        return response
    }
}
