package v10.aerosync.network

import computer.iroh.RecvStream
import kotlinx.coroutines.CoroutineScope
import v13.aerosync.network.AeroIrohTransport
import v13.aerosync.network.AeroMessage
import v13.aerosync.network.AeroSender

/**
 * Reads the recipient's acknowledgement. While the recipient is still unpacking,
 * it reports that to the listener and keeps waiting for the final response.
 */
internal class AeroIrohTransportStartSenderAcknowledgementClosure(
    private val recv: RecvStream,
    private val listener: AeroSender.ProgressListener?
) : suspend (CoroutineScope) -> String {

    override suspend fun invoke(scope: CoroutineScope): String {
        // May already be the final response, in which case nothing is reported. Only the exact,
        // case-sensitive UNPACKING counts as a status.
        var response = AeroIrohTransport.readString(recv)
        // Any number of "UNPACKING" messages may arrive before the final response, and each one is
        // reported once; the first other string ends the wait and is returned.
        while (response == "UNPACKING") {
            // A null listener skips reporting but the message is still consumed.
            listener?.onStatusChange(AeroMessage.of("aerosync.status.recipient_unpacking"))
            response = AeroIrohTransport.readString(recv)
        }
        return response
    }
}
