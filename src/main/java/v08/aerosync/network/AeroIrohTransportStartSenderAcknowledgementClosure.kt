package v08.aerosync.network

import computer.iroh.RecvStream
import kotlinx.coroutines.CoroutineScope
import v13.aerosync.network.AeroIrohTransport
import v13.aerosync.network.AeroMessage
import v13.aerosync.network.AeroSender

/**
 * Reads the receiver's reply from a stream. The receiver may send any
 * number of "UNPACKING" messages before its final reply. This loop
 * skips each one and notifies the listener so the UI can show the
 * recipient is still unpacking.
 */
internal class AeroIrohTransportStartSenderAcknowledgementClosure(
    private val recv: RecvStream,
    private val listener: AeroSender.ProgressListener?,
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        // Only the exact, case-sensitive string UNPACKING counts as a progress notice.
        var response = AeroIrohTransport.readString(recv)
        // Loops rather than reading once, because any number of "UNPACKING" replies may precede
        // the final one. Whatever string is read first that isn't "UNPACKING" is returned, whether
        // or not it is an acceptance.
        while (response == "UNPACKING") {
            // Runs before the next read, so a slow listener delays it; a null listener skips
            // reporting but the notice is still consumed.
            listener?.onStatusChange(AeroMessage.of("aerosync.status.recipient_unpacking"))
            response = AeroIrohTransport.readString(recv)
        }
        return response
    }
}
