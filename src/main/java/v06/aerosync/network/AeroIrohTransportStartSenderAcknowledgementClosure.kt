package v06.aerosync.network

import computer.iroh.RecvStream

import kotlinx.coroutines.CoroutineScope
import v13.aerosync.network.AeroIrohTransport
import v13.aerosync.network.AeroMessage
import v13.aerosync.network.AeroSender

/**
 * Reads the acknowledgement string the receiver writes back on the control stream.
 * Interim `UNPACKING` status messages are skipped and reported to the listener as
 * progress events.
 */
internal class AeroIrohTransportStartSenderAcknowledgementClosure(
    private val recv: RecvStream,
    private val listener: AeroSender.ProgressListener?,
) : suspend (CoroutineScope) -> String {

    /** Reads until a non-status acknowledgement arrives and returns it. */
    override suspend fun invoke(scope: CoroutineScope): String {
        // The first read may already be the acknowledgement, in which case no progress event
        // fires. Only the exact, case-sensitive string UNPACKING counts as status.
        var response = AeroIrohTransport.readString(recv)
        // Each UNPACKING status is followed by another read, so the loop returns only the first
        // other string. If the receiver sends UNPACKING forever, this never returns.
        while (response == "UNPACKING") {
            // A null listener skips the event but still consumes the status.
            listener?.onStatusChange(AeroMessage.of("aerosync.status.recipient_unpacking"))
            // Starts only after the listener returns, so a slow listener delays reading.
            response = AeroIrohTransport.readString(recv)
        }
        return response
    }
}
