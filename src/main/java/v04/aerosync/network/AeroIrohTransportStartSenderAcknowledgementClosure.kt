package v04.aerosync.network

import computer.iroh.RecvStream
import kotlinx.coroutines.CoroutineScope
import v13.aerosync.network.AeroIrohTransport
import v13.aerosync.network.AeroMessage
import v13.aerosync.network.AeroSender

/**
 * Reads the recipient's response, consuming any number of "UNPACKING"
 * notifications first and reporting each to the listener, then returns
 * the first other response.
 */
internal class AeroIrohTransportStartSenderAcknowledgementClosure(
    private val recv: RecvStream,
    private val listener: AeroSender.ProgressListener?,
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        // Only the exact, case-sensitive string UNPACKING counts as a notice; a variant such as
        // lowercase is returned as the final response.
        var response = AeroIrohTransport.readString(recv)
        // Any number of UNPACKING notices may arrive, including none. The loop only ends when a
        // different string is read, so the caller never receives UNPACKING as the result.
        while (response == "UNPACKING") {
            // A null listener skips reporting but still consumes each notice.
            listener?.onStatusChange(AeroMessage.of("aerosync.status.recipient_unpacking"))
            // The listener runs before this read, so a slow listener delays it.
            response = AeroIrohTransport.readString(recv)
        }
        return response
    }
}
