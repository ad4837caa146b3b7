package v09.aerosync.network

import computer.iroh.RecvStream
import kotlinx.coroutines.CoroutineScope
import v13.aerosync.network.AeroIrohTransport
import v13.aerosync.network.AeroMessage
import v13.aerosync.network.AeroSender

/**
 * Reads the receiver's ack, skipping any interim `UNPACKING` status lines.
 * Each of those is reported to the listener as a status change, so the UI
 * can show that the recipient is still working.
 */
internal class AeroIrohTransportStartSenderAcknowledgementClosure(
    private val recv: RecvStream,
    private val listener: AeroSender.ProgressListener?
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        // The first read may already be the final ack.
        var response = AeroIrohTransport.readString(recv)
        // Any number of interim "UNPACKING" lines may arrive; the first other string is returned
        // as the final ack, so a stream sending only status lines keeps this loop reading.
        while (response == "UNPACKING") {
            // Called before the next read, so a slow listener delays it; with a null listener each
            // line is still consumed unreported.
            listener?.onStatusChange(AeroMessage.of("aerosync.status.recipient_unpacking"))
            response = AeroIrohTransport.readString(recv)
        }
        // Only the exact, case-sensitive UNPACKING is skipped, so a variant spelling comes back as
        // the ack.
        return response
    }
}
