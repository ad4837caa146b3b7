package v13.aerosync.network

import computer.iroh.RecvStream
import kotlinx.coroutines.CoroutineScope

/**
 * Reads the recipient's acknowledgement. "UNPACKING" replies are reported to the
 * listener and skipped until the final response arrives.
 */
internal class AeroIrohTransportStartSenderAcknowledgementClosure(
    private val recv: RecvStream,
    private val listener: AeroSender.ProgressListener?,
) : suspend (CoroutineScope) -> String {

    /**
     * The caller compares the returned text with "OK", so any other text is treated as the
     * recipient's error and shown to the user.
     */
    override suspend fun invoke(scope: CoroutineScope): String {
        var response = AeroIrohTransport.readString(recv)
        // Any number of "UNPACKING" replies may precede the real answer; each one is reported and
        // then another string is read, so the caller only ever gets the first non-"UNPACKING"
        // reply.
        while (response == "UNPACKING") {
            listener?.onStatusChange(AeroMessage.of("aerosync.status.recipient_unpacking"))
            response = AeroIrohTransport.readString(recv)
        }
        return response
    }
}
