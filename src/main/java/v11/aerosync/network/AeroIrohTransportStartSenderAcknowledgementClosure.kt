/*
 * Waits for the recipient's final string response on a receive stream. Each UNPACKING response is
 * passed to an optional progress listener, and the first response that is not UNPACKING is
 * returned.
 */
package v11.aerosync.network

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
        // If the first response is already final, the loop is skipped and that response is
        // returned.
        var lastResponse = AeroIrohTransport.readString(recv)
        // The recipient reports UNPACKING while it extracts; keep reading until its final response.
        while (lastResponse == "UNPACKING") {
            // Reported once per UNPACKING read; with no listener, reading continues silently.
            listener?.onStatusChange(AeroMessage.of("aerosync.status.recipient_unpacking"))
            lastResponse = AeroIrohTransport.readString(recv)
        }
        return lastResponse
    }
}
